package sav.parse;

import java.io.IOException;

class MergeWalker extends TreeWalker {
    MergeWalker(MergeNode pl, TreeNode2 root) throws IOException {
        super(pl);
        merge = pl;
        node = root;
        doWork();
    }

    boolean visit() throws IOException {
        merge.processSingle(current);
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
        MergeNode p = merge;
        iter.setListener(p.helper);
        if (node.hasChildAfter(p.items.commonType) && node.isMatch(p.mode, p.count))
            p.processItems(iter, node);
        return true;
    }

    private final MergeNode merge;
}
