package sav.parse;

import java.io.IOException;

import sav.outfit.DataList;
import sav.outfit.Long1;

/**
 * Bounds the memory of long walks. A walk takes a token, then at each step asks
 * whether memory runs short; if so the loaded nodes it names are packed and unloaded
 * (TreeNode2.flushIfPossible), to be decoded again from their bytes when needed.
 */
class Pool
{
   // steps between two looks at the memory
   static final int STEPS = 256;
   // share of the maximum memory in use above which nodes are unloaded
   static final double LIMIT = 0.75;

   static Long1 acquire()
   {
      return new Long1(0);
   }

   static boolean memoryShort(Long1 token)
   {
      if (++token.value % STEPS != 0)
         return false;
      Runtime r = Runtime.getRuntime();
      long used = r.totalMemory() - r.freeMemory();
      return used > r.maxMemory() * LIMIT;
   }

   static void reset(Long1 token)
   {
      token.value = 0;
   }

   static void recycle(Long1 token, TreeNode2 first, TreeNode2 second, TreeNode2 third) throws IOException
   {
      if (!memoryShort(token))
         return;
      unload(first);
      unload(second);
      unload(third);
      reset(token);
   }

   static void recycle(Long1 token, TreeNode2 node, DataList items) throws IOException
   {
      if (!memoryShort(token))
         return;
      unload(node);
      if (items != null)
         for (Object o = items.getFirst(); items.hasCurrent(); o = items.getNext())
         {
            if (o instanceof TreeNode2)
               unload((TreeNode2)o);
            else if (o instanceof Expression)
               unload(((Expression)o).rootNode);
         }
      reset(token);
   }

   static void update(Long1 token, Expression... expressions) throws IOException
   {
      if (!memoryShort(token))
         return;
      for (int i = 0; i < expressions.length; i++)
         if (expressions[i] != null)
            unload(expressions[i].rootNode);
      reset(token);
   }

   private static void unload(TreeNode2 node) throws IOException
   {
      if (node != null && node.owner != null)
         node.flushIfPossible();
   }
}
