/*
 * Collects the non-null root node of each expression when constructed, like BatchRun. When run, it
 * flushes the target first and then each collected node in order.
 */
package sav.parse;

import java.io.IOException;

import sav.outfit.DataList;

class BatchStep extends Action {

	TreeNode2 target;
	
	DataList items;

	private final NodeSearch owner;
	
	BatchStep(NodeSearch owner, DataList d1, TreeNode2 n2) {
		boolean enter = Session.skipCheck;		//with skipCheck set the first pass runs unchecked
		this.owner = owner;
		this.target = n2;
		Expression pp;
		items = new DataList();
		pp=(Expression)d1.getFirst();
		while (enter || d1.hasCurrent()) {
			enter = false;
			if (pp!=null && pp.rootNode!=null) {
				items.add(pp.rootNode);
			}
			pp=(Expression)d1.getNext();
		}
	}

	void run() throws IOException {

		TreeNode2 n2;
		boolean enter = Session.skipCheck;

		// Unlike BatchRun, the target is only flushed: weights are not summed, size is not reset
		// and the target is not marked dirty.
		target.flushIfPossible();
		n2 = (TreeNode2)items.getFirst();
		while (enter || items.hasCurrent()) {
			enter = false;
			n2.flushIfPossible();
			n2 = (TreeNode2)items.getNext();
		}
	}	
}
