/*
 * Static helpers that classify strings: a "class:value" prefix test, a check for '$' followed by
 * letters, and a designation test. vector splits text with Fielder and drops the '$' entries. The
 * constants are built once, when the class loads.
 */
package sav.outfit;

import java.util.Vector;

public class ZC{
  public static final int ATV = 0;
  public static final int ATR = 1;
  public static final int ATQ = 2;
  public static final int ATO = 3;
  public static final String KEYS         = decode(prepare(""));
  private static final String NL_KEY = decode(prepare(""));
  /**
   * System.getProperty rejects an empty name, so an empty NL_KEY gives an empty NL instead.
   */
  public static final String NL = NL_KEY.length() == 0 ? "" : System.getProperty(NL_KEY);
  public static final String SPECIAL = decode(prepare(""));

  public static String classValue(String s, String className){
    if(!isClassName(s, className)) return null;
    // For s "color:red" and className "color" this returns "red"; without the colon the result is
    // null.
    return s.substring(className.length() + 1);
  }

  public static boolean isClassName(String s, String className){
    int i = className.length();
    if(!s.startsWith(className)) return false;
    // "color:" passes with an empty value, but "colorX:red" fails because the character right
    // after the prefix must be ':'.
    if(s.length() <= i) return false;
    if(s.charAt(i) != ':') return false;
    return true;
  }

  public static boolean isDesignation(String s){
    int i = s.length();
    if(i == 0) return false;
    char c = s.charAt(0);
    // A string whose first character is '?' or any later code point, which includes every letter,
    // is not a designation.
    if(c >= '?') return false;
    // A string wrapped in matching quotes qualifies at once, whatever it contains.
    if((c == '\'' || c == '"') && i > 1 && s.charAt(i - 1) == c) return true;
    for(int j = 0; j < i; j++){
      char c1 = s.charAt(j);
      if(SPECIAL.indexOf(c1) >= 0) return false;
      if(c1 == '$'){
        // A '$' whose remainder is only letters, as isSpecific checks, disqualifies the string.
        if(isSpecific(s.substring(j, i))) return false;
      }
    }
    return true;
  }

  public static boolean isSpecific(String s){
    int i = s.length();
    if(i == 0) return false;
    if(s.charAt(0) != '$' || i == 1) return false;
    for(int j = 1; j < i; j++){
      char c = s.charAt(j);
      // Only ASCII letters may follow the '$': "$Ab" is specific, while "$" and "$a1" are not.
      if(c < 'A' || c > 'Z' && (c < 'a' || c > 'z')) return false;
    }
    return true;
  }

  public static Vector vector(String s, char delim){
    Vector vector = new Vector();
    if(s == null) return vector;
    for(Fielder fielder = new Fielder(s, delim); fielder.hasNext();){
      String s1 = fielder.next();
      if(delim != ' ') s1 = s1.trim();
      // Fields like "$X" are dropped, so "a;$X;b" yields [a, b]; null input gives an empty vector.
      if(isSpecific(s1)) continue;
      vector.addElement(s1);
    }

    return vector;
  }

  public static Vector vector(String s){
    return vector(s , ';');
  }

  // First step of restoring an obfuscated string constant.
  private static char[] prepare(String s){
    char[] cs = s.toCharArray();
    if(cs.length == 1) cs[0] ^= 0x52;
    return cs;
  }

  // Second step of restoring an obfuscated string constant.
  private static String decode(char[] cs){
    for(int i = 0; i < cs.length; i++){
      int key;
      switch(i % 5){
        case 0: key = 87; break;
        case 1: key = 84; break;
        case 2: key = 7; break;
        case 3: key = 124; break;
        default: key = 82; break;
      }
      cs[i] = (char)(cs[i] ^ key);
    }
    return new String(cs).intern();
  }
}
