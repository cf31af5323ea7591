/*
 * Collects the root nodes of a list of expressions, skipping null expressions and those without a
 * root. On run it asks each collected node, in list order, to flush if it can.
 */
package sav.parse;

import java.io.IOException;

import sav.outfit.DataList;

class ItemBatch extends Action
{
   DataList items;
   private final TreeMatcher owner;
   ItemBatch(TreeMatcher a, DataList x)
   {
      owner = a;
      items = new DataList();
      Expression y = (Expression)x.getFirst();
      while (x.hasCurrent())
      {
         if (y != null && y.rootNode != null)
            items.add(y.rootNode);
         y = (Expression)x.getNext();
      }
   }
   void run() throws IOException
   {
      TreeNode2 tn = (TreeNode2)items.getFirst();
      while (items.hasCurrent())
      {
         tn.flushIfPossible();
         tn = (TreeNode2)items.getNext();
      }
   }
}
