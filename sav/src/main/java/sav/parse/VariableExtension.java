package sav.parse;

import java.io.IOException;
import java.util.Vector;

public class VariableExtension {
   Variable var;
   int category = 56;
   Expression ass;

   VariableExtension(Variable var) {
      this.var = var;
      ass = this.var.ass;
   }

   VariableExtension() {
   }

   String backN(String key, int level, int category) throws IOException {
      ass.descendLevels(level);
      NameSpec generator;
      if (key == null) {
         generator = ass.last(category);
      } else {
         ass.seek(Session.nameSpec(key));
         generator = ass.previous(category);
      }
      ass.reset();
      return (generator == null) ? null : generator.toString();
   }

   /**
    * Gets the item before 'key' at the given level, or the last one when
    * 'key' is null.
    * @see #backN(String, int, int)
    */
   public String backN(String key, int level) throws IOException {
      return backN(key, level, category);
   }

   Vector denotations(int category) throws IOException {
      Vector denotations = new Vector();
      NameSpec name = ass.firstDenotation(category);
      while (name != null) {
         denotations.add(name.toString());
         name = ass.next(category);
      }

      return denotations;
   }

   public Vector denotations() throws IOException {
      return denotations(category);
   }

   Vector designations(int category) throws IOException {
      Vector designations = new Vector();
      NameSpec name = ass.first(category);
      while (null != name && !name.isNotNumeric()) {
         designations.add(name.toString());
         name = ass.next(category);
      }

      return designations;
   }

   public Vector designations() throws IOException {
      return designations(category);
   }

   String firstN(int level, int category) throws IOException {
      return nextN(null, level, category);
   }

   /**
    * Gets the first item at the given level.
    * @see #firstN(int, int)
    */
   public String firstN(int level) throws IOException {
      return nextN(null, level);
   }

   /**
    * Whether there is an item after 'key' at the given level.
    */
   public boolean hasNextN(String key, int level) throws IOException {
      ass.descendLevels(level);
      ass.seek(Session.nameSpec(key));
      NameSpec name = ass.peekNext();
      ass.reset();
      return name != null;
   }

   /**
    * Whether the variable has items of the given category.
    */
   public boolean hasNotation(int category) throws IOException {
      return ass.hasCategory(category);
   }

   String lastN(int level, int category) throws IOException {
      ass.descendLevels(level);

      NameSpec generator = ass.last(category);
      ass.reset();

      return (generator == null) ? null : generator.toString();
   }

   /**
    * Gets the last item at the given level.
    * @see #lastN(int, int)
    */
   public String lastN(int level) throws IOException {
      return lastN(level, category);
   }

   String[] nextArrayN(String key, int len, int level, int category) throws IOException {
      String[] ret = new String[len];
      ass.descendLevels(level);

      NameSpec generator = null;
      if (key == null) {
         generator = ass.first(category);
      } else {
         ass.seek(Session.nameSpec(key));
         generator = ass.next(category);
      }

      int count = 0;
      while (generator != null) {
         ret[count++] = generator.toString();
         if (count == len) {
            break;
         }
         generator = ass.next(category);
      }
      ass.reset();

      // fewer items found than requested
      if (len > count) {
         String n[] = new String[count];
         System.arraycopy(ret, 0, n, 0, count);
         ret = n;
      }

      return ret;
   }

   /**
    * Gets up to 'len' items after 'key' at the given level.
    * @param len number of item needed
    */
   public String[] nextArrayN(String key, int len, int level) throws IOException {
      return nextArrayN(key, len, level, category);
   }

   String nextN(String key, int level, int category) throws IOException {
      ass.descendLevels(level);

      NameSpec generator = null;
      if (key == null) {
         generator = ass.first(category);
      } else {
         ass.seek(Session.nameSpec(key));
         generator = ass.next(category);
      }
      ass.reset();

      return (generator == null) ? null : generator.toString();
   }

   /**
    * Gets the item after 'key' at the given level, or the first one when
    * 'key' is null.
    * @see #nextN(String, int, int)
    */
   public String nextN(String key, int level) throws IOException {
      return nextN(key, level, category);
   }

   /**
    * Gets the symbol characters of the variable as one-character strings.
    */
   public Vector qsymbols() throws IOException {
      Vector ret = new Vector();
      char ch = ass.firstSymbol();
      while (ch != 0) {
         ret.add("" + ch);
         ch = ass.nextSymbol(ch);
      }
      return ret;
   }

   void setCategory(int category) {
      this.category = category;
   }

   public int size(int category) throws IOException {
      int sum, full_len;

      full_len = (int) ass.sizeLong();
      if (full_len == 0 || category == 0) {
         // nothing to split
         return full_len;
      }

      if ((category == '%' && !ass.hasCategory(37))
            || (category == 45 && !ass.hasCategory(45))) {
         // the requested part is missing, so count everything
         return full_len;
      }

      // category 45 counts the term part, any other the rest
      sum = (int) ass.termPart().sizeLong();
      return (category == 45) ? sum : full_len - sum;
   }

   /**
    * Gets the symbol characters below 'range' as one-character strings.
    */
   public Vector symbols(String range) throws IOException {
      Vector ret = new Vector();
      ass.enter(Session.nameSpec(range));
      char ch = ass.firstSymbol();
      while (ch != 0) {
         ret.add("" + ch);
         ch = ass.nextSymbol(ch);
      }
      ass.reset();
      return ret;
   }

}
