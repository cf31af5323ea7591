package sav.parse;

import java.io.IOException;

class ValueLoader extends TreeWalker
{
   private final NodeSearch source2;
   ValueLoader(NodeSearch rule, TreeNode2 source) throws IOException
   {
      super(rule);
      source2 = rule;
      this.node = source;
      doWork();
   }
   boolean start() throws IOException
   {
      iter.setListener(source2.listener);
      if (node.hasChildAfter(source2.header.commonType))
         if (node.matchesFlags(source2.mode,
                                source2.count,
                                source2.size))
            source2.evaluate(iter, node);
      return true;
   }
}
