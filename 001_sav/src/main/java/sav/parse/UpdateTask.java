package sav.parse;

import java.io.IOException;

/**
 * Lets its plan process the items on a matching node.
 */
class UpdateTask extends TreeWalker {

	UpdateTask(NodePlan host, TreeNode2 node) throws IOException {
		super(host);
		this.host = host;
		this.node = node;
		init();
	}

	boolean start() throws IOException {

		iterator.seek(host.filter);

		if (node.hasChildAfter(host.items.commonType)) {
			if (node.isMatch(host.mode, host.limit))
				host.processItems(iterator, node);
		}
		return true;
	}

	private final NodePlan host;
}
