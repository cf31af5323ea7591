package sav.parse;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Vector;

/**
 * A cursor over the name tree (TreeNode2 nodes) of a Buffer: a stack of
 * positions. A position is a path of keys from the root: name keys (a type
 * marker 32..45 followed by 5-bit digits) and section keys (56 '8' the
 * sub-level of a name, 57 '9' its trailer, 58 ':', 60 '<').
 * <p>
 * An item of a level is a name below the level's node that ends in a
 * section: in category 45 (and below) every such name of the level itself,
 * in category 56 (and above) the names that carry a trailer (values),
 * through the sub-levels, so that "a:b" is an item of the level of "a".
 * A category 32..44 keeps only the names of that type (37: numbers).
 * Items come in key order, a name before its sub-level before its longer
 * names.
 * <p>
 * Entering a path does not create it; the writing members do. A group
 * level (addName, pushChar) is a prefix: its items are the names that
 * begin with it, named from the level below; a group entered on a group
 * replaces it.
 */
class Expression
{
   Buffer source;
   int changeCount;
   // the position handed to TreeNode2 operations: the path of the current
   // level from the root (rootNode), the node at its end and the category bounds
   ValueChain current;
   TreeNode2 currentNode;
   int limit = 56, flags = 64, mode = 0;
   TreeNode2 rootNode;
   boolean ready;

   // every item, through the sub-levels
   private static final int ALL = 64;
   // keys that stand for a missing key below or above all the keys of a node
   private static final int BEFORE = -2, AFTER = 99;
   private static final int[] NONE = new int[0];

   private static class Level
   {
      int[] path;       // keys from the root
      boolean group;
      int[] item;       // name keys of the item last reached, from the base level
      int cat = 56;     // category of the last iteration
      int[] added;      // path of the item last added
   }

   private Level[] stack = new Level[8];
   private int top;

   Expression()
   {
      this(new Buffer());
      ++source.refCount;
   }

   Expression(Buffer source)
   {
      this.source = source;
      stack[0] = new Level();
      stack[0].path = NONE;
      sync();
   }

   // ---------------------------------------------------------------- paths

   private TreeNode2 root()
   {
      return source.node;
   }

   private Level lv()
   {
      return stack[top];
   }

   // the level whose node names the items: below a group, the level under it
   private int baseIndex()
   {
      return lv().group && top > 0 ? top - 1 : top;
   }

   private static int[] keys(NameSpec x)
   {
      if (x == null)
         return NONE;
      int[] r = new int[x.tree.length()];
      int n = 0;
      for (ValueChain v = x.tree.next; v != null; v = v.next)
         r[n++] = v.value;
      return r;
   }

   private static int[] concat(int[] a, int[] b)
   {
      if (b.length == 0)
         return a;
      int[] r = new int[a.length + b.length];
      System.arraycopy(a, 0, r, 0, a.length);
      System.arraycopy(b, 0, r, a.length, b.length);
      return r;
   }

   private static int[] concat(int[] a, int k)
   {
      return concat(a, new int[] { k });
   }

   private static ValueChain chain(int[] k, int from, int to)
   {
      ValueChain head = new ValueChain();
      ValueChain t = head;
      for (int i = from; i < to; ++i)
      {
         t.next = new ValueChain(k[i]);
         t = t.next;
      }
      return head;
   }

   private static NameSpec spec(int[] k)
   {
      return new NameSpec(chain(k, 0, k.length), true);
   }

   // the keys taken from a node while walking name keys, as createPath goes
   private static class Walk
   {
      int[] keys = new int[16];
      int n;
      boolean exact;
      TreeNode2 node;

      void add(int k)
      {
         if (n == keys.length)
         {
            int[] b = new int[n * 2];
            System.arraycopy(keys, 0, b, 0, n);
            keys = b;
         }
         keys[n++] = k;
      }
   }

