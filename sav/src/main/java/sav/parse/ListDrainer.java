/*
 * Filters one node's children through a filter node and builds a fresh output node from what comes
 * back. run makes a cursor, calls start once, visits children until visit says stop or the cursor
 * runs out, and calls finish even when start returns false. Children keyed 56 are processed
 * against the filtered list and other children directly. Each non-null result is stored in output
 * under the child's key.
 */
package sav.parse;

import java.io.IOException;

import sav.outfit.DataList;

class ListDrainer extends TreeWalker
{
   DataList results;
   TreeNode2 output;
   private final FilterNode context4;
   ListDrainer(FilterNode context4, TreeNode2 source) throws IOException
   {
      super(context4);
      this.context4 = context4;
      this.node = source;
      run();
   }
   boolean visit() throws IOException
   {
      if (current.key == 56)
      {
         if (!results.isEmpty() || context4.keepAll)
         {
            // The filter's input is swapped for the filtered list only for this call, and restored
            // afterwards so later children see the original list.
            DataList saved = context4.input;
            context4.input = results;
            context4.processSingle(current);
            context4.input = saved;
         }
      }
      else
      {
         context4.processSingle(current);
      }
      if (context4.result != null)
      {
         output.putChild(current.key, context4.result);
         // Clearing the result keeps one child's result from being stored again under the next
         // child's key.
         context4.result = null;
      }
      return true;
   }
   boolean start() throws IOException
   {
      output = new TreeNode2(context4.buffer, node.level);
      output.dirty = true;
      iter.setListener(new BatchRun(context4, output, context4.input));
      if (node.hasChildAfter(context4.input.commonType))
      {
         results = context4.filterList(iter, node, context4.input);
      }
      else
         results = context4.input;
      if (node.hasChildAfter(45) &&
          results.isEmpty() &&
          node.isMatch(context4.mode,
                         context4.count))
      {
         output.appendEmpty();
         return false;
      }
      return true;
   }
   void finish() throws IOException
   {
      context4.retarget(output);
   }
   void run() throws IOException
   {
      iter = new NodeCursor(node, context4.mode);
      if (start())
      {
         do
         {
            if (!iter.hasNext())
               break;
            current = iter.nextNode();
            if (!visit())
               break;
         }
         while (true);
      }
      finish();
   }
}
