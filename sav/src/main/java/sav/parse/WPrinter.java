/*
 * Implements Printer by passing each line and each flush straight to the given PrintWriter.
 */
package sav.parse;

import java.io.PrintWriter;

public class WPrinter implements Printer {
   PrintWriter pw;

   public WPrinter(PrintWriter pw) {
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