   // walks k[from..to) from n without creating; a missing key ends the walk
   // (not exact) with the key it would have, BEFORE or AFTER
   private static Walk walk(TreeNode2 n, int[] k, int from, int to) throws IOException
   {
      Walk w = new Walk();
      w.node = n;
      int i = from;
      while (i < to)
      {
         int key = k[i];
         if (n.level == key)
         {
            ++i;
            continue;
         }
         if (n.loadChildCount() == 0)
         {
            w.add(key);
            return w;
         }
         int high = key & 32;
         if (n.flagBits < high)
         {
            w.add(key < n.level ? BEFORE : AFTER);
            return w;
         }
         boolean consume = n.flagBits == high;
         int next = consume ? key : n.level;
         TreeNode2 child = n.childAt(next);
         if (child == null)
         {
            w.add(next);
            return w;
         }
         w.add(next);
         w.node = n = child;
         if (!consume)
            continue;
         ++i;
         if (key == 37 && i < to && k[i] <= 31)
         {
            // numbers are aligned on the longest one below the marker
            int k2 = 0;
            while (i + k2 < to && k[i + k2] <= 31)
               ++k2;
            int k1 = n.depth();
            for (; k1 < k2; --k2, ++i)
               if (k[i] != 0)
               {
                  w.add(AFTER);
                  return w;
               }
            for (; k1 > k2; --k1)
            {
               TreeNode2 c = n.childAt(0);
               w.add(0);
               if (c == null)
                  return w;
               w.node = n = c;
            }
         }
      }
      w.exact = true;
      return w;
   }

   private TreeNode2 resolve(int[] path) throws IOException
   {
      Walk w = walk(root(), path, 0, path.length);
      return w.exact ? w.node : null;
   }

   private TreeNode2 node() throws IOException
   {
      return resolve(lv().path);
   }

   private void sync()
   {
      rootNode = root();
      current = chain(lv().path, 0, lv().path.length);
      limit = lv().cat;
      try
      {
         currentNode = node();
      }
      catch (IOException e)
      {
         currentNode = null;
      }
   }

   private void push(int[] path, boolean group)
   {
      if (!group || !lv().group)
      {
         if (++top == stack.length)
         {
            Level[] b = new Level[top * 2];
            System.arraycopy(stack, 0, b, 0, top);
            stack = b;
         }
      }
      Level l = new Level();
      l.path = path;
      l.group = group;
      stack[top] = l;
      sync();
   }

   // the path a group entered now is put under
   private int[] groupBase()
   {
      return lv().group ? stack[top - 1].path : lv().path;
   }

   private void changed(TreeNode2 n)
   {
      n.markDirty();
      ++changeCount;
   }

   // creates the path and makes its end an item
   private void makeItem(int[] path) throws IOException
   {
      TreeNode2 n = root().createPath(chain(path, 0, path.length));
      if (n.appendEmpty())
         changed(n);
   }

   // ----------------------------------------------------------- item scans

   private static int rank(int key)
   {
      return key == 56 ? -1 : key;
   }

   // one iteration domain: the items below prefix node p, named from base
   private class Scan
   {
      TreeNode2 base, p;
      int[] prefix;     // keys from base to p
      int cat;
      boolean own;      // p is the level's own node: it and its sub-level are out

      // whether node n, reached by the keys path[0..len) from p, is an item
      boolean qualifies(TreeNode2 n, int[] path, int len) throws IOException
      {
         if (len == 0 && own)
            return false;
         if (n.loadChildCount() == 0)
            return false;
         if (cat >= 56 && cat != ALL ? n.lastIndex <= 56 : n.lastIndex <= 45)
            return false;
         if (cat >= 32 && cat < 45)
         {
            int first = prefix.length > 0 ? prefix[0] : len > 0 ? path[0] : base.level;
            return (first <= 31 ? base.level : first) == cat;
         }
         return true;
      }

