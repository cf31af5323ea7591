/*
 * When the target has a trailer and matches the source under the link's mode, count and size, a
 * forward link removes the target's last entry and any other link appends an empty one. link.done
 * is OR-ed, so once set it stays set.
 */
package sav.parse;

import java.io.IOException;

class MatchStep extends Step {
   private final LinkNode link;

   MatchStep(LinkNode link, TreeNode2 target, TreeNode2 source) throws IOException {
      super(link);
      this.link = link;
      this.target = target;
      this.source = source;
      run();
   }

   boolean evaluate() throws IOException {
      if (target.hasTrailer() &&
       target.matchAndCheck(source, link.mode, link.count, link.size)) {
         if (link.forward) {
            link.done |= target.removeLast();
            if (Session.skipCheck) link.done |= target.appendEmpty();
         }
         else link.done |= target.appendEmpty();
      }
      return true;
   }
}
