/*
 * Accepts a file name when it ends with the suffix string built in the static initializer, so
 * directory listings can be narrowed to those files.
 */
package sav.parse;

import java.io.File;
import java.io.FilenameFilter;

class SuffixFilter implements FilenameFilter {
   private final Owner owner;

   SuffixFilter(Owner owner) {
      this.owner = owner;
   }

   public boolean accept(File dir, String name) {
      return name.endsWith(suffix);
   }

private static String suffix;
   static {
      char[] buf = "".toCharArray();
      for (int i = 0; i < buf.length; i++) {
         switch (i % 5) {
         case 0: buf[i] ^= 'n'; break;
         case 1: buf[i] ^= '-';  break;
         case 2: buf[i] ^= '\007'; break;
         case 3: buf[i] ^= 'S'; break;
         default: buf[i] ^= '('; break;
         }
      }
      suffix = (new String(buf)).intern();
   }
	
}
