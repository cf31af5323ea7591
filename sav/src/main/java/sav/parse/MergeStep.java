/*
 * Runs a processing pass over one TreeNode2 tree or a pair of trees, sharing a DataList of records
 * with an ItemCollector; the pass starts inside the constructor through run(). filterList returns
 * the entries of a list that a node does not account for. processPair and processSingle hand only
 * nodes with loaded children on to RepeatStep or ListTask, with the same records.
 */
package sav.parse;

import java.io.IOException;

import sav.outfit.DataList;

class MergeStep extends PairProcessor {
   ItemCollector filter;
   boolean changed;
   DataList records;

   /**
    * records is set before the ItemCollector is built and before run() starts, because the
    * collector receives both this and records.
    */
   MergeStep(TreeNode2 left, TreeNode2 right, int mode, int size, int count, DataList records) throws IOException {
      super(left, right, mode, size, count);
      this.records = records;
      this.filter = new ItemCollector(this, records);
      this.run();
   }

   MergeStep(TreeNode2 root, int mode, int count, DataList records) throws IOException {
      super(root, mode, count);
      this.records = records;
      this.filter = new ItemCollector(this, records);
      this.run();
   }

   /**
    * Keeps a null expression when node has no path to its type. Keeps a non-null one when node
    * lacks a child of that type, or when the expression has started and that child fails matchPath
    * against the expression's current state.
    */
   DataList filterList(NodeCursor cur, TreeNode2 node, DataList list) throws IOException {
      boolean flowFlag = Session.skipCheck;
      DataList result = new DataList();
      Expression expr = (Expression)list.getFirst();
      int guard = flowFlag ? 0 : 1;

      while(true) {
         if (guard != 0) {
            if (!list.hasCurrent()) {
               return result;
            }
            guard = 0;
            continue;
         }

         int type = list.getType();
         check: {
            if (expr == null) {
               if (node.hasPathTo(type)) {
                  break check;
               }
               result.add(type, expr);
               if (!flowFlag) {
                  break check;
               }
            }

            TreeNode2 child = node.childIfPresent(type);
            if (child == null || expr.hasStarted() && !child.matchPath(expr.current, expr.currentNode, expr.limit, 64, expr.flags, expr.mode)) {
               result.add(type, expr);
            }

            // A null expression that node already has a path for skips this recycle step.
            Pool.recycle(cur.flags, node, ((ItemCollector)cur.listener).items);
         }

         expr = (Expression)list.getNext();
         guard = 1;
      }
   }

   void processPair(TreeNode2 first, TreeNode2 second) throws IOException {
      if (first.loadChildCount() != 0 && second.loadChildCount() != 0) {
         new RepeatStep(this, first, second, this.records);
      }
   }

   void processSingle(TreeNode2 node) throws IOException {
      if (node.loadChildCount() != 0) {
         new ListTask(this, node, this.records);
      }
   }
}