      // the keys to visit below n, in order: the sub-level, then the names
      int[] order(TreeNode2 n, boolean atP) throws IOException
      {
         if (n.loadChildCount() == 0)
            return NONE;
         int[] r = new int[n.kind + 1];
         int c = 0;
         if (cat >= 56 && !(atP && own) && n.flagBits != 0 && n.childAt(56) != null)
            r[c++] = 56;
         if (n.kind == 1)
         {
            if (n.firstIndex <= 45)
               r[c++] = n.firstIndex;
         }
         else
         {
            for (int i = n.firstIndex & 31; i <= (n.lastIndex & 31); ++i)
            {
               int key = i | n.flagBits;
               if (key <= 45 && n.children[i] != null)
                  r[c++] = key;
            }
         }
         int[] s = new int[c];
         System.arraycopy(r, 0, s, 0, c);
         return s;
      }

      int[] firstIn(TreeNode2 n, int[] path, int len, boolean self) throws IOException
      {
         if (self && qualifies(n, path, len))
            return cut(path, len);
         int[] o = order(n, n == p);
         for (int j = 0; j < o.length; ++j)
         {
            path = put(path, len, o[j]);
            int[] r = firstIn(n.childAt(o[j]), path, len + 1, true);
            if (r != null)
               return r;
         }
         return null;
      }

      int[] lastIn(TreeNode2 n, int[] path, int len, boolean self) throws IOException
      {
         int[] o = order(n, n == p);
         for (int j = o.length - 1; j >= 0; --j)
         {
            path = put(path, len, o[j]);
            int[] r = lastIn(n.childAt(o[j]), path, len + 1, true);
            if (r != null)
               return r;
         }
         if (self && qualifies(n, path, len))
            return cut(path, len);
         return null;
      }

      long countIn(TreeNode2 n, int[] path, int len) throws IOException
      {
         long c = qualifies(n, path, len) ? 1 : 0;
         int[] o = order(n, n == p);
         for (int j = 0; j < o.length; ++j)
         {
            path = put(path, len, o[j]);
            c += countIn(n.childAt(o[j]), path, len + 1);
         }
         return c;
      }

      int[] first() throws IOException
      {
         return firstIn(p, new int[prefix.length + 8], 0, true);
      }

      int[] last() throws IOException
      {
         return lastIn(p, new int[prefix.length + 8], 0, true);
      }

      long count() throws IOException
      {
         return countIn(p, new int[8], 0);
      }

      // the nodes along the keys of w below p (keys relative to p)
      TreeNode2[] along(int[] k, int n) throws IOException
      {
         TreeNode2[] r = new TreeNode2[n + 1];
         r[0] = p;
         for (int i = 0; i < n && r[i] != null; ++i)
            r[i + 1] = k[i] < 0 || k[i] > 63 ? null : r[i].childAt(k[i]);
         return r;
      }

      // the keys of a walk from base relative to p, or null when it does not pass p
      int[] relative(Walk w)
      {
         if (w.n < prefix.length)
            return null;
         for (int i = 0; i < prefix.length; ++i)
            if (w.keys[i] != prefix[i])
               return null;
         int[] r = new int[w.n - prefix.length];
         System.arraycopy(w.keys, prefix.length, r, 0, r.length);
         return r;
      }

      // the item after (or before) the item named by keys relative to base
      int[] step(int[] item, boolean forward) throws IOException
      {
         Walk w = walk(base, item, 0, item.length);
         int[] k = relative(w);
         if (k == null)
            return null;
         int n = k.length;
         TreeNode2[] nodes = along(k, n);
         if (forward && w.exact && nodes[n] != null)
         {
            int[] r = firstIn(nodes[n], k, n, false);
            if (r != null)
               return r;
         }
         for (int i = n - 1; i >= 0; --i)
         {
            TreeNode2 at = nodes[i];
            if (at == null)
               continue;
            int[] o = order(at, at == p);
            int ki = rank(k[i]);
            if (forward)
            {
               for (int j = 0; j < o.length; ++j)
               {
                  if (rank(o[j]) <= ki)
                     continue;
                  k = put(k, i, o[j]);
                  int[] r = firstIn(at.childAt(o[j]), k, i + 1, true);
                  if (r != null)
                     return r;
               }
            }
            else
            {
               for (int j = o.length - 1; j >= 0; --j)
               {
                  if (rank(o[j]) >= ki)
                     continue;
                  k = put(k, i, o[j]);
                  int[] r = lastIn(at.childAt(o[j]), k, i + 1, true);
                  if (r != null)
                     return r;
               }
               if (qualifies(at, k, i))
                  return cut(k, i);
            }
         }
         return null;
      }

