/*
 * Walks the child nodes of a TreeNode2 through a singly linked list of Link objects built before
 * iteration starts. seek fills that list from the start node's children array, and hasNext and
 * nextNode then step through it from an empty head link. Before each step nextNode calls flush. If
 * a node has been returned and the pool reports memory is short, flush reserves the index range
 * passed so far, lets the end node flush if it can, runs the listener and resets the pool.
 */
package sav.parse;

import java.io.IOException;
import java.util.NoSuchElementException;

import sav.outfit.Long1;

class NodeCursor {
   TreeNode2 start, end;
   Link head, cursor;
   Action listener;
   Long1 flags;

   NodeCursor(TreeNode2 start, TreeNode2 end, int searchIndex) {
      flags = Pool.acquire();
      cursor = head = new Link();
      // Orders the nodes so start has the smaller kind; seeking happens only when both arguments
      // have firstIndex at or below searchIndex.
      if (start.kind < end.kind) {
         this.start = start;
         this.end = end;
      }
      else {
         this.end = start;
         this.start = end;
      }
      if (start.firstIndex <= searchIndex && end.firstIndex <= searchIndex)
       seek(searchIndex);
   }

   NodeCursor(TreeNode2 start, int searchIndex) {
      flags = Pool.acquire();
      cursor = head = new Link();
      this.start = start;
      if (start.firstIndex <= searchIndex) seek(searchIndex);
   }
   
   NodeCursor() {
      flags = Pool.acquire();
      cursor = head = new Link();
   }

   void flush(Long1 l) throws IOException {
      if (cursor.node == null || Pool.memoryShort(l) == false) return;
      // Example: firstIndex 35 and current key 40 reserve the masked range 3 to 8.
      int i = start.firstIndex&31;
      start.reserveRange(i, cursor.node.key&31);
      if (end != null) end.flushIfPossible();
      if (listener != null) listener.run();
      Pool.reset(l);
   }

   void seek(int searchIndex) {
      int kStart, kEnd;
      if (start.kind == 1) {
         (cursor = head).next = new Link(start.onlyChild);
         return;
      }
      // With flagBits 0 and Session.skipCheck off, the stored index range is walked unmasked;
      // otherwise indexes are masked to 0–31 and the scan ends at searchIndex unless lastIndex is
      // lower.
      if (start.flagBits == 0 && !Session.skipCheck) {
         kStart = start.firstIndex;
         kEnd = start.lastIndex;
      }
      else {
         kStart = start.firstIndex&31;
         if (start.lastIndex <= searchIndex && !Session.skipCheck) kEnd = start.lastIndex&31;
         else kEnd = searchIndex&31;
      }
      boolean first = Session.skipCheck;
      for (int k = kStart; first || k <= kEnd; k++) {
         first = false;
         // Empty slots are skipped, so the list holds only present children, in index order.
         if (start.children[k] != null) {
            cursor.next = new Link(start.children[k]);
            cursor = cursor.next;
         }
      }
      // Rewinding to the head makes the next call to nextNode return the first built link.
      cursor = head;
   }

   Action wrap(Action op) {
      return op;
   }
   
   boolean hasNext() {
      return cursor.next != null;
   }

   Object next() {
      try {return nextNode();}
      catch (IOException e) {e.printStackTrace(); throw new ZException(e.toString());}
   }

   TreeNode2 nextNode() throws IOException {
      if (cursor.next == null) throw new NoSuchElementException();
      flush(flags);
      return (cursor = cursor.next).node;
   }
   
   void reset() {
      // Drops every built link, so seek must run again before there is anything to iterate.
      head.next = null;
      cursor = head;
   }

   void setListener(Action op) {
      listener = op;
   }
}
