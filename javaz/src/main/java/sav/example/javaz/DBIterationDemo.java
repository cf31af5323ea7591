package sav.example.javaz;

import java.io.IOException;

import sav.parse.Base;
import sav.parse.Session;

// Demonstration of the DB iterator functionality

public class DBIterationDemo {

 public static void main(String[] arg) throws IOException {
   String script=
   "$base 'CompanyX'~;$readTable() <employee; name;           department; salary \n"
  +"101;      'Adams Smith';  1;          50000 \n"
  +"102;      'Clark White';  1;          30000 \n"
  +"103;      'Jones Hunter'; 2;          60000 \n"
  +"104;      'Blake Dull';   3;          65000 \n"
  +"105;      'Sylvia Smith'; 1;          25000 \n"
  +"108;      'Albert Green'; 3;          40000 \n"
  +"109;      'Clark Ringer'; 2;          50000 \n"
+">;";

   Session ss=new Session();
   ss.z(script);
   ss.exploreBase("CompanyX");
   Base base=ss.base();

   // Find out the employee heading department numbers
   int size=base.size("department")+1;
   // Indexed by department number, so numbers must lie in 1..size-1; slot 0 is never used.
   String[] directors=new String[size];

   // Iteration over the overall salaries from the most to the lower ones
   int number=base.size("salary");
   // Visiting salaries from highest down makes the first employee stored per department its best
   // paid one: department 3 gets 104 at 65000, not 108 at 40000.
   for (String salary=base.last("salary"); salary!=null; salary=base.back("salary", salary)) {

     // Getting the array of employees which have the current salary
     String[] emp=base.attrArray("salary:"+salary, "employee");

     // Each employee of this array
     for (int i=0; i<emp.length; i++) {

       // Finding out the employee department number
       String dep=base.attrValue("employee:"+emp[i], "department");
       // Among employees sharing a salary in one department, the one earlier in the array is
       // checked first and wins.
       int ndep=Integer.parseInt(dep);  // [1..3]

       // Registration of the employee's as the department director
       // Only one employee at the most is allowed per department
       if (directors[ndep]==null) directors[ndep]=emp[i];
     }

     // Searching is ended after all salaries have been visited
     if (--number<=0) break;
   }
   // Column positions in the header array: the key column is first, department third.
   final int EMP=0;
   final int DEP=2;

   // The employee heading is extracted from its description
   String[] header=base.header("employee");  // { "employee", "name", "department", "salary" }

   // Current employee table printing
   System.out.println();
   for (int i=0; i<header.length; i++) System.out.print(header[i]+"; ");
   System.out.print("position");
   System.out.println();
   for (String emp=base.first("employee"); emp!=null; emp=base.next("employee", emp)) {
     String[] row=base.row("employee:"+emp, header);
     
     // Printing row elements
     for (int i=0; i<header.length; i++) System.out.print(row[i]+"; ");
     
     int ndep=Integer.parseInt(row[DEP]);
     if (row[EMP].equals(directors[ndep])) System.out.print("director");
     System.out.println();
   }
   base.close();
 }
}
