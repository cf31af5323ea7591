/*
 * Holds one node for doWork. When the node has a path to key 56, start removes its last item if
 * the link is forward and otherwise appends an empty one, OR-ing the result into the link's done
 * flag.
 */
package sav.parse;

import java.io.IOException;

class FlagReader extends TreeWalker
{
   private final LinkNode linkNode;
   FlagReader(LinkNode macro, TreeNode2 a) throws IOException
   {
      super(macro);
      linkNode = macro;
      node = a;
      doWork();
   }
   boolean start() throws IOException
   {
      if (node.hasPathTo(56))
      {
         if (linkNode.forward)
         {
            linkNode.done |= node.removeLast();
            return true;
         }
         linkNode.done |= node.appendEmpty();
      }
      return true;
   }
}
