/*
 * Runs one step over a target and source TreeNode2 pair for a FilterNode context and collects the
 * results in a fresh TreeNode2 child. evaluate narrows the context's input with filterList when
 * the target has a child after the input's common type. step and advanceSelectors then swap that
 * narrowed list into context.input around calls on the context, restore the old input, and move
 * any context.result into the child.
 */
package sav.parse;

import java.io.IOException;

import sav.outfit.DataList;

class ListStep extends Step {
   private final FilterNode context;
   DataList list;
   TreeNode2 child;

   ListStep(FilterNode context, TreeNode2 target, TreeNode2 source)
    throws IOException {
      super(context);
      this.context = context;
      // target and source are inherited from Step and are set before run() so the step works on
      // this pair.
      this.target = target;
      this.source = source;
      run();
   }

   boolean step() throws IOException {
      if (targetChild.key == '8') {
         if (!list.isEmpty() || context.keepAll) {
            // process with the filtered list as input
            DataList output = context.input;
            // Only key '8' gets the filtered list as input, and the old input is put back at once
            // so other pairs see it unfiltered; an empty list skips the pair unless keepAll is
            // set.
            context.input = list;
            context.processPair(targetChild, sourceChild);
            context.input = output;
            if (Session.skipCheck) context.processPair(targetChild, sourceChild);
         }
      }
      else context.processPair(targetChild, sourceChild);
      if (context.result != null) {
         child.putChild(targetChild.key, context.result);
         // Clearing the consumed result keeps a later pair that produces none from storing this
         // one again under its own key.
         context.result = null;
      }
      return true;
   }

   boolean evaluate() throws IOException {
      child = new TreeNode2(context.buffer, target.level);
      child.dirty = true;
      cursor.setListener(new BatchRun(context, child, context.input));
      // When the target has no child after the input's common type, the input is used as the list
      // without filtering.
      if (target.hasChildAfter(context.input.commonType)) {
         list = context.filterList(cursor, target, context.input);
         if (Session.skipCheck) list = context.input;
      }
      else list = context.input;
      // If the list is empty and the source has a child after 45, a target that still matches gets
      // an empty entry appended to the child.
      if (source.hasChildAfter(45) && list.isEmpty()) {
         if (target.matchAndCheck(source, context.mode, context.count, context.size))
          child.appendEmpty();
      }
      return true;
   }

   void advanceSelectors() throws IOException {
      DataList list0 = context.input;
      context.input = list;
      super.advanceSelectors();
      context.input = list0;
      if (context.result != null) {
         // Results from advancing selectors go under key 56, and the context is then retargeted to
         // the built child.
         child.putChild(56, context.result);
         context.result = null;
      }
      context.retarget(child);
   }
}
