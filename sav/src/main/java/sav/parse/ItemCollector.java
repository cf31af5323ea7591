/*
 * Gathers the root nodes of an expression list when built, and flushes each of them on run.
 */
package sav.parse;

import java.io.IOException;

import sav.outfit.DataList;

class ItemCollector extends Action {
    ItemCollector(MergeStep step, DataList cmds) {
        this.step = step;
        items = new sav.outfit.DataList();
        // Null expressions and expressions without a root are skipped. Iteration continues past
        // them because it ends on hasCurrent.
        for (Expression cmd = (Expression) cmds.getFirst(); cmds.hasCurrent(); cmd = (Expression) cmds.getNext())
            if (cmd != null && cmd.rootNode != null)
                items.add(cmd.rootNode);

    }

    void run() throws IOException {
        for (TreeNode2 item = (TreeNode2) items.getFirst(); items.hasCurrent(); item = (TreeNode2) items.getNext())
            item.flushIfPossible();

    }

    sav.outfit.DataList items;
    private final MergeStep step;
}
