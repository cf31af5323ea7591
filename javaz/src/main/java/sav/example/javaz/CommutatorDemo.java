package sav.example.javaz;

import java.io.IOException;

import sav.parse.Commutator;
import sav.parse.Session;

// Fifty sessions with the one Commutator

class CommutatorDemo implements Runnable {

  Session ss;
  String text;

  /**
   * Fills Data with ten markers, then starts fifty threads on one shared Commutator. Since no
   * thread is joined, the Commutator is switched off after 400 ms whether or not they have
   * finished.
   */
  public static void main(String[] arg) throws Exception {

    // Initial filling of the Base
    Session ss0=new Session();

    // Data is an initial base name
    ss0.modifyBase("Data");
    ss0.z("$base ~");

    // Adding 10 markers
    for (int i=0; i<10; i++) ss0.z("Data:#");
    // The filling session is closed before any worker thread opens Data.
    ss0.close();

    // All sessions will execute the same task
    String text="= $base Data;\n"+"$p(Data:);\n";

    // Create the Commutator for solving conflicts between Sessions
    Commutator comm=new Commutator();

    // Fifty Sessions with the one Commutator
    for (int i=1; i<=50; i++) {
      Session ss=new Session();
      MyPrinter prt=new MyPrinter("Session "+i+": ");
      ss.setReportPrinter(prt);

      // Set the Commutator as a Session monitor
      ss.setCommutator(comm);

      CommutatorDemo cd=new CommutatorDemo(ss, text);
      new Thread(cd).start();   // everyone runs in its own Thread
    }
    
 
    // Wait 0,4 sec
    Thread.sleep(400);
    
    // Turn off the Commutator
    comm.setOff(true);
  }

  CommutatorDemo(Session ss, String text) throws IOException{
    this.ss=ss;
    this.text=text;
  }

  public void run() {
    ss.z(text);
  }
}
