package sav.parse;

import java.io.IOException;

import sav.outfit.DataList;

/**
 * Gathers into one new tree (in a Buffer of its own) what the selected entries of a tree
 * hold under the keys of a list of items; an item with an expression takes only the values
 * that match it.
 */
class NodeSearch extends PairProcessor
{
   DataList items;
   Action listener;
   TreeNode2 result;

   NodeSearch(TreeNode2 a, TreeNode2 b, int mode, int size, int count, DataList items) throws IOException
   {
      super(a, b, mode, size, count);
      prepare(items);
      run();
      result.sumWeights();
   }

   NodeSearch(TreeNode2 a, int mode, int count, DataList items) throws IOException
   {
      super(a, mode, count);
      prepare(items);
      run();
      result.sumWeights();
   }

   private void prepare(DataList items)
   {
      this.items = items;
      result = new Buffer().node;
      result.dirty = true;
      listener = new BatchStep(this, items, result);
   }

   // takes the values of one entry into the result
   void evaluate(NodeCursor cursor, TreeNode2 node) throws IOException
   {
      for (Expression item = (Expression)items.getFirst(); items.hasCurrent(); item = (Expression)items.getNext())
      {
         TreeNode2 child = node.childIfPresent(items.getType());
         if (child != null && (item == null || !item.hasStarted()
               || child.matchPath(item.current, item.currentNode, item.limit, 64, item.flags, item.mode)))
            result.compareFrom(child, 63, 64, -1);
      }
   }

   void processPair(TreeNode2 a, TreeNode2 b) throws IOException
   {
      if (a.loadChildCount() != 0 && b.loadChildCount() != 0)
         new TestStep(this, a, b);
   }

   void processSingle(TreeNode2 node) throws IOException
   {
      if (node.loadChildCount() != 0)
         new ValueLoader(this, node);
   }
}
