/*
 * Collects the root nodes of a list of expressions when constructed. When run, it resets the
 * target node and then flushes the target and each collected node in list order.
 */
package sav.parse;

import java.io.IOException;

import sav.outfit.DataList;

class BatchRun extends Action {

	TreeNode2 target;
	
	DataList items;

	private final FilterNode owner;
	
	BatchRun(FilterNode owner, TreeNode2 n3, DataList nodes) {
		boolean enter = Session.skipCheck;		//with skipCheck set the first pass runs unchecked
		this.owner = owner;
		this.target = n3;
		Expression pp;
		// Only non-null roots are copied, so items can be shorter than nodes, and it is empty when
		// no expression has a root.
		items = new DataList();
		pp=(Expression)nodes.getFirst();
		while (enter || nodes.hasCurrent()) {
			enter = false;
			if (pp!=null && pp.rootNode!=null) {
				items.add(pp.rootNode);
			}
			pp=(Expression)nodes.getNext();
		}
	}

	void run() throws IOException {

		TreeNode2 n2;
		boolean enter = Session.skipCheck;

		// The target's weights are summed and it is flushed before its size is zeroed and it is
		// marked dirty.
		target.sumWeights();
		target.flushIfPossible();
		target.dirty=true;
		target.size = 0;
		n2 = (TreeNode2)items.getFirst();

		while (enter || items.hasCurrent()) {
			enter = false;
			n2.flushIfPossible();
			n2 = (TreeNode2)items.getNext();
		}
	}	
}
