/*
 * Collects the root nodes of the given expressions, and when run asks each collected node to flush
 * if it can.
 */
package sav.parse;

import java.io.IOException;

import sav.outfit.DataList;

class ActionList extends Action {
	private final MergeNode node;
	DataList actions;

	ActionList(MergeNode node, DataList actions) {
		this.node = node;
		this.actions = new DataList();
		// The loop walks the parameter list, not the field. Null expressions and expressions
		// without a root node are skipped, so the field holds only non-null nodes.
		for(Expression expression = (Expression)actions.getFirst(); actions.hasCurrent(); expression = (Expression)actions.getNext()) {
			if((expression != null) && (expression.rootNode != null)) {
				this.actions.add(expression.rootNode);
			}
		}

	}

	void run() throws IOException {
		for(TreeNode2 n = (TreeNode2)actions.getFirst(); actions.hasCurrent(); n = (TreeNode2)actions.getNext())
			n.flushIfPossible();

	}
}