      // the name of an item found, from base
      NameSpec name(int[] rel)
      {
         int[] k = concat(prefix, rel);
         if (k.length > 0 && k[0] <= 31)
            k = concat(new int[] { base.level }, k);
         return spec(k);
      }
   }

   private static int[] put(int[] a, int i, int k)
   {
      if (i >= a.length)
      {
         int[] b = new int[a.length * 2 + 8];
         System.arraycopy(a, 0, b, 0, a.length);
         a = b;
      }
      a[i] = k;
      return a;
   }

   private static int[] cut(int[] a, int n)
   {
      int[] r = new int[n];
      System.arraycopy(a, 0, r, 0, n);
      return r;
   }

   // the scan of the current level, or null when its node does not exist
   private Scan scan(int cat) throws IOException
   {
      Scan s = new Scan();
      s.cat = cat;
      int b = baseIndex();
      s.base = resolve(stack[b].path);
      if (s.base == null)
         return null;
      if (b == top)
      {
         s.p = s.base;
         s.prefix = NONE;
         s.own = true;
         return s;
      }
      int[] path = lv().path;
      Walk w = walk(s.base, path, stack[b].path.length, path.length);
      if (!w.exact)
         return null;
      s.p = w.node;
      s.prefix = cut(w.keys, w.n);
      return s;
   }

   // makes the item found the level's position and names it
   private NameSpec reach(Scan s, int[] rel, int cat)
   {
      lv().cat = cat;
      limit = cat;
      if (rel == null)
         return null;
      NameSpec r = s.name(rel);
      lv().item = keys(r);
      return r;
   }

   /** The items of category cat of the current level, leaving the position of the iteration. */
   Vector items(int cat) throws IOException
   {
      Vector v = new Vector();
      Scan s = scan(cat);
      if (s == null)
         return v;
      for (int[] r = s.first(); r != null; )
      {
         NameSpec x = s.name(r);
         v.add(x);
         r = s.step(keys(x), true);
      }
      return v;
   }

   // ------------------------------------------------------------ movement

   /** Enters the named child of the current position (pushes one level). */
   Expression enter(NameSpec x) throws IOException
   {
      push(concat(lv().path, keys(x)), false);
      return this;
   }

   /** Enters section (or key) k of the current position. */
   Expression enter(int k) throws IOException
   {
      push(concat(lv().path, k), false);
      return this;
   }

   /** Adds the named item and enters it as a group. */
   Expression addName(String s) throws IOException
   {
      int[] name = keys(new NameSpec(s));
      int[] path = concat(groupBase(), name);
      if (name.length > 0)
         makeItem(path);
      push(path, true);
      return this;
   }

   /** Enters the names that begin with key k as a group. */
   void pushChar(int k)
   {
      push(concat(groupBase(), k), true);
   }

   /** Enters the names that begin with x as a group. */
   void pushChar(NameSpec x)
   {
      push(concat(groupBase(), keys(x)), true);
   }

   /** Enters the names that begin with the text as a group. */
   void pushChar(String s)
   {
      pushChar(new NameSpec(s));
   }

   /** Enters the item last reached by the iteration (pushes one level). */
   Expression consume() throws IOException
   {
      int[] item = lv().item;
      int[] path = stack[baseIndex()].path;
      push(item == null ? lv().path : concat(path, item), false);
      return this;
   }

