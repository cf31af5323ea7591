package sav.parse;

import java.io.IOException;

/**
 * The Step of a PairWalker: removes the entries of the first tree that the second selects.
 */
class PairJob extends Step
{
   private final PairWalker walker;

   PairJob(PairWalker walker, TreeNode2 a, TreeNode2 b) throws IOException
   {
      super(walker);
      this.walker = walker;
      target = a;
      source = b;
      run();
   }

   boolean evaluate() throws IOException
   {
      if (target.hasTrailer() && target.matchAndCheck(source, walker.mode, walker.count, walker.size))
         walker.done |= target.removeLast();
      return true;
   }

   boolean step() throws IOException
   {
      walker.processPair(targetChild, sourceChild);
      prune();
      return true;
   }
}
