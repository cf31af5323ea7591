/*
 * Holds one node for doWork and gives the cursor the search's listener. It calls search.evaluate
 * on the node only when the node has a child after the items' common type and matches the search's
 * mode, count and size.
 */
package sav.parse;

import java.io.IOException;

class ValueLoader extends TreeWalker
{
   private final NodeSearch search;
   ValueLoader(NodeSearch search, TreeNode2 source) throws IOException
   {
      super(search);
      this.search = search;
      this.node = source;
      doWork();
   }
   boolean start() throws IOException
   {
      iter.setListener(search.listener);
      if (node.hasChildAfter(search.items.commonType))
         if (node.matchesFlags(search.mode,
                                search.count,
                                search.size))
            search.evaluate(iter, node);
      return true;
   }
}
