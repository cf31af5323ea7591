package sav.example.javaz;

import java.io.IOException;

import sav.parse.Script;
import sav.parse.Session;

// Example of "compile once, execute many".
// Script is compiled to the Script object.
// It is executed several times for different parameters.

public class ScriptDemo {
 /**
  * Expected lines: "1 Name: Ann, User: ann1" and "2 Name: Daniel, User: dan".
  */
 public static void main(String[] arg) throws IOException {

  // One base for all work
  Session ss=new Session();

  // Data
  String text=
   "$base Users ~;$readTable() <User  ; Name   ; Resource     \n"
  +"ann1  ; Ann    ; data1, data2 \n"
  +"dan   ; Daniel ; data1, data3 \n"
  +">;";

  ss.z(text);

  // Common expression params:
  // Main user: a user whose name is $name
  Script scr=new Script("$user = User/(Name:$name);");

  // Script analysis
  ss.analyse(scr);

  // When analysis reports errors nothing is executed and the Users base is never opened.
  if (!scr.hasErrors()) {

    // Initiation for all work
    ss.exploreBase("Users");

    // Desired set of params
    String[] names={"Ann", "Daniel"};

    // For all sets
    for (int i=0; i<names.length; i++) {

      // Recording of the current params
      ss.var("name").set(names[i]);

      // Execution of the prepared program
      ss.execute(scr);

      // Extracting of the result
      String user=ss.var("user").value();

      // Printing
      System.out.println((i+1)+" Name: "+names[i]+", User: "+user);
    }
    ss.closeBase();
  }
 }
}
