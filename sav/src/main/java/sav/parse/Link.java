package sav.parse;

/**
 * A cell of the singly linked list of child nodes that a NodeCursor walks.
 */
class Link
{
   TreeNode2 node;
   Link next;
   Link()
   {
   }
   Link(TreeNode2 node)
   {
      this.node = node;
   }
}
