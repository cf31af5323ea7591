/*
 * Flushes the target node if possible, then marks it dirty and resets its size to zero.
 */
package sav.parse;

import java.io.IOException;

class ResetAction extends Action {
	private final TreeMerger merger;
	TreeNode2 target;

	ResetAction(TreeMerger merger, TreeNode2 target) {
		this.merger = merger;
		this.target = target;
	}

	void run() throws IOException {
		target.flushIfPossible();
		target.dirty = true;
		target.size = 0;
	}
}
