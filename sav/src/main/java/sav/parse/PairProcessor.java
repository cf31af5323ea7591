/*
 * Base class for jobs over one source node or over a source/target pair. run hands the source
 * alone to processSingle when there is no target or the target is the source. Otherwise it calls
 * processPair, but only if the two nodes are compatible.
 */
package sav.parse;

import java.io.IOException;

abstract class PairProcessor
{
   int mode;
   TreeNode2 source;
   TreeNode2 target;
   int count;
   /**
    * The three-argument constructor leaves size at 64.
    */
   int size = 64;
   PairProcessor(TreeNode2 source, TreeNode2 target, int mode, int size, int count)
   {
      this.source = source;
      this.target = target;
      this.mode = mode;
      this.size = size;
      this.count = count;
   }
   PairProcessor(TreeNode2 source, int mode, int count)
   {
      this.source = source;
      this.mode = mode;
      this.count = count;
   }
   abstract void processPair(TreeNode2 src, TreeNode2 dst) throws IOException;
   abstract void processSingle(TreeNode2 src) throws IOException;
   void run() throws IOException
   {
      if (target == null || target == source)
      {
         processSingle(source);
         return;
      }
      if (source.isCompatible(target))
         processPair(source, target);
   }
}
