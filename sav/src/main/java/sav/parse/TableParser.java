/*
 * Builds a table in the inherited rows vector, where rows[0] is a header vector of column names
 * that starts with a name built from columns. addRecord sends records without a name to addHeader
 * and all others to addRow. The first row's attributes set the first columns. Later rows that have
 * attributes are matched to columns by attribute name and add new columns when needed. A later row
 * without attributes is added only if no existing row has the same first cell. In attribute
 * values, single quotes become double quotes, and some attribute names are renamed through lookup.
 */
package sav.parse;

import java.io.File;
import java.util.Vector;

import org.xml.sax.Attributes;

class TableParser extends CsvTable {
   /**
    * Six interned strings filled by the static block. Indexes 1 and 2 are attribute names that
    * addRow replaces with indexes 0 and 3. Indexes 4 and 5 are used by buildHeaderName.
    */
   private static String[] lookup;

   // string table, XOR-decoded at class load
   static {
      String[] encoded = new String[] { "", "", "", "", "", "" };
      String[] decoded = new String[6];
      for (int n = 0; n < 6; n++) {
         char[] chars = encoded[n].toCharArray();
         int pos = 0;
         if (chars.length > 0) do {
            int key;
            // Each character is XORed with one of five keys chosen by its position modulo 5, so
            // the key sequence repeats every five characters.
            switch (pos % 5) {
               case 0:
                  key = 15;
                  break;
               case 1:
                  key = 106;
                  break;
               case 2:
                  key = 86;
                  break;
               case 3:
                  key = 87;
                  break;
               default:
                  key = 5;
                  break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
         } while (pos < chars.length);
         decoded[n] = new String(chars).intern();
      }
      lookup = decoded;
   }

   TableParser(File folder, Vector columns) {
      super(folder, columns);
   }

   /**
    * Adds one row whose cell 0 is name. The header row and all columns are created lazily when the
    * table is still empty.
    */
   void addRow(String name, Attributes attributes) {
      boolean flowFlag = Session.skipCheck;
      int skip = 0;
      Vector row = new Vector();
      // First row: the header gets the built file name as column 0, then one column per attribute,
      // so the header and this row stay the same length.
      if (this.rows.size() == 0) {
         this.header = new Vector();
         String fileName = this.buildFileName();
         this.header.addElement(fileName);
         row.addElement(name);
         this.rows.addElement(this.header);
         this.rows.addElement(row);
         if (attributes == null) {
            return;
         }

         int length = attributes.getLength();
         int index = 0;
         int guard = flowFlag ? 0 : 1;

         while(true) {
            if (guard != 0) {
               if (index >= length) {
                  return;
               }

               guard = 0;
               continue;
            }

            // SAX can return an empty local name when namespace processing is off, so the
            // qualified name is used as a fallback.
            String attrName = attributes.getLocalName(index);
            if (attrName.length() == 0) {
               attrName = attributes.getQName(index);
            }

            String value = attributes.getValue(index);
            rename: {
               if (attrName.equals(lookup[2])) {
                  attrName = lookup[3];
                  if (!flowFlag) {
                     break rename;
                  }
               }

               if (attrName.equals(lookup[1])) {
                  attrName = lookup[0];
                  value = value.replace('\'', '"');
                  value = "" + value + "";
                  if (!flowFlag) {
                     break rename;
                  }
               }

               value = value.replace('\'', '"');
               value = "" + value + "";
            }
            this.header.addElement(attrName);
            row.addElement(value);
            ++index;
            guard = 1;
         }
      } else {
         // A later row with attributes is appended straight away. The duplicate-name check further
         // down is never reached for it, because the attribute loop returns.
         if (attributes != null && attributes.getLength() != 0) {
            row.addElement(name);
            this.rows.addElement(row);
            int columnCount = this.headerCount();
            // Pads the row with nulls until it holds one cell per known column, so cells can be
            // set by column index. Rows added earlier are not lengthened when new columns appear.
            int padIndex = 1;
            int guard = flowFlag ? 0 : 1;

            while(true) {
               if (guard != 0) {
                  if (padIndex >= columnCount) {
                     int start = 1;
                     int length = attributes.getLength();
                     int index = 0;
                     int attrGuard = flowFlag ? 0 : 1;

                     while(true) {
                        if (attrGuard != 0) {
                           if (index >= length) {
                              return;
                           }

                           attrGuard = 0;
                           continue;
                        }

                        String attrName = attributes.getLocalName(index);
                        if (attrName.length() == 0) {
                           attrName = attributes.getQName(index);
                        }

                        String value = attributes.getValue(index);
                        rename: {
                           if (attrName.equals(lookup[2])) {
                              attrName = lookup[3];
                              if (!flowFlag) {
                                 break rename;
                              }
                           }

                           if (attrName.equals(lookup[1])) {
                              attrName = lookup[0];
                              value = value.replace('\'', '"');
                              value = "" + value + "";
                              if (!flowFlag) {
                                 break rename;
                              }
                           }

                           value = value.replace('\'', '"');
                           value = "" + value + "";
                        }

                        // Searches the header from start for this attribute's column. For example,
                        // with header [file, a, b, c] and attributes a then c: a is found at 1,
                        // which equals start, so start becomes 2; c is then searched from 2 and
                        // found at 3.
                        int column = start;
                        int searchGuard = flowFlag ? 0 : 1;

                        while(true) {
                           if (searchGuard != 0) {
                              if (column < columnCount) {
                                 searchGuard = 0;
                                 continue;
                              }
                           } else if (!this.header.elementAt(column).equals(attrName)) {
                              ++column;
                              searchGuard = 1;
                              continue;
                           }

                           break;
                        }

                        // No column matched, so the attribute becomes a new header column. The row
                        // already has columnCount cells, so its value is appended at the same
                        // index.
                        if (column == columnCount) {
                           ++columnCount;
                           this.header.addElement(attrName);
                           row.addElement(value);
                           if (flowFlag) {
                              row.setElementAt(value, column);
                           }
                        } else {
                           row.setElementAt(value, column);
                        }

                        // When attributes arrive in header order, start moves forward, so later
                        // searches skip the columns already filled.
                        if (column == start) {
                           ++start;
                        }

                        ++index;
                        attrGuard = 1;
                     }
                  }

                  guard = 0;
                  continue;
               }

               row.addElement(null);
               ++padIndex;
               guard = 1;
            }
         }

         // Reached only when there are no attributes. The row is dropped if any data row from
         // index 1 on already has name as its first cell.
         int rowCount = this.rowCount();
         if (skip == 0) {
            int rowIndex = 1;
            int guard = flowFlag ? 0 : 1;

            while(true) {
               if (guard != 0) {
                  if (rowIndex >= rowCount) {
                     break;
                  }

                  guard = 0;
               } else {
                  Vector existing = (Vector)this.rows.elementAt(rowIndex);
                  if (name.equals(existing.elementAt(0))) {
                     return;
                  }

                  ++rowIndex;
                  guard = 1;
               }
            }
         }

         row.addElement(name);
         this.rows.addElement(row);
      }
   }

   /**
    * Appends a one-cell row without any duplicate check, creating the header first if the table is
    * empty.
    */
   void addHeader(String name) {
      Vector row = new Vector();
      row.addElement(name);
      if (this.rows.size() == 0) {
         this.header = new Vector();
         String fileName = this.buildFileName();
         this.header.addElement(fileName);
         this.rows.addElement(this.header);
      }

      this.rows.addElement(row);
   }

   /**
    * A null name routes the record to addHeader; the return value is always -1.
    */
   int addRecord(String text, String name, Attributes attributes) {
      if (name == null) {
         this.addHeader(text);
      } else {
         this.addRow(name, attributes);
      }

      return -1;
   }

   /**
    * Joins the entries of columns, leaving out a null first entry. Later null entries are appended
    * by StringBuffer as "null". columns must not be empty, or elementAt(0) throws.
    */
   String buildFileName() {
      int size = this.columns.size();
      StringBuffer buffer = new StringBuffer();
      String first = (String)this.columns.elementAt(0);
      if (first != null) {
         buffer.append(first);
      }

      for (int i = 1; i < size; i++) {
         if (buffer.length() != 0) {
            buffer.append("");
         }

         buffer.append(this.columns.elementAt(i));
      }

      return buffer.toString();
   }

   /**
    * Same join as buildFileName, except that a null sole entry becomes lookup[4]; lookup[5] is
    * always appended at the end.
    */
   String buildHeaderName() {
      int size = this.columns.size();
      StringBuffer buffer = new StringBuffer();
      String first = (String)this.columns.elementAt(0);
      if (first != null) {
         buffer.append(first);
      } else if (size == 1) {
         buffer.append(lookup[4]);
      }

      for (int i = 1; i < size; i++) {
         if (buffer.length() != 0) {
            buffer.append("");
         }

         buffer.append(this.columns.elementAt(i));
      }

      buffer.append(lookup[5]);
      return buffer.toString();
   }
}
