/*
 * Holds one value as a doubly linked slot, bound for its lifetime to one DataList and carrying a
 * Chain.
 */
package sav.outfit;

/**
 * a single slot for a content
 */
class Slot {
  Slot previous;
  Slot next;
  Object value;
  private final DataList items;
  Chain chain;

  Slot(DataList itemsToSet,Chain chainToSet,Object value) {
    items = itemsToSet;
    this.value = value;
    chain = chainToSet;
  }

  /**
   * Unlike the other constructor, builds a new Chain from depth rather than taking a supplied one.
   */
  Slot(DataList items,int depth,Object value) {
    this.items = items;
    this.value = value;
    this.chain = new Chain(depth);
  }
}
