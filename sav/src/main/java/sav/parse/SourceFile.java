package sav.parse;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * A database (base): one file under the session's root holding a tree of names.
 * <code>tree</code> is the cursor over the base that scripts read and write;
 * flush writes the changes to the file. A base without a file name is temporary.
 */
class SourceFile implements Owner
{
   Session session;
   String path;
   String fileName;
   Buffer buffer;
   Expression tree;
   Expression scratch;
   Expression collector;
   boolean inUse;
   boolean writable = true;

   // the session's own base: temporary, until a base is named
   SourceFile(Session session)
   {
      this(session, null, "");
   }

   SourceFile(Session session, String path, String fileName)
   {
      this.session = session;
      this.path = path;
      this.fileName = fileName;
      if (fileName.length() == 0)
         buffer = new Buffer();
      else
      {
         String file = resolveFile(path, fileName);
         buffer = new Buffer(file, new File(file));
      }
      tree = new Expression(buffer);
      scratch = new Expression(buffer);
   }

   private static String resolveFile(String path, String fileName)
   {
      File f = new File(fileName);
      if (!f.isAbsolute() && path != null)
         f = new File(path, fileName);
      try
      {
         return f.getCanonicalPath();
      }
      catch (IOException e)
      {
         return f.getAbsolutePath();
      }
   }

   // the key of a base in the session's EntryCache
   static String resolvePath(String path, String fileName)
   {
      if (fileName.length() == 0)
         return "";
      return resolveFile(path, fileName);
   }

   String getPath()
   {
      return fileName;
   }

   String getText()
   {
      return resolvePath(path, fileName);
   }

   Expression getTree()
   {
      return tree;
   }

   // writable; a file that is no base is refused here
   SourceFile enable() throws IOException
   {
      writable = true;
      buffer.store.readOnly = false;
      buffer.store.open();
      return this;
   }

   // read-only: changes are not written
   SourceFile disable() throws IOException
   {
      if (writable)
         buffer.commit();
      writable = false;
      buffer.store.readOnly = true;
      buffer.store.close();
      buffer.store.open();
      return this;
   }

   // empties the base
   SourceFile initialize() throws IOException
   {
      tree.reset();
      scratch.reset();
      buffer.store.clear();
      buffer.discard();
      return this;
   }

   // writes the changes to the file
   SourceFile commit() throws IOException
   {
      if (writable)
         buffer.commit();
      return this;
   }

   // writes the changes (or drops them when read-only) and lets go of the file
   SourceFile flush() throws IOException
   {
      if (writable)
         buffer.commit();
      else if (buffer.isChanged())
         buffer.discard();
      buffer.release();
      return this;
   }

   // as flush, and unloads the tree: it is read again from the file
   SourceFile flushAll() throws IOException
   {
      flush();
      if (buffer.store.path != null)
         buffer.node = buffer.storedRoot();
      buffer.store.markCurrent();
      return this;
   }