   /** Leaves the current level. */
   Expression popState()
   {
      if (top > 0)
         stack[top--] = null;
      sync();
      return this;
   }

   /** Leaves every level: back at the root. */
   void reset()
   {
      while (top > 0)
         stack[top--] = null;
      sync();
   }

   /** Goes n levels down through the sub-level of the item reached. */
   void descendLevels(int n) throws IOException
   {
      for (int i = 0; i < n; ++i)
      {
         if (lv().item == null && first(45) == null)
            return;
         consume();
         enter(56);
      }
   }

   // ----------------------------------------------------------- iteration

   NameSpec first(int cat) throws IOException
   {
      Scan s = scan(cat);
      return s == null ? reach(s, null, cat) : reach(s, s.first(), cat);
   }

   NameSpec next(int cat) throws IOException
   {
      int[] item = lv().item;
      if (item == null)
         return first(cat);
      Scan s = scan(cat);
      return s == null ? reach(s, null, cat) : reach(s, s.step(item, true), cat);
   }

   NameSpec last(int cat) throws IOException
   {
      Scan s = scan(cat);
      return s == null ? reach(s, null, cat) : reach(s, s.last(), cat);
   }

   NameSpec previous(int cat) throws IOException
   {
      int[] item = lv().item;
      if (item == null)
         return last(cat);
      Scan s = scan(cat);
      return s == null ? reach(s, null, cat) : reach(s, s.step(item, false), cat);
   }

   /** Makes x the position of the iteration; returns it when it is an item. */
   NameSpec seek(NameSpec x) throws IOException
   {
      lv().item = keys(x);
      return lookup(x, ALL);
   }

   NameSpec firstTerm() throws IOException
   {
      return first(45);
   }

   NameSpec nextTerm() throws IOException
   {
      return next(45);
   }

   NameSpec lastName() throws IOException
   {
      return last(45);
   }

   /** The first item, leaving the position of the iteration. */
   NameSpec peekFirst(int cat) throws IOException
   {
      Scan s = scan(cat);
      if (s == null)
         return null;
      int[] r = s.first();
      return r == null ? null : s.name(r);
   }

   /** The item after the position, leaving the position. */
   NameSpec peekNext() throws IOException
   {
      Scan s = scan(lv().cat);
      if (s == null)
         return null;
      int[] item = lv().item;
      int[] r = item == null ? s.first() : s.step(item, true);
      return r == null ? null : s.name(r);
   }

   /** The first item that is not a number. */
   NameSpec firstDenotation(int cat) throws IOException
   {
      NameSpec n = first(cat);
      while (n != null && n.isNumeric())
         n = next(cat);
      return n;
   }

   /** The smallest first character of the names of the level, 0 if none. */
   char firstSymbol() throws IOException
   {
      return nextSymbol(-1);
   }

   /** The smallest first character after ch, 0 if none. */
   char nextSymbol(int ch) throws IOException
   {
      Vector v = items(45);
      int best = -1;
      for (int i = 0; i < v.size(); ++i)
      {
         String t = v.get(i).toString();
         if (t.length() > 1 && t.charAt(0) == '\'')
            t = t.substring(1);
         if (t.length() == 0)
            continue;
         char c = t.charAt(0);
         if (c > ch && (best < 0 || c < best))
            best = c;
      }
      return best < 0 ? 0 : (char) best;
   }

   /** The name of the current level from the level below. */
   NameSpec volatileValue()
   {
      if (top == 0)
         return null;
      int[] below = stack[top - 1].path;
      int[] path = lv().path;
      if (path.length < below.length)
         return null;
      int[] k = new int[path.length - below.length];
      System.arraycopy(path, below.length, k, 0, k.length);
      return spec(k);
   }

   // ------------------------------------------------------------- queries

   long count(int cat) throws IOException
   {
      Scan s = scan(cat);
      return s == null ? 0 : s.count();
   }

   /** The number of all items, through the sub-levels. */
   long sizeLong() throws IOException
   {
      return count(ALL);
   }

