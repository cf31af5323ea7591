/*
 * Walks a node's children for a pair walker. Before the walk, if the node matches the walker's
 * mode and count, its last entry is removed. Each child is then passed to processSingle, and
 * kind-0 children are freed from storage and removed.
 */
package sav.parse;

import java.io.IOException;

class ReleaseWalker extends TreeWalker {
    ReleaseWalker(PairWalker walker, TreeNode2 root) throws IOException {
        super(walker);
        this.walker = walker;
        node = root;
        doWork();
    }

    boolean visit() throws IOException {
        walker.processSingle(current);
        if (current.kind == 0) {
            if (current.address >= 0) {
                current.owner.store.free(current.address);
                current.address = -1;
            }
            node.removeAt(current.key);
        }
        return true;
    }

    boolean start() throws IOException {
        if (node.isMatch(walker.mode, walker.count))
            walker.done |= node.removeLast();
        return true;
    }

    private final PairWalker walker;
}
