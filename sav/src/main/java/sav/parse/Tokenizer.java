/*
 * Hands out tokens as substrings through next(). scanToken starts at pos, sets tokenStart, extends
 * pos over the token and records a class code in tokenType. The codes are 35 for space to '?', 38
 * for '@' to '_', 39 for '`' to 0x7f, 40 for uppercase Cyrillic, 41 for lowercase Cyrillic, and 42
 * to 45 for other characters grouped by magnitude. At position 0 only, a '$' with quote code 34 or
 * an apostrophe with quote code 36 becomes a one-character token of that code.
 */
package sav.parse;

import java.util.NoSuchElementException;

/**<pre>
Tokenizer: splits a string into runs of characters of the same class.
</pre>*/

class Tokenizer {
   String input;
   /**
    * pos is the index of the next unread character; tokenStart is where the last scanned token
    * began.
    */
   int quote, length, tokenStart, pos = 0;

   /**
    * -1 before any scan, and reset to -1 at the start of each scan until a class is chosen.
    */
   int tokenType = -1;

   Tokenizer(String input, int quote) {
      this.input = input;
      this.quote = quote;
      length = input.length();
   }

   boolean hasNext() {
      return pos < length;
   }
   Object next() {
      scanToken();
      return input.substring(tokenStart, pos);
   }

   int scanToken() {
      char tt;
      boolean check;

      // Scanning past the end throws NoSuchElementException, so callers check hasNext first.
      if (pos == length) {
       throw new NoSuchElementException(strings[1]+pos+
        strings[0]+input);
      }
      tt = input.charAt(tokenStart = pos++);
      tokenType = -1;
      // pos is 1 only right after reading the first character. Example: "$ab" with quote 34 gives
      // "$" as type 34, then "ab" as type 39.
      if (pos == 1) {
         if (tt == '$' && quote == 34) {
            tokenType = 34;
            return tokenType;
         }
         if (tt == '\'' && quote == 36) {
            tokenType = 36;
            return tokenType;
         }
      }

      // Each class loop advances pos while the next character stays in the same range. Example:
      // "ab12" yields "ab" as type 39, then "12" as type 35.
      if (tt >= ' ' && tt <= '?') {
         for (tokenType = 35, check = !Session.skipCheck;; check = true) {
            if (!check || pos < length) {
             tt = input.charAt(pos);
             if (tt >= ' ' && tt <= '?') pos++;
             else return tokenType;
            }
            else return tokenType;
         }
      }
      
      if (tt >= '`' && tt <= 0x7f) {
         for (tokenType = 39, check = !Session.skipCheck;; check = true) {
            if (!check || pos < length) {
             tt = input.charAt(pos);
             if (tt >= '`' && tt <= 0x7f) pos++;
             else return tokenType;
            }
            else return tokenType;
         }
      }      

      if (tt >= '@' && tt <= '_') {
         for (tokenType = 38, check = !Session.skipCheck;; check = true) {
            if (!check || pos < length) {
             tt = input.charAt(pos);
             if (tt >= '@' && tt <= '_') pos++;
             else return tokenType;
            }
            else return tokenType;
         }
      }
      
      if (tt >= '\u0430' && tt <= '\u044f') {
         for (tokenType = 41, check = !Session.skipCheck;; check = true) {
            if (!check || pos < length) {
             tt = input.charAt(pos);
             if (tt >= '\u0430' && tt <= '\u044f') pos++;
             else return tokenType;
            }
            else return tokenType;
         }
      }
      
      if (tt >= '\u0410' && tt <= '\u042f') {
         for (tokenType = 40, check = !Session.skipCheck;; check = true) {
            if (!check || pos < length) {
             tt = input.charAt(pos);
             if (tt >= '\u0410' && tt <= '\u042f') pos++;
             else return tokenType;
            }
            else return tokenType;
         }
      }

      // remaining characters are classed by magnitude
      if ((tt & 0xffe0) == 0 && !Session.skipCheck) tokenType = 42;
      else {
         if ((tt & 0xfc00) == 0 && !Session.skipCheck) tokenType = 43;
         else {
            if ((tt & 0x8000) == 0 && !Session.skipCheck) tokenType = 44;
            else tokenType = 45;
         }
      }
      for (check = !Session.skipCheck;; check = true) {
         if (!check || pos < length) {
          tt = input.charAt(pos);
          if ((tt >= ' ' && tt <= 0x7f) || (tt >= '\u0410' && tt <= '\u044f')) return tokenType;

          int newType;
          if ((tt & 0xffe0) == 0 && !Session.skipCheck) newType = 42;
          else {
             if ((tt & 0xfc00) == 0 && !Session.skipCheck) newType = 43;
             else {
                if ((tt & 0x8000) == 0 && !Session.skipCheck) newType = 44;
                else newType = 45;
             }
          }
          if (newType == tokenType) pos++;
          else return tokenType;
         }
         else return tokenType;
      }
   }
   
   public String toString() {
      // Returns the unread remainder of the input, or the input string itself when nothing has
      // been consumed.
      if (pos == 0 && length == input.length()) return input;
      return input.substring(pos, length);
   }
   

// Obfuscation helper -----------------------------------------------------------------

private static String[] strings;

static {
   String[] values = new String[2];
   char[] buf = "".toCharArray();
   for (int i = 0; i < buf.length; i++) {
      switch (i % 5) {
      case 0: buf[i] ^= ' '; break;
      case 1: buf[i] ^= '4'; break;
      case 2: buf[i] ^= '#'; break;
      case 3: buf[i] ^= '>'; break;
      default: buf[i] ^= '\\';
      }
   }
   values[0] = new String(buf).intern();

   buf = "".toCharArray();
   for (int i = 0; i < buf.length; i++) {
      switch (i % 5) {
      case 0: buf[i] ^= ' '; break;
      case 1: buf[i] ^= '4'; break;
      case 2: buf[i] ^= '#'; break;
      case 3: buf[i] ^= '>'; break;
      default: buf[i] ^= '\\';
      }
   }
   values[1] = new String(buf).intern();
   
   strings = values;
}
}
