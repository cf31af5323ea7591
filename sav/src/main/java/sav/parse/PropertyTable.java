/*
 * Maps string keys to Expression lists of NameSpec values and offers typed reads and writes over
 * them. The string and vector readers return null for an unknown key, and getString, getStrings
 * and getVector read items of type 56. setString and setStrings create a list on first use and
 * replace its content, trying text that starts with a digit as a numeric name before falling back
 * to a plain one. The remaining bulk methods pass one lifecycle call to each list, and saveTo
 * prunes the keys a cache entry does not keep.
 */
package sav.parse;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import sav.exception.NonRecognizableNumberException;
import sav.outfit.Lexis;

class PropertyTable implements Lexis
{
   Hashtable entries;
   PropertyTable()
   {
      entries = new Hashtable();
   }
   /**
    * Appends rather than replaces, so repeated calls build up several values under one key.
    */
   void addValue(String key, NameSpec value) throws IOException
   {
      Expression list = (Expression)entries.get(key);
      if (list == null)
      {
         list = new Expression();
         entries.put(key, list);
      }
      list.appendName(value);
   }
   /**
    * Empties the key's list but keeps the key in the table, so the readers still find a list
    * instead of returning null.
    */
   void removeKey(String key) throws IOException
   {
      Expression v = (Expression)entries.get(key);
      if (v == null)
         return;
      v.clear();
   }
   /**
    * The table is cleared only after the loop, because clearing it first would leave no lists to
    * enumerate.
    */
   void clearAll() throws IOException
   {
      Enumeration i = entries.elements();
      do
      {
         if (!i.hasMoreElements())
            break;
         Expression v = (Expression)i.nextElement();
         v.dropAll();
      }
      while (true);
      entries.clear();
   }
   /**
    * Passes onOpen to each list; CacheEntry's onOpen does nothing.
    */
   void closeAll() throws IOException
   {
      Enumeration i = entries.elements();
      do
      {
         if (!i.hasMoreElements())
            break;
         Expression v = (Expression)i.nextElement();
         v.onOpen();
      }
      while (true);
   }
   String getFirstString(String key, int type) throws IOException
   {
      Expression list = (Expression)entries.get(key);
      if (list == null)
         return null;
      return list.peekFirst(type).toString();
   }
   String getString(String key) throws IOException
   {
      return getFirstString(key, 56);
   }
   String[] readStrings(String key, int type) throws IOException
   {
      Expression list = (Expression)entries.get(key);
      if (list == null)
         return null;
      // The array is sized by count(type) and then filled by one first call followed by next calls
      // with the same type, so the values keep list order.
      int len = (int)list.count(type);
      String r[] = new String[len];
      NameSpec x = list.first(type);
      for (int i = 0; i < len; ++i)
      {
         r[i] = x.toString();
         x = list.next(type);
      }
      return r;
   }
   String[] getStrings(String key) throws IOException
   {
      return readStrings(key, 56);
   }
   /**
    * Same walk as readStrings, but the values are collected into a Vector sized up front.
    */
   Vector readVector(String key, int type) throws IOException
   {
      Expression list = (Expression)entries.get(key);
      if (list == null)
         return null;
      int len = (int)list.count(type);
      Vector r = new Vector(len);
      NameSpec x = list.first(type);
      for (int i = 0; i < len; ++i)
      {
         r.add(x.toString());
         x = list.next(type);
      }
      return r;
   }
   Vector getVector(String key) throws IOException
   {
      return readVector(key, 56);
   }
   void flushAll() throws IOException
   {
      Enumeration i = entries.elements();
      do
      {
         if (!i.hasMoreElements())
            break;
         Expression v = (Expression)i.nextElement();
         v.saveSource();
      }
      while (true);
   }
   /**
    * Unlike the other bulk methods, this one declares no IOException.
    */
   void recycleAll()
   {
      Enumeration i = entries.elements();
      do
      {
         if (!i.hasMoreElements())
            break;
         Expression v = (Expression)i.nextElement();
         v.reset();
      }
      while (true);
   }
   /**
    * When the table is empty, nothing is entered into the entry and nothing is pruned. Otherwise
    * the entry is positioned with three enter calls, each key is tested with isKept, and the entry
    * is reset at the end.
    */
   void saveTo(CacheEntry a) throws IOException
   {
      if (entries.isEmpty())
         return;
      a.enter(56);
      a.enter(new NameSpec(3));
      a.enter(56);
      Enumeration i = entries.keys();
      while (i.hasMoreElements())
      {
         String key = (String)i.nextElement();
         // Kept keys stay untouched. Each other key gets dropAll on its list before it is removed,
         // and Hashtable's key enumeration does not throw when keys are removed during the walk.
         if (a.isKept(key))
            continue;
         ((Expression)entries.get(key)).dropAll();
         entries.remove(key);
      }
      a.reset();
   }
   void closeSources() throws IOException
   {
      Enumeration i = entries.elements();
      do
      {
         if (!i.hasMoreElements())
            break;
         Expression v = (Expression)i.nextElement();
         v.closeSource();
      }
      while (true);
   }
   void setStrings(String key, String values[]) throws IOException
   {
      Expression list = (Expression)entries.get(key);
      if (list == null)
      {
         list = new Expression();
         entries.put(key, list);
      }
      else
         list.clear();
      // An existing list was cleared above, so the key ends up holding exactly these values in
      // array order.
      int len = values.length;
      for (int i = 0; i < len; ++i)
      {
         try
         {
            // An empty value throws IndexOutOfBoundsException here and a digit-led value that
            // fails to parse throws NonRecognizableNumberException; both fall through to a plain
            // NameSpec. Example: "12" tries the numeric form, while "x1" and "" end up as plain
            // text.
            char c = values[i].charAt(0);
            if (c >= '0' && c <= '9')
            {
               list.appendName(new NameSpec(values[i], true));
               // Skips the plain append so a value that parsed as a number is not added twice.
               continue;
            }
         }
         catch (IndexOutOfBoundsException e)
         {
         }
         catch (NonRecognizableNumberException nfe)
         {
         }
         list.appendName(new NameSpec(values[i]));
      }
   }
   void setString(String key, String value) throws IOException
   {
      Expression list = (Expression)entries.get(key);
      if (list == null)
      {
         list = new Expression();
         entries.put(key, list);
      }
      else
         list.clear();
      // Single-value form of setStrings, with the same digit test and the same fallback.
      try
      {
         char c = value.charAt(0);
         if (c >= '0' && c <= '9')
         {
            list.appendName(new NameSpec(value, true));
            return;
         }
      }
      catch (IndexOutOfBoundsException e)
      {
      }
      catch (NonRecognizableNumberException nfe)
      {
      }
      list.appendName(new NameSpec(value));
   }
   int getCount(String key) throws IOException
   {
      Expression l = (Expression)entries.get(key);
      if (l == null)
         return 0;
      // An unknown key counts as zero, and the list's long size is narrowed to int.
      return (int)l.sizeLong();
   }
   /**
    * Passes flushOps to each list; a CacheEntry uses it to take a new snapshot when its version is
    * behind its buffer's stamp.
    */
   void expireAll() throws IOException
   {
      Enumeration i = entries.elements();
      do
      {
         if (!i.hasMoreElements())
            break;
         Expression v = (Expression)i.nextElement();
         v.flushOps();
      }
      while (true);
   }
}
