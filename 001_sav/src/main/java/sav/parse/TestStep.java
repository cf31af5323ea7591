package sav.parse;

import java.io.IOException;

class TestStep extends Step {
   private final TestContext context;

   TestStep(TestContext context, TreeNode2 target, TreeNode2 source) throws IOException {
      super(context);
      this.context = context;
      this.target = target;
      this.source = source;
      run();
   }

   boolean evaluate() throws IOException {
      cursor.setListener(context.done);
      if (target.hasChildAfter(context.buffer.commonType) &&
       source.matchesFlags(context.low, context.high, context.mask)) {
         context.process(cursor, target);
      }
      return true;
   }
}
