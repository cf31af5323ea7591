/*
 * Routes Status output to a PrintWriter, passing each println line and each flush straight
 * through.
 */
package sav.parse;

import java.io.PrintWriter;

public class WStatus extends Status {
   PrintWriter pw;

   public WStatus(PrintWriter pw) {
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
