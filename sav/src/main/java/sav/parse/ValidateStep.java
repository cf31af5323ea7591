/*
 * Runs a processing pass over one TreeNode2 tree or a pair of trees, sharing records with a
 * NodeCollector, and starts it inside the constructor through run(). applyList writes each started
 * expression's path into a node. processPair and processSingle hand only nodes with loaded
 * children to OnceStep or ScanTask.
 */
package sav.parse;

import java.io.IOException;

import sav.outfit.DataList;

class ValidateStep extends PairProcessor {
   NodeCollector validator;
   boolean changed;
   DataList records;

   ValidateStep(TreeNode2 source, TreeNode2 target, int mode, int size, int count, DataList records) throws IOException {
      super(source, target, mode, size, count);
      this.records = records;
      this.validator = new NodeCollector(this, records);
      this.run();
   }

   ValidateStep(TreeNode2 node, int mode, int count, DataList records) throws IOException {
      super(node, mode, count);
      this.records = records;
      this.validator = new NodeCollector(this, records);
      this.run();
   }

   /**
    * Goes through records in order and skips expressions that have not started. For each started
    * one, it sets a child path for the current entry's type from the expression's state. The
    * results are ORed into changed, so a single true keeps it true.
    */
   void applyList(NodeCursor cur, TreeNode2 node) throws IOException {
      boolean flowFlag = Session.skipCheck;
      Expression expr = (Expression)this.records.getFirst();
      int guard = flowFlag ? 0 : 1;

      while(true) {
         if (guard != 0) {
            if (!this.records.hasCurrent()) {
               return;
            }
            guard = 0;
            continue;
         }

         if (expr.hasStarted()) {
            int type = this.records.getType();
            this.changed |= node.setChildPath(type, expr.current, expr.currentNode, expr.limit, expr.flags, expr.mode);
            Pool.recycle(cur.flags, node, ((NodeCollector)cur.listener).items);
         }

         expr = (Expression)this.records.getNext();
         guard = 1;
      }
   }

   void processPair(TreeNode2 first, TreeNode2 second) throws IOException {
      if (first.loadChildCount() != 0 && second.loadChildCount() != 0) {
         new OnceStep(this, first, second);
      }
   }

   void processSingle(TreeNode2 node) throws IOException {
      if (node.loadChildCount() != 0) {
         new ScanTask(this, node);
      }
   }
}
