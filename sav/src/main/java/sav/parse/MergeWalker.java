/*
 * Walks the children of one tree node for a merge. Matching items are processed first, then each
 * child is handed to the merge. Children of kind 0 have their storage block freed and are removed
 * from the walked node.
 */
package sav.parse;

import java.io.IOException;

class MergeWalker extends TreeWalker {
    MergeWalker(MergeNode merge, TreeNode2 root) throws IOException {
        super(merge);
        this.merge = merge;
        node = root;
        doWork();
    }

    boolean visit() throws IOException {
        merge.processSingle(current);
        if (current.kind == 0) {
            // An address of -1 marks a node with no storage block, so resetting it keeps the block
            // from being freed twice.
            if (current.address >= 0) {
                current.owner.store.free(current.address);
                current.address = -1;
            }
            node.removeAt(current.key);
        }
        return true;
    }

    boolean start() throws IOException {
        iter.setListener(merge.helper);
        if (node.hasChildAfter(merge.items.commonType) && node.isMatch(merge.mode, merge.count))
            merge.processItems(iter, node);
        return true;
    }

    private final MergeNode merge;
}
