package sav.example.javaz;

import java.io.IOException;
import java.io.PrintWriter;

import sav.parse.Printer;
import sav.parse.Session;
import sav.parse.Variable;
import sav.parse.WPrinter;

// Example of using Variables

public class VariableDemo {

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
  
  // Set value of 'z'
  Variable varz=ss.var("z");
  // No employee in the table earns 70000.
  varz.set("70000");

  // Find employees that receive the value of the variable z
  script="$x = employee:(salary:$z^);";
  int status=ss.z(script); 
  
  // first exceptional situation study
  if (status==0) {
    // On failure the search is repeated with 30000, which matches 102, under
    // setFailExcepted(true); the flag is reset right after so later calls are unaffected.
    varz.set("30000");
    ss.setFailExcepted(true);
    ss.z(script);
    ss.setFailExcepted(false);
  }

  // 3. Get 3 workers in the hired variable
  Variable varx=ss.var("x");
  Variable vary=ss.var("y");
  int max=3;
  int n=0;
  // Copies at most max keys into y; fewer if x runs out first.
  for (String emp=varx.first(); emp!=null; emp=varx.next(emp)) {
    vary.add(emp);
    if (++n==max) break;
  }

  // 4. Print the found workers
  Printer prt=new WPrinter(new PrintWriter(System.out));
  ss.setReportPrinter(prt);
  prt.println("--- "+max+" potential workers  ---");
  ss.z("$printTable($y)");
  // Needed because the PrintWriter has no autoflush.
  prt.flush();
 }
}
