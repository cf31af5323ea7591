package sav.parse;

import java.io.IOException;

/**
 * Lets its plan process the items on a matching node.
 */
class UpdateTask extends TreeWalker {

	UpdateTask(NodeLister host, TreeNode2 node) throws IOException {
		super(host);
		this.host = host;
		this.node = node;
		doWork();
	}

	boolean start() throws IOException {

		iter.setListener(host.filter);

		if (node.hasChildAfter(host.items.commonType)) {
			if (node.isMatch(host.mode, host.count))
				host.processItems(iter, node);
		}
		return true;
	}

	private final NodeLister host;
}
