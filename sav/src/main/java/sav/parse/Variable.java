package sav.parse;

import java.io.IOException;
import java.util.Vector;

public class Variable extends ClassNavigation {
   /**
    * name of this variable, always starting with '$'
    */
   String name;

   /**
    * value at the current iteration position, null when no position is set
    */
   String avalue;

   /**
    * Gets the expression stored for the variable in the session, creating and
    * registering it when it does not exist yet.
    */
   Variable(Session session, String name) {
      if (name.startsWith("$")) {
         this.name = name;
         name = name.substring(1);
      } else {
         this.name = "$" + name;
      }

      ass = (Expression) session.variables.entries.get(name);
      if (ass == null) {
         ass = new Expression();
         session.variables.entries.put(name, ass);
      }
   }

   Variable() {
   }

   /**
    * Adds the values as items, below 'key' if it is not null.
    */
   public void add(String key, String[] value) throws IOException {
      if (key != null) {
         ass.enter(Session.nameSpec(key)).enter(56);
      }

      for (int i = 0; i < value.length; ++i) {
         ass.appendName(Session.nameSpec(value[i]));
      }

      if (key != null) {
         ass.reset();
      }
   }

   /**
    * Adds a value as item, below 'key' if it is not null.
    */
   public void add(String key, String value) throws IOException {
      if (key != null) {
         ass.enter(Session.nameSpec(key)).enter(56);
      }

      ass.appendName(Session.nameSpec(value));

      if (key != null) {
         ass.reset();
      }
   }

   /**
    * Adds the values as items without clearing the existing ones.
    * @see #set(String[])
    */
   public void add(String[] value) throws IOException {
      for (int i = 0; i < value.length; ++i) {
         ass.appendName(Session.nameSpec(value[i]));
      }
   }

   /**
    * Adds a value as item without clearing the existing ones.
    * @see #set(String)
    */
   public void add(String value) throws IOException {
      ass.appendName(Session.nameSpec(value));
   }

   /**
    * get value[s] of <i>category</i>
    */
   String[] array(int category) throws IOException {
      int len = (int) ass.count(category);
      String ret[] = new String[len];

      NameSpec generator = ass.first(category);
      for (int index = 0; index < len; ++index) {
         ret[index] = generator.toString();
         generator = ass.next(category);
      }

      return ret;
   }

   /**
    * get value[s] as array
    * @see #value
    */
   public String[] array() throws IOException {
      return array(category);
   }

   /**
    * Steps back from the current position, starting at the last item when no
    * position is set; returns null when there is no item before.
    */
   String back(int category) throws IOException {
      NameSpec generator;
      if (avalue == null) {
         generator = ass.last(category);
      } else {
         ass.seek(Session.nameSpec(avalue));
         generator = ass.previous(category);
      }

      if (generator == null) {
         avalue = null;
      } else {
         avalue = generator.toString();
      }

      return avalue;
   }

   /**
    * Steps back from the current position.
    * <p><code>next</code> and <code>back</code> are designed for loops
    */
   public String back() throws IOException {
      return back(category);
   }

   // steps back from 'key', or from the end when 'key' is null
   String back(String key, int category) throws IOException {
      NameSpec generator;
      if (key == null) {
         generator = ass.last(category);
      } else {
         ass.seek(Session.nameSpec(key));
         generator = ass.previous(category);
      }

      if (generator == null) {
         avalue = null;
      } else {
         avalue = generator.toString();
      }

      return avalue;
   }

   /**
    * Gets the item before 'key', or the last item when 'key' is null.
    */
   public String back(String key) throws IOException {
      return back(key, category);
   }

   void branch1(Expression ancestor) throws IOException {
      NameSpec ab = ancestor.first(45);
      while (ab != null) {
         ancestor.consume();

         if (ancestor.isLeaf(56)) {
            ancestor.detach();
            ancestor.attach(56);
         } else if (ancestor.hasGroup(56)) {
            ancestor.enter(56);
            branch1(ancestor); // recursion
            ancestor.popState();
         }
         ancestor.popState();

         ab = ancestor.next(45);
      }
   }

   /**
    * Clears the items below 'var', or all items when 'var' is null.
    */
   public void clear(String var) throws IOException {
      if (var != null) {
         ass.enter(Session.nameSpec(var)).enter(56);
      }

      ass.clear();

      if (var != null) {
         ass.reset();
      }
   }

   /**
    * clear all items of this variable
    */
   public void clear() throws IOException {
      ass.clear();
   }

   String first(int category) throws IOException {
      return next(null, category);
   }

   /**
    * Gets the first item and makes it the current position.
    */
   public String first() throws IOException {
      return first(category);
   }

   /**
    * generalize this variable to 'var'
    */
   public void generalizeTo(Variable var) throws IOException {
      if (name().equals(var.name())) {
         branch1(ass);
      } else {
         branch1(ass, var.ass);
      }
   }

   boolean has(String key, int category) throws IOException {
      return ass.contains(Session.nameSpec(key), category);
   }

   /**
    * whether the variable holds the statement
    */
   public boolean has(String value) throws IOException {
      return ass.contains(Session.nameSpec(value));
   }