   /** Whether the current position exists and holds anything. */
   boolean hasStarted()
   {
      try
      {
         currentNode = node();
         return currentNode != null && currentNode.loadChildCount() > 0;
      }
      catch (IOException e)
      {
         throw new UncheckedIOException(e);
      }
   }

   /** Whether section (or key) k of the current position holds anything. */
   boolean hasGroup(int k) throws IOException
   {
      TreeNode2 n = node();
      return n != null && n.hasLoadedChild(k);
   }

   boolean isLeaf(int k) throws IOException
   {
      return !hasGroup(k);
   }

   /** Whether the current position is an item (has a trailer). */
   boolean isEnd() throws IOException
   {
      TreeNode2 n = node();
      return n != null && n.hasTrailer();
   }

   /** Whether the current position is itself an item of category cat. */
   boolean hasKind(int cat) throws IOException
   {
      TreeNode2 n = node();
      if (n == null || n.loadChildCount() == 0)
         return false;
      return cat >= 56 && cat != ALL ? n.lastIndex > 56 : n.lastIndex > 45;
   }

   boolean hasCategory(int cat) throws IOException
   {
      Scan s = scan(cat);
      return s != null && s.first() != null;
   }

   boolean contains(NameSpec x) throws IOException
   {
      return contains(x, 56);
   }

   boolean contains(NameSpec x, int cat) throws IOException
   {
      return lookup(x, cat) != null;
   }

   /** The item named x in category cat, as the tree holds it, or null. */
   NameSpec lookup(NameSpec x, int cat) throws IOException
   {
      int[] k = keys(x);
      if (k.length == 0)
         return null;
      Scan s = scan(cat);
      if (s == null)
         return null;
      Walk w = walk(s.base, k, 0, k.length);
      int[] rel = w.exact ? s.relative(w) : null;
      if (rel == null)
         return null;
      if (cat < 56)
         for (int i = 0; i < rel.length; ++i)
            if (rel[i] > 45)
               return null;
      if (!s.qualifies(w.node, rel, rel.length))
         return null;
      return s.name(rel);
   }

   /** Whether an item of this one is an item of e. */
   boolean overlaps(Expression e) throws IOException
   {
      Vector v = items(56);
      for (int i = 0; i < v.size(); ++i)
         if (e.contains((NameSpec) v.get(i), 56))
            return true;
      return false;
   }

   /** Whether a name of the level has a sub-level. */
   boolean isOpenEnded() throws IOException
   {
      Scan s = scan(45);
      if (s == null)
         return false;
      for (int[] r = s.first(); r != null; r = s.step(keys(s.name(r)), true))
      {
         TreeNode2 n = s.p;
         for (int i = 0; i < r.length && n != null; ++i)
            n = n.childAt(r[i]);
         if (n != null && n.hasLoadedChild(56))
            return true;
      }
      return false;
   }

   /** Whether the level holds items and none has a sub-level. */
   boolean isPacked() throws IOException
   {
      return hasStarted() && !isOpenEnded();
   }

   /** Whether the level holds one item only. */
   boolean isSimple() throws IOException
   {
      return count(ALL) == 1;
   }

   /** The key the current level was entered by, 0 at the root. */
   int getKindBits()
   {
      int[] p = lv().path;
      return p.length == 0 ? 0 : p[p.length - 1];
   }

   /** The name of the current position from the root. */
   String getName()
   {
      return NameSpec.toText(chain(lv().path, 0, lv().path.length));
   }

   /** The buffer's name and the current position. */
   String getPath()
   {
      String name = getName();
      String base = source.getName();
      if (name.length() == 0)
         return base;
      if (base.length() == 0)
         return name;
      return base + ":" + name;
   }

   boolean isWritable()
   {
      return !source.store.readOnly;
   }

   // -------------------------------------------------------------- writing

