/*
 * Loads a department table and an employee table into base CompanyX, then groups employees by
 * department, labelling each group with that department's profile. It makes one pass over
 * employees, reading each one's department and salary and adding them into arrays indexed by
 * department number.
 */
package sav.example.javaz;

import java.io.IOException;

import sav.parse.Base;
import sav.parse.Session;

// DB Grouping: the result is printed

public class DBGroupingTest {

 public static void main(String[] arg) throws IOException {

   String script=
 "$readTable() <department; profile;        director \n"
+"1;          'development';  101      \n"
+"2;          'marketing';    103      \n"
+"3;          'support':'IT'; 104      \n"
+"4;          'billing';               \n"
+">;"

+"$readTable() <employee; name;           department; salary \n"
+"101;      'Adams Smith';  1;          50000 \n"
+"102;      'Clark White';  1;          30000 \n"
+"103;      'Jones Hunter'; 2;          60000 \n"
+"104;      'Blake Dull';   3;          65000 \n"
+"105;      'Sylvia Smith'; 1;          25000 \n"
+"108;      'Albert Green'; 3;          40000 \n"
+"109;      'Clark Ringer'; 2;          50000 \n"
+">;";

   Session ss=new Session();
   ss.modifyBase("CompanyX");
   ss.z(script);
   ss.exploreBase("CompanyX");
   Base bx=ss.base();

   int depCount=bx.size("department");       // 4
   int peopleCount[]=new int[depCount+1];    // [0,0,0,0,0]
   float salarySum[]=new float[depCount+1];  // [0,0,0,0,0]
   String[] division=new String[depCount+1];
   // Each employee's department value is parsed and used as an index, so it must lie in
   // 1..depCount; department 4 has no employees, so its slots stay empty.
   for (String emp=bx.first("employee"); emp!=null; emp=bx.next("employee", emp)) {
     String s=bx.attrValue("employee:"+emp, "department");
     int depNumber=Integer.parseInt(s);
     // The profile is fetched only for the first employee met in a department, and a non-null
     // entry also marks that department as having people.
     if (division[depNumber]==null) {
       division[depNumber]=bx.attrTerm("department:"+depNumber, "profile");
     }
     peopleCount[depNumber]++;
     s=bx.attrValue("employee:"+emp, "salary");
     salarySum[depNumber]+=Float.parseFloat(s);
   }
   System.out.println("division; people_count; salary_sum");
   for (int i=1; i<=depCount; i++) {
     // Department 4 keeps a null division and is not printed; development prints 3 people and
     // 105000.0.
     if (division[i]!=null) System.out.println(division[i]+"; "+peopleCount[i]+"; "+salarySum[i]);
   }
   bx.close();

 }
}
