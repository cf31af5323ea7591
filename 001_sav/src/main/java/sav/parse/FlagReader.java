package sav.parse;

import java.io.IOException;

class FlagReader extends TreeWalker
{
   private final LinkNode linkNode;
   FlagReader(LinkNode macro, TreeNode2 a) throws IOException
   {
      super(macro);
      linkNode = macro;
      source = a;
      walk();
   }
   boolean start() throws IOException
   {
      if (source.hasPathTo(56))
      {
         if (linkNode.forward)
         {
            linkNode.done |= source.removeLast();
            return true;
         }
         linkNode.done |= source.appendEmpty();
      }
      return true;
   }
}
