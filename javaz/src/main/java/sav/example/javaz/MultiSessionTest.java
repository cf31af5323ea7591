/*
 * Fills base Data with 200 generated data entries, then starts five threads that each open their
 * own Session on it, one to modify and four to explore. Every thread walks all data entries,
 * printing each with its session number and pausing 10 ms between entries, so their output
 * interleaves. main does not wait for the threads.
 */
package sav.example.javaz;

import sav.parse.Base;
import sav.parse.ConsolePrinter;
import sav.parse.Session;

class MultiSessionTest implements Runnable {
  int num;
  boolean modify;

  public static void main(String[] arg) throws Exception {
    Session ss0=new Session();
    ss0.z("$base Data ~");
    for (int i=0; i<200; i++) ss0.z("data:#");

    MultiSessionTest ss1=new MultiSessionTest(1, true);
    MultiSessionTest ss2=new MultiSessionTest(2, false);
    MultiSessionTest ss3=new MultiSessionTest(3, false);
    MultiSessionTest ss4=new MultiSessionTest(4, false);
    MultiSessionTest ss5=new MultiSessionTest(5, false);

    new Thread(ss1).start();
    new Thread(ss2).start();
    new Thread(ss3).start();
    new Thread(ss4).start();
    new Thread(ss5).start();
  }

  MultiSessionTest(int num, boolean modify) {
    this.num=num;
    this.modify=modify;
  }

  public void run() {
    try {
      Session ss=new Session();
      ss.setReportPrinter(new ConsolePrinter());

      // Only session 1, built with modify true, opens the base through modifyBase; the other four
      // use exploreBase.
      if (modify) {
        ss.modifyBase("Data");
      }
      else {
        ss.exploreBase("Data");
      }
      System.out.println("Session "+num+" start");
      Base base=ss.base();

      for (String dnum=base.first("data"); dnum!=null; dnum=base.next("data", dnum)) {
        System.out.println("Session "+num+" "+dnum);
        Thread.sleep(10);
      }
      ss.close();
    }
    catch (Exception exc) {
      exc.printStackTrace();
    }
  }

}
