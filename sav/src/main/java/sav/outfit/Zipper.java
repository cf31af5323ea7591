package sav.outfit;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Zipper {

   static final int BUFFER = 8192;

   boolean simpleName;
   Vector nofiles = new Vector();
   File zfile;

   /**
    * message of the exception thrown when a zip entry gives no input stream
    */
   private static String nullStreamMessage;

   static {
      // the message is stored XOR-encoded
      char[] chars = "".toCharArray();
      for(int i=0;i<chars.length;i++) {
        int key;
        switch(i % 5) {
          case 0:
            key = 17;
            break;
          case 1:
            key = 67;
            break;
          case 2:
            key = 110;
            break;
          case 3:
            key = 76;
            break;
          default:
            key = 43;
            break;
        }
        chars[i] = (char)(chars[i] ^ key);
      }
      nullStreamMessage = new String(chars).intern();
   }

   /**
    * Creates a Zipper for the given zip file.  If simpleName is true,
    * zip entries will have the simple name of the file with no path names leading
    * @param simpleName if false all directory names will be stored
    * in zip archive
    */
   public Zipper(File file, boolean simpleName) throws IOException {
      zfile = file;
      this.simpleName = simpleName;
   }
   public Zipper(File file) throws IOException {
      zfile = file;
   }
   public Zipper(String fileName) throws IOException {
      this(new File(fileName));
   }

   public void addNofile(String s) {
      nofiles.add(s);
   }
   /**
    * prints the names of the file and of all files below it
    */
   public void printDirList(String basePath, File f) {
      if(!f.isDirectory())
        System.out.println(basePath+f.getName());
      String[] list = f.list();
      if(list == null) return; // not a directory
      for(int i=0;i<list.length;i++) {
        File nextFile = new File(f,list[i]);
        if(nextFile.isDirectory())
          printDirList(basePath+list[i]+"",nextFile);
        else
          System.out.println(basePath+list[i]);
      }
   }
   /**
    * prints the names of all entries of the zip file
    */
   public Enumeration printZipList() throws IOException {
      ZipFile zf = new ZipFile(zfile);
      Enumeration e = zf.entries();
      while(e.hasMoreElements()) {
        ZipEntry ze = (ZipEntry)e.nextElement();
        String s = ze.getName();
        System.out.println(s);
      }
      zf.close();
      return null;
   }
   /**
    * Unzip to the base dir.  Creates the directory if it does not
    * already exist.
    */
   public void unzip(File baseDir) throws IOException {
      baseDir.mkdirs();

      ZipFile zf = new ZipFile(zfile);
      try {
        Enumeration e = zf.entries();
        String basePath = baseDir.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator)
                            ? basePath : basePath + File.separator;

        while(e.hasMoreElements()) {
          ZipEntry ze = (ZipEntry)e.nextElement();
          File f = new File(baseDir,ze.getName());
          String entryPath = f.getCanonicalPath();
          if(!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
            zf.close();
            throw new IOException("zip entry outside target directory: " + ze.getName());
          }
          if ( ze.isDirectory() || (ze.getSize() == 0 && ze.getName().indexOf('.') < 0)) {
             f.mkdirs(); // make all necessary dirs
          } else {
            InputStream in = zf.getInputStream(ze);
            if (in == null) throw new IOException(nullStreamMessage);
            byte[] buffer = new byte[BUFFER];
            File parent = f.getParentFile();
            if(parent != null) parent.mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            int b;
            try {
              while ( (b = in.read(buffer)) > 0) {
                out.write(buffer, 0, b);
              }
            } finally {
              in.close();
              out.close();
            }
          }
        }
      } finally {
        zf.close();
      }

   }
   public void unzip(String baseDirName) throws IOException {
      unzip(new File(baseDirName));
   }
   private void addToZip(File file, ZipOutputStream zos)
                 throws IOException {
      String entryName = file.getName();
      for(int j=0;j<nofiles.size();j++)
        if(entryName.equals(nofiles.get(j)))
           return; // excluded
      if(!simpleName) entryName = file.getPath();
      if (file.isDirectory()) {
        File[] files = file.listFiles();
        if (files.length > 0) {
          addToZip(files, zos);
          return;
        }
        // an empty directory gets an entry of its own
        ZipEntry zde = new ZipEntry(entryName + '/');
        zde.setTime(file.lastModified());
        zos.putNextEntry(zde);
        zos.closeEntry();
        return;
      }
      ZipEntry zde = new ZipEntry(entryName);
      zde.setTime(file.lastModified());
      zos.putNextEntry(zde);
      zde.setSize(file.length());

      FileInputStream in = new FileInputStream(file);
      byte[] buffer = new byte[BUFFER];
      int b = 0;
      try {
        while ( (b = in.read(buffer)) > 0) {
          zos.write(buffer, 0, b);
        }
      } finally {
        in.close();
      }
      zos.closeEntry();
   }
   private void addToZip(File[] files, ZipOutputStream zos)
                 throws IOException {
      int k=0;
      while(k < files.length) {
         addToZip(files[k],zos);
         k++;
      }
   }
   /**
    *   Create a zip file to a given File.  
    *   The parent dirs are created if do not exist.
    */
   public void zip(File modelDir) throws IOException {
      // create parent dirs if they do not exist
      File parent = zfile.getParentFile();
      if(parent != null) parent.mkdirs();

      FileOutputStream out = new FileOutputStream(zfile);
      ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(out));

      try {
        addToZip(modelDir,zos);
      } finally {
        zos.close();
      }

   }
   public void zip(File[] modelDir) throws IOException {
      // make parent dirs if they do not exist
      File parent = zfile.getParentFile();
      if(parent != null) parent.mkdirs();

      FileOutputStream out = new FileOutputStream(zfile);
      ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(out));
      zos.setMethod(ZipOutputStream.DEFLATED);

      try {
        addToZip(modelDir,zos);
      } finally {
        zos.close();
      }
   }
   public void zip(String baseDirName) throws IOException {
      zip(new File(baseDirName));
   }
}
