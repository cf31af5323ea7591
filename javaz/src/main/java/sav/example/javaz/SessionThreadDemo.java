/*
 * Runs five scripts concurrently, each in a fresh Session on its own thread. Four of them each add
 * one Resource entry with a different File value to base Resources. The fifth opens the base with
 * "=" and prints its Resource entries, so what its first run shows depends on timing. After a
 * one-second pause that printing runnable is started again.
 */
package sav.example.javaz;

import sav.parse.ConsolePrinter;
import sav.parse.Session;

// Test of the multithread mode

class SessionThreadDemo implements Runnable {
  String text;

  public static void main(String[] arg) throws Exception {

    String text1, text2, text3, text4, text5;

    // Four sessions for creating
    text1="$base \"Resources\"; $p(THREAD1); Resource:#(File:data1);";
    SessionThreadDemo ss1=new SessionThreadDemo(text1);
    text2="$base \"Resources\"; $p(THREAD2); Resource:#(File:data2);";
    SessionThreadDemo ss2=new SessionThreadDemo(text2);
    text3="$base \"Resources\"; $p(THREAD3); Resource:#(File:data3);";
    SessionThreadDemo ss3=new SessionThreadDemo(text3);
    text4="$base \"Resources\"; $p(THREAD4); Resource:#(File:data4);";
    SessionThreadDemo ss4=new SessionThreadDemo(text4);

    // One session for print
    text5=""+
      "= $base \"Resources\"; "+
      "$p(THREAD5); "+
      "$pr(Resource:);";
    SessionThreadDemo ss5=new SessionThreadDemo(text5);

    new Thread(ss1).start();
    new Thread(ss2).start();
    new Thread(ss3).start();
    new Thread(ss4).start();
    new Thread(ss5).start();

    // Sleep before re-run of ss5 
    Thread.sleep(1000);
    System.out.println("AFTER SLEEP");

    // Re-run of session ss5
    new Thread(ss5).start();
  }

  SessionThreadDemo(String text) {
    this.text=text;
  }

  /**
   * A new Session is built on every run, so the second start of ss5 does not reuse the session
   * from its first run.
   */
  public void run() {
    Session ss=new Session();
    ss.setReportPrinter(new ConsolePrinter());
    ss.z(text);
  }
}
