package sav.parse;

import java.io.IOException;

/**
 * Walks two trees side by side for a PairProcessor: the start hook (evaluate) looks at
 * the two nodes, then every pair of children with the same key is visited (step),
 * which by default hands the pair back to the processor.
 */
abstract class Step
{
   final PairProcessor host;
   // the two trees
   TreeNode2 target, source;
   // the pair of children visited, one from each tree
   TreeNode2 targetChild, sourceChild;
   // the node a step builds its output in
   TreeNode2 base;
   NodeCursor cursor;
   private TreeNode2 first, second;

   Step(PairProcessor host)
   {
      this.host = host;
   }

   void run() throws IOException
   {
      first = target;
      second = source;
      align();
      base = new TreeNode2(target.owner, target.level);
      if (first == null || second == null)
         cursor = new NodeCursor();
      else
         cursor = new NodeCursor(first, second, host.mode);
      if (!evaluate())
         return;
      advanceSelectors();
   }

   // brings the two trees to the same level, as TreeMerger does
   private void align() throws IOException
   {
      if (first.loadChildCount() == 0 || second.loadChildCount() == 0)
      {
         first = second = null;
         return;
      }
      if (first.flagBits < second.flagBits)
         second = second.childAt(first.level);
      else if (first.flagBits > second.flagBits)
         first = first.childAt(second.level);
      if (first == null || second == null || first.loadChildCount() == 0 || second.loadChildCount() == 0)
      {
         first = second = null;
         return;
      }
      if (first.key == 37)
      {
         int firstDepth = first.depth();
         int secondDepth = second.depth();
         if (firstDepth < secondDepth)
            second = second.nextN(secondDepth - firstDepth);
         else if (firstDepth > secondDepth)
            first = first.nextN(firstDepth - secondDepth);
         if (first == null || second == null || first.loadChildCount() == 0 || second.loadChildCount() == 0)
            first = second = null;
      }
   }

   boolean evaluate() throws IOException
   {
      return true;
   }

   void advanceSelectors() throws IOException
   {
      if (first == null || second == null || cursor.start == null)
         return;
      boolean fromFirst = cursor.start == first;
      TreeNode2 other = fromFirst ? second : first;
      while (cursor.hasNext())
      {
         TreeNode2 child = cursor.nextNode();
         TreeNode2 match = other.childAt(child.key);
         if (match == null)
            continue;
         if (fromFirst)
         {
            targetChild = child;
            sourceChild = match;
         }
         else
         {
            targetChild = match;
            sourceChild = child;
         }
         if (!step())
            break;
      }
   }

   boolean step() throws IOException
   {
      host.processPair(targetChild, sourceChild);
      return true;
   }

   // after a visit: drops a child of the first tree that the visit emptied
   void prune() throws IOException
   {
      if (targetChild.kind != 0)
         return;
      if (targetChild.address >= 0)
      {
         targetChild.owner.store.free(targetChild.address);
         targetChild.address = -1;
      }
      if (targetChild.parent != null)
         targetChild.parent.removeAt(targetChild.key);
   }
}