   /** Adds x as an item of the current position, without moving. */
   void appendName(NameSpec x) throws IOException
   {
      int[] k = keys(x);
      if (k.length == 0)
         return;
      int[] path = concat(lv().path, k);
      makeItem(path);
      lv().added = path;
   }

   void appendName(String s) throws IOException
   {
      appendName(new NameSpec(s));
   }

   /** Adds x as an item in section k of the current position. */
   void addChild(int k, NameSpec x) throws IOException
   {
      int[] name = keys(x);
      if (name.length == 0)
         return;
      int[] path = concat(concat(lv().path, k), name);
      makeItem(path);
      lv().added = path;
   }

   void addChild(int k, String s) throws IOException
   {
      addChild(k, new NameSpec(s));
   }

   /** Adds x as an item of the root level. */
   void addRoot(NameSpec x) throws IOException
   {
      int[] k = keys(x);
      if (k.length == 0)
         return;
      makeItem(k);
   }

   /** Adds x to the sub-level of the current position; when create is false, only if it exists. */
   void addWith(NameSpec x, boolean create) throws IOException
   {
      if (!create && node() == null)
         return;
      addChild(56, x);
   }

   /** Adds b to the sub-level of item a; when create is false, only if a exists. */
   void mergeWith(NameSpec a, NameSpec b, boolean create) throws IOException
   {
      int[] path = concat(lv().path, keys(a));
      if (!create && resolve(path) == null)
         return;
      int[] k = keys(b);
      if (k.length == 0)
         return;
      makeItem(concat(concat(path, 56), k));
   }

   /** As mergeWith, and adds the items of e below the trailer of b. */
   void joinWith(NameSpec a, NameSpec b, Expression e, boolean create) throws IOException
   {
      mergeWith(a, b, create);
      int[] path = concat(concat(concat(lv().path, keys(a)), 56), keys(b));
      if (resolve(path) == null)
         return;
      Vector v = e.items(56);
      for (int i = 0; i < v.size(); ++i)
         makeItem(concat(concat(path, 57), keys((NameSpec) v.get(i))));
   }

   /** Adds the items of e; when create is false, only to a position that exists. */
   void attachBlock(Expression e, boolean create) throws IOException
   {
      if (!create && !hasStarted())
         return;
      appendAll(e);
   }

   /** Adds every item of e. */
   void appendAll(Expression e) throws IOException
   {
      addFrom(e, 56);
   }

   /** Adds the items of category cat of e. */
   void addFrom(Expression e, int cat) throws IOException
   {
      if (e == null)
         return;
      Vector v = e.items(cat);
      for (int i = 0; i < v.size(); ++i)
         appendName((NameSpec) v.get(i));
   }

   /** Opens section k on the item last added. */
   void addMarker(int k) throws IOException
   {
      int[] path = lv().added;
      if (path == null)
         return;
      TreeNode2 n = resolve(path);
      if (n != null && n.addChildIfAbsent(k))
         changed(n);
   }

   /** Removes every item of the current position. */
   void clear() throws IOException
   {
      TreeNode2 n = node();
      if (n != null && n.clearSubtree())
         ++changeCount;
   }

   /** Removes the item x (its sections), keeping the longer names. */
   void remove(NameSpec x) throws IOException
   {
      int[] k = keys(x);
      if (k.length == 0)
         return;
      TreeNode2 n = resolve(concat(lv().path, k));
      if (n != null)
         dropSections(n);
   }

   /** Removes the sections of the current position: it is no item any more. */
   void detach() throws IOException
   {
      TreeNode2 n = node();
      if (n != null && lv().path.length > 0)
         dropSections(n);
   }

   private void dropSections(TreeNode2 n) throws IOException
   {
      if (n.loadChildCount() == 0 || n.lastIndex <= 45)
         return;
      int[] o = new int[32];
      int c = 0;
      if (n.kind == 1)
         o[c++] = n.firstIndex;
      else
         for (int i = n.firstIndex & 31; i <= (n.lastIndex & 31); ++i)
            if (n.children[i] != null)
               o[c++] = i | n.flagBits;
      for (int i = 0; i < c; ++i)
         if (o[i] > 45)
            n.removeAt(o[i]);
      ++changeCount;
      if (n.loadChildCount() == 0)
         n.topmostLeaf();
   }

