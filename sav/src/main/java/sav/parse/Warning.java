package sav.parse;

import java.io.File;

/**
 * A warning with its name, message and the location in the data or source
 * where it occurred; equipping a warning prints it through the session.
 * @see #toString()
 */
public abstract class Warning {
   String name; // name of warning category
   File fData;
   String message;

   int iLine, iPos;
   int pData;

   int pos; // offset relative to pData
   int pSource;

   int stmBegin; // begin of a statement in data

   void equip(Session ss, String category, int pSource, File fData, int pData,
         int iLine, int iPos, String message) {
      this.name = category;
      this.message = message;

      this.iLine = iLine;
      this.iPos = iPos;
      this.fData = fData;
      this.pData = pData;
      this.pSource = pSource;
      this.stmBegin = -1; // statement begin unknown
      this.pos = iPos - 1;

      ss.printMessage(toString());
   }

   void equip(String category, Statement statement, int pos, String message) {
      this.name = category;
      this.pSource = statement.pSource;
      this.fData = statement.getFData();
      this.pData = statement.getPData();
      this.pos = pos;
      this.message = message;

      this.stmBegin = statement.expressBegin();
      this.iLine = statement.getLineNumber();

      // count line breaks between the statement begin and pos
      for (int i = statement.begin(); i < pos; ++i) {
         if (statement.text.charAt(i) == '\n') {
            this.iLine++;
         }
      }

      // column of pos within its line, starting at 1
      this.iPos = 1;
      for (int i = pos - 1; i >= 0; --i) {
         char ch = statement.text.charAt(i);
         if (ch == '\n' || ch == '\r') {
            break;
         } else {
            ++this.iPos;
         }
      }

      if (statement.root != null) {
         statement.root.ss.printMessage(toString());
      } else {
         statement.ss.printMessage(toString());
      }
   }

   /**
    * get message of this warning
    */
   public String message() {
      return message;
   }

   /**
    * get name of this warning
    */
   public String name() {
      return name;
   }

   public int position() {
      if (fData != null) {
         return pSource;
      } else {
         return pData + pos;
      }
   }

   private static String[] decodeTable = { decode(""), decode(""), decode("") };

   // strings are stored XOR-ed with a five-step repeating key
   private static String decode(String s) {
      char[] cs = s.toCharArray();
      for (int i = 0; i < cs.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 91;
               break;
            case 1:
               key = 21;
               break;
            case 2:
               key = 67;
               break;
            case 3:
               key = 107;
               break;
            default:
               key = 47;
               break;
         }
         cs[i] = (char) (cs[i] ^ key);
      }
      return new String(cs).intern();
   }

   /**
    * get a detail string description of this warning
    */
   public String toString() {
      StringBuffer sb = new StringBuffer(name);

      if (fData != null || pData != 0) {
         sb.append(decodeTable[2]);
         if (fData != null) {
            sb.append(fData.getName());
         }

         if (pData != 0) {
            sb.append(decodeTable[0]).append(pData);
         }
      }

      if (iLine != 0 || iPos != 0) {
         sb.append(decodeTable[1]);
         if (iLine != 0) {
            sb.append(iLine);
         }
         sb.append(decodeTable[0]);
         if (iPos != 0) {
            sb.append(iPos);
         }
         sb.append(")");
      }

      if (message != null) {
         sb.append(decodeTable[2]);
         sb.append(message);
      }
      return sb.toString();
   }
}
