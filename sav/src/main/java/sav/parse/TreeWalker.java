package sav.parse;

import java.io.IOException;

abstract class TreeWalker {
    TreeWalker(PairProcessor pairlistener) {
        pl = pairlistener;
    }

    boolean start() throws IOException {
        return true;
    }

    boolean visit() throws IOException {
        pl.processSingle(current);
        return true;
    }

    void finish() throws IOException {
    }

    void doWork() throws IOException {
        iter = new NodeCursor(node, pl.mode);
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
    private final PairProcessor pl;
}
