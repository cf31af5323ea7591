/*
 * Runs one search step for a NodeSearch: the search's listener is handed to the cursor, and the
 * search evaluates the target through that cursor only when the target has a child after the
 * items' common type and the source flags match.
 */
package sav.parse;

import java.io.IOException;

class TestStep extends Step {
   private final NodeSearch context;

   TestStep(NodeSearch context, TreeNode2 target, TreeNode2 source) throws IOException {
      super(context);
      this.context = context;
      this.target = target;
      this.source = source;
      run();
   }

   boolean evaluate() throws IOException {
      cursor.setListener(context.listener);
      if (target.hasChildAfter(context.items.commonType) &&
       source.matchesFlags(context.mode, context.count, context.size)) {
         context.evaluate(cursor, target);
      }
      return true;
   }
}
