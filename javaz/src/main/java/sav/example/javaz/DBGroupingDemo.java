/*
 * Loads a seven-row employee table into base CompanyX, then reopens the base and totals head count
 * and salary per department. The outer loop walks departments and the inner loop walks each
 * department's employees to read their salaries. Results go into arrays indexed by department
 * number.
 */
package sav.example.javaz;

import java.io.IOException;

import sav.parse.Base;
import sav.parse.Session;

//DB Grouping: the result is printed

public class DBGroupingDemo {

 public static void main(String[] arg) throws IOException {
  String script=
   "$readTable() <employee; name;           department; salary \n"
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
   Base b=ss.base();

   int depCount=b.size("department");            // 3
   int[] peopleCount=new int[depCount+1];        // [0,0,0,0] - count of all people in a department
   float[] salarySum=new float[depCount+1];      // [0,0,0,0] - sum of all salaries in a department
   // Department values serve directly as array indexes, so they must be integers from 1 to
   // depCount; slot 0 stays unused.
   for (String dep=b.first("department"); dep!=null; 
            dep=b.next("department", dep)) {
     int depNumber=Integer.parseInt(dep);
     peopleCount[depNumber]=b.attrSize("department:"+dep, "employee");

     for (String emp=b.attrFirst("department:"+dep, "employee"); emp!=null;
              emp=b.attrNext("department:"+dep, "employee", emp)) {
       String salary=b.attrValue("employee:"+emp, "salary");
       // Either branch yields the running total; for department 1, rows 101, 102 and 105 give
       // 50000+30000+25000 = 105000.
       if (salarySum[depNumber]==0d) {
         salarySum[depNumber]=Float.parseFloat(salary);
       }
       else {
         salarySum[depNumber]+=Float.parseFloat(salary);
       }
     }
   }
   System.out.println("department; people_count; salary_sum");
   for (int i=1; i<=depCount; i++) {
     // Departments with no people are skipped; with this data the output is 1; 3; 105000.0, then
     // 2; 2; 110000.0, then 3; 2; 105000.0.
     if (peopleCount[i]!=0) System.out.println(i+"; "+peopleCount[i]+"; "+salarySum[i]);
   }
   b.close();
 }
}
