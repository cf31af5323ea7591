package sav.example.javaz;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import sav.parse.Printer;
import sav.parse.Session;
import sav.parse.User;
import sav.parse.WPrinter;

// Setting of user access levels to data

public class UserAccessDemo {
 public static void main(String[] arg) throws IOException {

   Session ss=new Session();
   ss.setFailExcepted(true);   // experimental result check

   User uguest=new User("guest", "111111");
   // This password matches the one stored for krot below; guest is never added to the user table.
   User ukrot=new User("krot", "krot01");

   // Clean base for experiments
   ss.clearBase("MyPersonal");

   // No-access
   int access=ss.login(uguest);   // no user --> no-access
   System.out.println("0.ACCESS: "+User.role(access));

   // Adding users
   String added=
      "$User:'krot' ($Password:'krot01',$Role:'edit');";
   ss.z(added);
   access=ss.login(uguest);
   System.out.println("1.ACCESS: "+User.role(access));
   access=ss.login(ukrot);
   System.out.println("2.ACCESS: "+User.role(access));

   // NoName - ID of access privileges
   String noname=""
     +"$User:'' ($Role:'read');";
   ss.z(noname);
   access=ss.login(uguest);
   System.out.println("3.ACCESS: "+User.role(access));

   // Listing of the user table
   Printer prt=new WPrinter(new PrintWriter(System.out));
   ss.setReportPrinter(prt);
   ss.z("$pr($User:)");
   prt.flush();
   
   ss.close();
   // The path is still read from the base after the session is closed; File.delete reports failure
   // only by returning false.
   String path=ss.base().absolutePath();
   File f=new File(path);
   f.delete();
 }
}
