/*
 * Walks nodes for a MergeStep host, narrowing rows through host.filterList at each node that
 * matches the host's mode and count. start sets host.changed when rows empties, and both start and
 * visit return false once it is set.
 */
package sav.parse;

import java.io.IOException;

import sav.outfit.DataList;

class ListTask extends TreeWalker {

	ListTask(MergeStep host, TreeNode2 source, DataList items) throws IOException {
		super(host);
		this.host = host;
		this.node = source;
		this.rows = items;
		doWork();
	}

	boolean visit()
		throws IOException {
		host.processSingle(current);
		return host.changed == false;
	}

	boolean start() throws IOException {
		iter.setListener(host.filter);
		if (node.hasChildAfter(rows.commonType)) {
			if (node.isMatch(host.mode, host.count)) {

				rows = host.filterList(iter, node, rows);
				if (rows.isEmpty())
					host.changed = true;
			}
		}
		return host.changed == false;
	}

	DataList rows;
	private final MergeStep host;
}
