/*
 * Gathers tree nodes from two lists into one list when built, then flushes each gathered node on
 * run. Roots of non-null expressions with a root come first, followed by the second list's
 * non-null nodes.
 */
package sav.parse;

import java.io.IOException;

import sav.outfit.DataList;

class DualItemCollector extends Action {
    DualItemCollector(NodeLister plan, DataList cmds, DataList cols) {
        this.plan = plan;
        items = new sav.outfit.DataList();
        // The loop stops on hasCurrent rather than on a null element, so a null entry is skipped
        // and later entries are still collected.
        for (Expression cmd = (Expression) cmds.getFirst(); cmds.hasCurrent(); cmd = (Expression) cmds.getNext())
            if (cmd != null && cmd.rootNode != null)
                items.add(cmd.rootNode);

        for (TreeNode2 item = (TreeNode2) cols.getFirst(); cols.hasCurrent(); item = (TreeNode2) cols.getNext())
            if (item != null)
                items.add(item);

    }

    void run() throws IOException {
        for (TreeNode2 item = (TreeNode2) items.getFirst(); items.hasCurrent(); item = (TreeNode2) items.getNext())
            item.flushIfPossible();

    }

    sav.outfit.DataList items;
    private final NodeLister plan;
}
