/*
 * Does its work in the constructor through run. A pair with children on both sides starts a
 * PairJob, and a single node with children starts a ReleaseWalker. A node whose loaded child count
 * is zero is skipped.
 */
package sav.parse;

import java.io.IOException;

class PairWalker extends PairProcessor
{
   boolean done;
   PairWalker(TreeNode2 a, TreeNode2 b,
              int mode, int size, int count) throws IOException
   {
      super(a, b, mode, size, count);
      run();
   }
   PairWalker(TreeNode2 a, int mode, int count) throws IOException
   {
      super(a, mode, count);
      run();
   }
   void processPair(TreeNode2 a, TreeNode2 b) throws IOException
   {
      if ((a.loadChildCount() == 0) || (b.loadChildCount() == 0))
         return;
      new PairJob(this, a, b);
   }
   void processSingle(TreeNode2 a) throws IOException
   {
      if ((a.loadChildCount() == 0))
         return;
      new ReleaseWalker(this, a);
   }
}