   // drops the changes not written
   SourceFile discardAll()
   {
      try
      {
         tree.reset();
         scratch.reset();
         buffer.discard();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      return this;
   }

   // puts the cursors back at the root
   SourceFile reset() throws IOException
   {
      tree.reset();
      scratch.reset();
      collector = null;
      return this;
   }

   // the members of a family, in the order of their position numbers
   NameSpec[] childrenOf(NameSpec family) throws IOException
   {
      Vector names = new Vector();
      Vector numbers = new Vector();
      scratch.enter(family).enter(56);
      for (NameSpec child = scratch.first(56); child != null; child = scratch.next(56))
      {
         scratch.enter(child).enter(57);
         NameSpec cell = scratch.first(45);
         scratch.popState().popState();
         int position = Integer.MAX_VALUE;
         if (cell != null)
            try
            {
               position = Integer.parseInt(cell.toString());
            }
            catch (NumberFormatException e)
            {
            }
         int at = numbers.size();
         while (at > 0 && ((Integer)numbers.get(at - 1)).intValue() > position)
            at--;
         numbers.insertElementAt(Integer.valueOf(position), at);
         names.insertElementAt(child, at);
      }
      scratch.reset();
      NameSpec[] result = new NameSpec[names.size()];
      names.copyInto(result);
      return result;
   }

   // both names become entries of the base
   SourceFile linkNodes(NameSpec left, NameSpec right) throws IOException
   {
      scratch.reset();
      scratch.appendName(left);
      scratch.appendName(right);
      scratch.reset();
      return this;
   }

   // the names of the block become entries of the base
   SourceFile register(Expression block) throws IOException
   {
      scratch.reset();
      scratch.appendAll(block);
      block.reset();
      scratch.reset();
      return this;
   }

   // a link from first to second
   SourceFile addLink(NameSpec first, NameSpec second) throws IOException
   {
      scratch.reset();
      scratch.enter(first).enter(56);
      scratch.appendName(second);
      scratch.reset();
      return this;
   }

   SourceFile bindExpr(NameSpec key, NameSpec value) throws IOException
   {
      return addLink(key, value);
   }

   // the expression's names go under key
   SourceFile bindExpr(NameSpec key, Expression value) throws IOException
   {
      scratch.reset();
      scratch.enter(key).enter(56);
      scratch.appendAll(value);
      scratch.reset();
      return this;
   }

   // every name of left joined with every name of right (left:right); no left keeps right
   Expression combine(Expression left, Expression right) throws IOException
   {
      if (left == null || left == PN.aNull || !left.hasStarted())
         return right;
      Expression result = new Expression();
      for (NameSpec l = left.first(56); l != null; l = left.next(56))
      {
         for (NameSpec r = right.first(56); r != null; r = right.next(56))
            result.appendName(new NameSpec(l, 56, r));
         right.reset();
      }
      left.reset();
      return result;
   }

   // the whole of right put under every name of left
   Expression combineAll(Expression left, Expression right) throws IOException
   {
      if (left == null || left == PN.aNull || !left.hasStarted())
         return right;
      Expression result = new Expression();
      for (NameSpec l = left.first(56); l != null; l = left.next(56))
      {
         result.enter(l).enter(56);
         result.appendAll(right);
         result.reset();
      }
      left.reset();
      return result;
   }

   // the access levels the base gives a user: its own entry, then the entry without name.
   // A user entry is a quoted name in the sub-level of a name of the root; its attributes
   // hold a role, and maybe a secret that the password must match
   int[] accessLevels(String name, String password) throws IOException
   {
      Vector levels = new Vector();
      String[] users = name.length() == 0 ? new String[] { "" } : new String[] { name, "" };
      scratch.reset();
      Vector classes = scratch.items(45);
      for (int i = 0; i < users.length; i++)
      {
         NameSpec user = new NameSpec("'" + users[i] + "'", false);
         for (int j = 0; j < classes.size(); j++)
         {
            scratch.reset();
            scratch.enter((NameSpec)classes.get(j)).enter(56);
            if (!scratch.contains(user))
               continue;
            scratch.enter(user).enter(57);
            Vector attributes = scratch.items(45);
            int role = 0;
            boolean secret = false, matched = false;
            for (int k = 0; k < attributes.size(); k++)
            {
               scratch.enter((NameSpec)attributes.get(k)).enter(56);
               for (NameSpec v = scratch.first(56); v != null; v = scratch.next(56))
               {
                  String text = v.toString();
                  if (v.isQuoted() && text.length() > 1)
                     text = text.substring(1, text.length() - 1);
                  int level = User.level(text);
                  if (level > 0)
                  {
                     if (role == 0)
                        role = level;
                  }
                  else
                  {
                     secret = true;
                     matched |= text.equals(password);
                  }
               }
               scratch.popState().popState();
            }
            if (role > 0 && (!secret || matched || users[i].length() == 0))
            {
               levels.add(Integer.valueOf(role));
               break;
            }
         }
      }
      scratch.reset();
      int[] result = new int[levels.size()];
      for (int i = 0; i < result.length; i++)
         result[i] = ((Integer)levels.get(i)).intValue();
      return result;
   }
}
