/*
 * Resolves prefixed string references to ScriptValue objects through ObjectStore instances that
 * are cached per class name and created on first use. resolve strips the prefix and its following
 * space, splits the rest at the last '#' into a class part and a node name, and looks the name up
 * in that class's store. resolveOf goes from a Class or an object to its store's root or to a
 * reference for the object. Each of the four methods is synchronized on this cache, so classFor's
 * lookup and insert cannot interleave.
 */
package sav.parse;

import java.io.File;
import java.util.Hashtable;

import sav.exception.POException;

class MemberCache {
   /**
    * Keys are space-separated class names, values are ObjectStore instances.
    */
   Hashtable cache;
   File root;
   
   MemberCache(String path) {
      cache = new Hashtable();
      root = new File(path, strings[1]);
   }

   synchronized ScriptValue resolve(String reference) throws Exception {
      if (reference.startsWith(ScriptValue.prefix+" ") == false)
       throw new POException(""+reference+strings[0]+ScriptValue.prefix);
      String nodeName = null;
      // Example: after the prefix and space, "a b C #x" has '#' at 6; e becomes 5, so the class
      // part is "a b C" and the node name is "x". Without '#', the whole remainder is the class
      // part and nodeName stays null.
      int p = ScriptValue.prefix.length()+1, l = (reference = reference.substring(p)).length();
      int e = reference.lastIndexOf('#');
      if (e < 0) {
         e = l;
         if (Session.skipCheck) {
            e--;
            nodeName = reference.substring(e+2);
         }
      }
      else {
         // the character before '#' is dropped from the class part
         e--;
         nodeName = reference.substring(e+2);
      }
      return classFor(reference.substring(0, e)).lookup(nodeName);
   }

   synchronized ScriptValue resolveOf(Object subject) throws Exception {
      Class type;
      if (subject instanceof Class && Session.skipCheck == false)
       type = (Class)subject;
      else type = subject.getClass();
      // Dots become spaces so the key has the same form as the class part resolve takes from a
      // reference.
      ObjectStore store = classFor(type.getName().replace('.', ' '));
      // type equals subject only when a Class itself was passed, and then the store's root is
      // returned instead of a per-object reference.
      if (type == subject) return store.getRoot();
      else return store.refFor(subject);
   }

   synchronized ObjectStore classFor(String name) throws Exception {
      // Each distinct name gets exactly one ObjectStore for the life of this cache.
      ObjectStore value = (ObjectStore)cache.get(name);
      if (value == null) {
         value = new ObjectStore(this, name);
         cache.put(name, value);
      }
      return value;
   }

   synchronized void bind(String reference, Expression value) throws Exception  {
      // Fails the same way as resolve when the reference lacks the prefix.
      resolve(reference).writeProperties(value);
   }
   
   
// Obfuscation helper -----------------------------------------------------------------

private static String[] strings;

static {
   String[] values = new String[2];

   char[] buf = "".toCharArray();
   for (int i = 0; i < buf.length; i++) {
      switch (i % 5) {
      case 0: buf[i] ^= 'Z'; break;
      case 1: buf[i] ^= '3';  break;
      case 2: buf[i] ^= '@'; break;
      case 3: buf[i] ^= '\004'; break;
      default: buf[i] ^= '\017'; break;
      }
   }
   values[0] = (new String(buf)).intern();

	buf = "".toCharArray();
   for (int i = 0; i < buf.length; i++) {
      switch (i % 5) {
      case 0: buf[i] ^= 'Z'; break;
      case 1: buf[i] ^= '3';  break;
      case 2: buf[i] ^= '@'; break;
      case 3: buf[i] ^= '\004'; break;
      default: buf[i] ^= '\017'; break;
      }
   }
   values[1] = (new String(buf)).intern();

   strings = values;
}

}
