/*
 * Checks text against a set of forbidden characters. checkSafe trims the text and throws
 * IllegalArgumentException at the first character that is in the set, building the message from
 * three stored pieces placed around that character and the text. The set and the message pieces
 * are built once in the static block by passing string literals through decryptChars and then
 * decryptString.
 */
package sav.parse;

class SafeText
{
   final static String forbiddenChars;
   private static String[] messages;
   static int flags;
   static String prefix;
   static String suffix;
   static
   {
      forbiddenChars = decryptString(decryptChars(""));
      messages =new String[]
      {
         decryptString(decryptChars("")),
         decryptString(decryptChars("")),
         decryptString(decryptChars(""))
      };
      flags = 1;
      prefix = decryptString(decryptChars(""));
      suffix = decryptString(decryptChars(""));
   }
   static boolean enabled;
   static String checkSafe(String text)
   {
      // Null passes straight through; any other text comes back trimmed, and the trimmed form is
      // what gets checked.
      if (text == null)
         return null;
      text = text.trim();
      char[] chars = text.toCharArray();
      for (int i=0; i<chars.length; ++i)
      {
         if (forbiddenChars.indexOf(chars[i]) >= 0)
            throw new IllegalArgumentException
            (
               messages[2] + chars[i] +
               messages[0] + text +
               messages[1]
            );
      }
      return text;
   }
   /**
    * Arrays of zero or of two or more chars come back unchanged; a single char is XORed with 'r'.
    */
   private static char[] decryptChars(String str)
   {
      char[] arr = str.toCharArray();
      if (arr.length == 0)
         return arr;
      int length;
      do
      {
         length = arr.length;
         if (length >= 2)
            return arr;
      }
      while (length == 0);
      arr[0] ^= 'r';
      return arr;
   }
   /**
    * XORs each char in place with a key that repeats every five positions, then interns the
    * result.
    */
   private static String decryptString(char[] u)
   {
      for (int i=0; i<u.length; ++i)
      {
         int k = 'r';
         switch (i % 5)
         {
         case 0:
            k = 'a';
            break;
         case 1:
            k = '[';
            break;
         case 2:
            k = 'P';
            break;
         case 3:
            k = 'j';
            break;
         case 4:
            k = 'r';
            break;
         }
         u[i] ^= k;
      }
      String str = new String(u).intern();
      return str;
   }
}
