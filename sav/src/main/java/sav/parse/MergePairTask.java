package sav.parse;

import java.io.IOException;

/**
 * The Step of a MergeNode: applies the items to the entries of the first tree that the second selects.
 */
class MergePairTask extends Step
{
   private final MergeNode merge;

   MergePairTask(MergeNode merge, TreeNode2 a, TreeNode2 b) throws IOException
   {
      super(merge);
      this.merge = merge;
      target = a;
      source = b;
      run();
   }

   boolean evaluate() throws IOException
   {
      cursor.setListener(merge.helper);
      if (target.hasChildAfter(merge.items.commonType) && target.matchAndCheck(source, merge.mode, merge.count, merge.size))
         merge.processItems(cursor, target);
      return true;
   }

   boolean step() throws IOException
   {
      merge.processPair(targetChild, sourceChild);
      prune();
      return true;
   }
}
