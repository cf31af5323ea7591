/*
 * Filename filter that accepts any name ending with the given extension string and ignores the
 * directory.
 */
package sav.outfit;

import java.io.File;
import java.io.FilenameFilter;

public class FFilter implements FilenameFilter{
String ext;
public FFilter(String ext){this.ext=ext;
}
public boolean accept(File dir, String name){
  if (name.endsWith(ext)) return true;
  return false;
}
}
