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
      this.source = source;
      run();
   }
   boolean visit() throws IOException
   {
      if (current.key == 56)
      {
         if (!results.isEmpty() || context4.keepAll)
         {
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
      if (context4.target2 != null)
      {
         output.attachChild(current.key, context4.target2);
         context4.target2 = null;
      }
      return true;
   }
   boolean start() throws IOException
   {
      output = new TreeNode2(context4.buffer, source.level);
      output.dirty = true;
      iterator.setListener(new BatchRun(context4, output, context4.input));
      if (source.hasChildAfter(context4.input.commonType))
      {
         results = context4.filterList(iterator, source, context4.input);
      }
      else
         results = context4.input;
      if (source.hasChildAfter(45) &&
          results.isEmpty() &&
          source.isMatch(context4.filter,
                         context4.matchValue))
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
      iterator = new NodeCursor(source, context4.filter);
      if (start())
      {
         do
         {
            if (!iterator.hasNext())
               break;
            current = iterator.nextNode();
            if (!visit())
               break;
         }
         while (true);
      }
      finish();
   }
}
