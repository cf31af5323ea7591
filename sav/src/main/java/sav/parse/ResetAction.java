package sav.parse;

import java.io.IOException;

class ResetAction extends Action {
	private final TreeMerger merger;
	TreeNode2 target;

	ResetAction(TreeMerger node, TreeNode2 called) {
		merger = node;
		target = called;
	}

	void run() throws IOException {
		target.flushIfPossible();
		target.dirty = true;
		target.size = 0;
	}
}
