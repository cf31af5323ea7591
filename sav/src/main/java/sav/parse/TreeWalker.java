/*
 * Runs a single pass over a node's children. doWork builds a NodeCursor over node in the host's
 * mode, calls start, hands each child to visit as current, then calls finish. Subclasses must set
 * node before calling doWork.
 */
package sav.parse;

import java.io.IOException;

abstract class TreeWalker {
    TreeWalker(PairProcessor host) {
        this.host = host;
    }

    boolean start() throws IOException {
        return true;
    }

    boolean visit() throws IOException {
        host.processSingle(current);
        return true;
    }

    void finish() throws IOException {
    }

    void doWork() throws IOException {
        iter = new NodeCursor(node, host.mode);
        // A false start skips both the walk and finish. A false visit ends the walk early, but
        // finish still runs.
        if (!start()) return;
        while (iter.hasNext()) {
            current = iter.nextNode();
            if (!visit()) break;
        }

        finish();
    }

    NodeCursor iter;
    TreeNode2 node;
    TreeNode2 current;
    private final PairProcessor host;
}
