/*
 * Routes LineStatus output to a PrintWriter, writing each println line and passing each flush
 * through to the writer.
 */
package sav.parse;

import java.io.PrintWriter;

public class WLineStatus extends LineStatus {
   PrintWriter pw;

   public WLineStatus(PrintWriter pw, int logInterval) {
      super();
      this.pw = pw;
      // Only this constructor sets the log interval.
      setLogInterval(logInterval);
   }

   public WLineStatus(PrintWriter pw) {
      super();
      this.pw = pw;
   }

   public void flush() {
      pw.flush();
   }

   public void println(String line) {
      pw.println(line);
   }
}
