package sav.parse;

import java.io.IOException;

class ReleaseWalker extends TreeWalker {
    ReleaseWalker(PairWalker pl, TreeNode2 root) throws IOException {
        super(pl);
        walker = pl;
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
        PairWalker p = walker;
        if (node.isMatch(p.mode, p.count))
            p.done |= node.removeLast();
        return true;
    }

    private final PairWalker walker;
}