   /**
    * whether the variable has items of the number category
    */
   public boolean hasNumber() throws IOException {
      return ass.hasCategory(37);
   }

   /**
    * whether the variable holds no items
    */
   public boolean isEmpty() throws IOException {
      return !ass.hasStarted();
   }

   /**
    * Gets the last item and makes it the current position.
    * @see #next(String, int)
    * @see #back(String, int)
    */
   String last(int category) throws IOException {
      NameSpec generator = ass.last(category);
      if (generator == null) {
         avalue = null;
      } else {
         avalue = generator.toString();
      }

      return avalue;
   }

   /**
    * get the last item of this variable
    */
   public String last() throws IOException {
      return last(category);
   }

   public String name() {
      return name;
   }

   /**
    * Moves to the next item, starting at the first one when no position is set;
    * returns null if there is no more item.
    * @see #next(String, int)
    * @see #back(String, int)
    */
   String next(int category) throws IOException {
      NameSpec generator = null;

      if (avalue == null) {
         generator = ass.first(category);
      } else {
         ass.seek(Session.nameSpec(avalue));
         generator = ass.next(category);
      }

      if (generator == null) {
         avalue = null;
      } else {
         avalue = generator.toString();
      }

      return avalue;
   }

   /**
    * Moves to the next item and returns it, or null if there is none.
    * <p>The position is kept in this object, so only one loop should walk
    * the variable at a time.
    * @see #first
    */
   public String next() throws IOException {
      return next(category);
   }

   // gets the item after 'key', or the first item when 'key' is null
   String next(String key, int category) throws IOException {
      NameSpec generator = null;

      if (key == null) {
         generator = ass.first(category);
      } else {
         ass.seek(Session.nameSpec(key));
         generator = ass.next(category);
      }

      if (generator == null) {
         avalue = null;
      } else {
         avalue = generator.toString();
      }

      return avalue;
   }

   /**
    * Gets the item after 'key', or the first item when 'key' is null;
    * returns null if not found.
    */
   public String next(String key) throws IOException {
      return next(key, category);
   }

   String[] nextArray(String key, int len, int category) throws IOException {
      String[] ret = new String[len];
      NameSpec generator = null;

      if (key == null) {
         generator = ass.first(category);
      } else {
         generator = ass.seek(Session.nameSpec(key));
      }

      int count = 0;
      for (; generator != null; generator = ass.next(category)) {
         ret[count++] = generator.toString();
         if (count == len) {
            break;
         }
      }

      // fewer items found than requested
      if (len > count) {
         String n[] = new String[count];
         System.arraycopy(ret, 0, n, 0, count);
         ret = n;
      }

      return ret;
   }

   /**
    * Gets up to 'len' items starting at 'key', or at the first item when
    * 'key' is null.
    * @see #next
    */
   public String[] nextArray(String k, int len) throws IOException {
      return nextArray(k, len, category);
   }

   /**
    * Removes item 'key' below 'var', or from the variable when 'var' is null.
    */
   public void remove(String var, String key) throws IOException {
      if (var != null) {
         ass.enter(Session.nameSpec(var)).enter(56);
      }
      ass.remove(Session.nameSpec(key));
      if (var != null) {
         ass.reset();
      }
   }

   /**
    * remove item 'key' from this variable
    */
   public void remove(String key) throws IOException {
      ass.remove(Session.nameSpec(key));
   }

   /**
    * Replaces all items with the values.
    * @see #add(String[])
    */
   public void set(String[] value) throws IOException {
      ass.clear();
      for (int i = 0; i < value.length; ++i) {
         ass.appendName(Session.nameSpec(value[i]));
      }
   }

   /**
    * Replaces all items with the value.
    * @see #add
    */
   public void set(String value) throws IOException {
      ass.clear();
      ass.appendName(Session.nameSpec(value));
   }

   /**
    * get number of items of this variable
    */
   public int size() throws IOException {
      return (int) ass.count(category);
   }

   /**
    * Gets the first term value, without surrounding quotes.
    */
   public String term() throws IOException {
      String value = value(45);
      if (value == null) {
         return null;
      } else if (value.startsWith("'")) {
         return value.substring(1, value.length() - 1);
      } else {
         return value;
      }
   }

   /**
    * get first node's value of <i>category</i>
    */
   String value(int category) throws IOException {
      NameSpec generator = ass.first(category);
      return (generator == null) ? null : generator.toString();
   }

   /**
    * get the first item's value
    */
   public String value() throws IOException {
      return value(category);
   }

   Vector values(int category) throws IOException {
      int len = (int) ass.count(category);
      Vector ret = new Vector(len);

      for (NameSpec generator = ass.first(category); 0 < len; generator = ass
            .next(category)) {
         ret.add(generator.toString());
         len--;
      }

      return ret;
   }

   /**
    * get all items of this variable as a Vector
    */
   public Vector values() throws IOException {
      return values(category);
   }

   public VariableExtension ve() {
      VariableExtension ret = new VariableExtension(this);
      ret.setCategory(this.category);
      return ret;
   }

}
