package sav.example.javaz;

import java.io.IOException;
import java.io.PrintWriter;

import sav.parse.Printer;
import sav.parse.Session;
import sav.parse.Variable;
import sav.parse.WPrinter;

// Typical demo from introduction 

public class TypicalDemo {

 public static void main(String[] arg) throws IOException {

  // 1. Add a data base
  // IMPORTANT: the base is selected by name (no path needed)
  // IMPORTANT: further in this example the data is added 
  //     through employee table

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
  
  // 2. Find potential employees
  ss.exploreBase("CompanyX");
  script="$x = employee:(salary:30000^);";
  int status=ss.z(script); 
  // A status of 0 is treated as failure, so x is never read.
  if (status==0) {
    System.out.println("Failure for "+script);
    return;
  }

  // 3. Get 3 workers in the hired variable
  Variable vx=ss.var("x");
  Variable vy=ss.var("y");
  int max=3;
  int n=0;
  // Copies at most max keys into y; with fewer matches the loop ends when next returns null.
  for (String emp=vx.first(); emp!=null; emp=vx.next(emp)) {
    vy.add(emp);
    if (++n==max) break;
  }

  // 4. Print the found workers
  Printer prt=new WPrinter(new PrintWriter(System.out));
  ss.setReportPrinter(prt);
  // The heading always says max, even when y holds fewer workers.
  prt.println("--- "+max+" potential workers  ---");
  ss.z("$pt($y)");
  // The PrintWriter has no autoflush, so the table only appears once flushed.
  prt.flush();
 }
}
