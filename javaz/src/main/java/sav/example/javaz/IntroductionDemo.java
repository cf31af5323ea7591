/*
 * Builds bases users and owners in a throwaway session, then lists the users who are also owners
 * twice. The first pass is a script that filters User/ by the owner path. The second is Java code
 * that iterates the owner variable and tests each key against the users base.
 */
package sav.example.javaz;

import java.io.IOException;
import java.io.PrintWriter;

import sav.parse.Base;
import sav.parse.Printer;
import sav.parse.Session;
import sav.parse.Variable;
import sav.parse.WPrinter;

// Basic test

public class IntroductionDemo {
 public static void main(String[] arg) throws IOException {

  String userData=
   "$base 'users';"
  +"$readTable() <User  ; Name   ; Resource  \n"
  +"ann   ; Anna   ; data1     \n"
  +"dan   ; Daniel ; data2     \n"
  +"rob   ; Robert ; data3     \n"
  +">;";

  String ownerData=
   "$base 'owners';"
  +"$readTable() <Owner  ; Name    \n"
  +"ann    ; Anna    \n"
  +"rob    ; Robert  \n"
  +">;";

  Session ss0=new Session();
  ss0.z(userData);
  ss0.z(ownerData);
  ss0.close();

  //=== First variant of users-owners (assignment operator for path processing)
  String script=
   "$print(OWNER USERS - first variant);\n"
  +"= $base 'owners';\n"
  +"$x = Owner/;\n"
  +"= $base 'users';\n"
  +"$print(User/$x);";

  Session ss=new Session();
  Printer prt=new WPrinter(new PrintWriter(System.out));
  ss.setReportPrinter(prt);
  ss.z(script);
  // The PrintWriter buffers its output, so flushing here keeps the script's report ahead of the
  // next System.out line.
  prt.flush();

  //=== Second variant of users-owners (procedure call path processing)
  System.out.println("OWNER USERS - second variant");

  // The most labour-consuming way
  ss.exploreBase("owners");
  ss.z("$x = Owner/;");
  // The Variable is fetched before closeBase and is still iterated after the users base has been
  // opened in its place.
  Variable owners=ss.var("x");
  ss.closeBase();
  Base users=ss.exploreBase("users");
  for (String owner=owners.first(); owner!=null; owner=owners.next()) {
    if (users.has("User", owner)) System.out.println(owner);
  }

  // Clearance
  owners.clear();
  ss.closeBase();
 }
}
