package sav.parse;

import java.io.IOException;

class ValueLoader extends TreeWalker
{
   private final ValueRule source2;
   ValueLoader(ValueRule rule, TreeNode2 source) throws IOException
   {
      super(rule);
      source2 = rule;
      this.source = source;
      walk();
   }
   boolean start() throws IOException
   {
      iterator.setListener(source2.listener);
      if (source.hasChildAfter(source2.header.commonType))
         if (source.matchesFlags(source2.flagA,
                                source2.flagD,
                                source2.flagE))
            source2.evaluate(iterator, source);
      return true;
   }
}
