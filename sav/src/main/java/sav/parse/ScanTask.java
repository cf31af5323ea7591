package sav.parse;

import java.io.IOException;

/**
 * Walks one tree for a ValidateStep, applying its records to every entry it selects.
 */
class ScanTask extends TreeWalker
{
   private final ValidateStep step;

   ScanTask(ValidateStep step, TreeNode2 node) throws IOException
   {
      super(step);
      this.step = step;
      this.node = node;
      doWork();
   }

   boolean start() throws IOException
   {
      iter.setListener(step.validator);
      if (node.hasChildAfter(step.records.commonType) && node.isMatch(step.mode, step.count))
         step.applyList(iter, node);
      return true;
   }
}
