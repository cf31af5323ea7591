/*
 * Loads bases Users and Owners through one session, then keeps both open at once and prints each
 * Owner key that also exists as a User key; with this data that is ann1.
 */
package sav.example.javaz;

import java.io.IOException;

import sav.parse.Base;
import sav.parse.Session;

// Quick scenario of multi-base operation
 
public class MultiDBDemo {
 public static void main(String[] arg) throws IOException {
  String userData=
   "$base \"Users\";"
  +"$readTable() <User  ; Name   ; Resource     \n"
  +"ann1  ; Ann    ; data1, data2 \n"
  +"dan   ; Daniel ; data1, data3 \n"
  +">;";

  String ownerData=
   "$base \"Owners\";"
  +"$readTable() <Owner  ; Name ; Resource \n"
  +"ann1   ; Ann  ; data1    \n"
  +">;";

  Session ss=new Session();
  ss.z(userData);
  ss.z(ownerData);

  ss.exploreBase("Owners");
  // ss.base() is read right after each exploreBase call, so each handle is taken while its base is
  // the current one.
  Base bowners=ss.base();
  ss.exploreBase("Users");
  Base busers=ss.base();

  System.out.println("OWNER AND USER");
  for (String owner=bowners.first("Owner"); owner!=null; owner=bowners.next("Owner", owner)) {
    if (busers.has("User", owner)) {
      System.out.println(owner);
    }
  }
  bowners.close();
  busers.close();
 }
}