   /** Makes the current position an item of category cat. */
   void attach(int cat) throws IOException
   {
      makeItem(lv().path);
   }

   /** Removes section k of the current position, to be written anew. */
   void beginKind(int k) throws IOException
   {
      TreeNode2 n = node();
      if (n != null && n.removeAt(k))
         ++changeCount;
   }

   // ------------------------------------------------------------- results

   private Expression of(Vector v) throws IOException
   {
      Expression r = new Expression();
      for (int i = 0; i < v.size(); ++i)
         r.appendName((NameSpec) v.get(i));
      return r;
   }

   /** A new expression holding the items of the current position. */
   Expression collect() throws IOException
   {
      return of(items(56));
   }

   /** The names of the level, in a new expression. */
   Expression termPart() throws IOException
   {
      return of(items(45));
   }

   /** The names of the level that hold text t. */
   Expression split(NameSpec t) throws IOException
   {
      Vector v = items(45);
      Vector r = new Vector();
      String text = t == null ? "" : t.toString();
      for (int i = 0; i < v.size(); ++i)
         if (v.get(i).toString().indexOf(text) >= 0)
            r.add(v.get(i));
      return of(r);
   }

   /** The names of the level that are names of e. */
   Expression split(Expression e) throws IOException
   {
      return between(e, 45, 45);
   }

   /** The items of category lo that are items of category hi of e. */
   Expression between(Expression e, int lo, int hi) throws IOException
   {
      Vector v = items(lo);
      Vector r = new Vector();
      for (int i = 0; i < v.size(); ++i)
         if (e != null && e.contains((NameSpec) v.get(i), hi))
            r.add(v.get(i));
      return of(r);
   }

   /** The names of the level that have a sub-level. */
   Expression prefixPart() throws IOException
   {
      return parts(false);
   }

   /** The items of the sub-levels of the names of the level. */
   Expression suffixPart() throws IOException
   {
      return parts(true);
   }

   private Expression parts(boolean suffix) throws IOException
   {
      Vector v = items(45);
      Vector r = new Vector();
      int[] base = stack[baseIndex()].path;
      for (int i = 0; i < v.size(); ++i)
      {
         NameSpec x = (NameSpec) v.get(i);
         push(concat(concat(base, keys(x)), 56), false);
         if (hasStarted())
         {
            if (suffix)
               r.addAll(items(56));
            else
               r.add(x);
         }
         popState();
      }
      return of(r);
   }

   // ----------------------------------------------------------- lifecycle

   /** Notes a change not yet committed. */
   void bumpVersion()
   {
      if (source.isChanged())
         ++changeCount;
   }

   /** Notes a change made on the tree by a node operation. */
   void commitQuietly()
   {
      ++changeCount;
   }

   /** Checks a value held for an expression (a key or a count): not negative. */
   static void checkValue(int v)
   {
      if (v < 0)
         throw new IllegalArgumentException(String.valueOf(v));
   }

   /** Drops everything: the tree is emptied and the store let go. */
   boolean dropAll() throws IOException
   {
      reset();
      source.release();
      root().reset();
      ++changeCount;
      return true;
   }

   /** The source is taken up again: the cursor starts at the root. */
   void onOpen() throws IOException
   {
      reset();
      source.release();
   }

   /** Writes the changes to the store, unless it is read-only. */
   void saveSource() throws IOException
   {
      if (isWritable())
         source.commit();
   }

   /** Writes the changes and lets go of the store. */
   void closeSource() throws IOException
   {
      flushOps();
      source.release();
   }

   /** Ends the pending operations: back at the root, the changes written. */
   void flushOps() throws IOException
   {
      reset();
      saveSource();
   }
}
