/*
 * Unchecked exception with an optional message, so callers need not declare it.
 */
package sav.parse;

public class ZException extends RuntimeException {
   public ZException(String msg) {
      super(msg);
   }

   public ZException() {
      super();
   }
}
