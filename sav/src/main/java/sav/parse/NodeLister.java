package sav.parse;

import java.io.IOException;

import sav.outfit.DataList;

/**
 * Lists, for every item of a list, what the selected entries of a tree hold under the
 * item's key: one tree per item, each in a Buffer of its own (null when nothing was found).
 * An item with an expression takes only the values that match it.
 */
class NodeLister extends PairProcessor
{
   DataList items;
   DataList outputs;
   DataList result;
   DualItemCollector filter;

   NodeLister(TreeNode2 a, TreeNode2 b, int mode, int size, int count, DataList items) throws IOException
   {
      super(a, b, mode, size, count);
      prepare(items);
      run();
      finish();
   }

   NodeLister(TreeNode2 a, int mode, int count, DataList items) throws IOException
   {
      super(a, mode, count);
      prepare(items);
      run();
      finish();
   }

   private void prepare(DataList items)
   {
      this.items = items;
      outputs = new DataList();
      for (items.getFirst(); items.hasCurrent(); items.getNext())
      {
         TreeNode2 root = new Buffer().node;
         root.dirty = true;
         outputs.add(items.getTypes(), root);
      }
      filter = new DualItemCollector(this, items, outputs);
   }

   private void finish() throws IOException
   {
      result = new DataList();
      for (TreeNode2 root = (TreeNode2)outputs.getFirst(); outputs.hasCurrent(); root = (TreeNode2)outputs.getNext())
      {
         if (root.kind == 0)
            root = null;
         else
            root.sumWeights();
         result.add(outputs.getTypes(), root);
      }
   }

   // takes the values of one entry into the outputs
   void processItems(NodeCursor cursor, TreeNode2 node) throws IOException
   {
      Expression item = (Expression)items.getFirst();
      TreeNode2 root = (TreeNode2)outputs.getFirst();
      while (items.hasCurrent())
      {
         int type = items.getType();
         TreeNode2 child = node.childIfPresent(type);
         if (child != null && (item == null || !item.hasStarted()
               || child.matchPath(item.current, item.currentNode, item.limit, 64, item.flags, item.mode)))
            root.compareFrom(child, 63, 64, -1);
         if (cursor != null)
            Pool.recycle(cursor.flags, node, filter.items);
         item = (Expression)items.getNext();
         root = (TreeNode2)outputs.getNext();
      }
   }

   // the same for an entry met while walking two trees
   void process(TreeNode2 base, TreeNode2 node) throws IOException
   {
      processItems(null, node);
   }

   void processPair(TreeNode2 a, TreeNode2 b) throws IOException
   {
      if (a.loadChildCount() != 0 && b.loadChildCount() != 0)
         new CommitStep(this, a, b);
   }

   void processSingle(TreeNode2 node) throws IOException
   {
      if (node.loadChildCount() != 0)
         new UpdateTask(this, node);
   }
}
