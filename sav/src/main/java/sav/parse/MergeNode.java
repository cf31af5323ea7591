/*
 * Merges a typed item list into one tree or a pair of trees. Each constructor stores items and
 * reversed and builds the ActionList helper before calling run. processPair and processSingle
 * start a MergePairTask or MergeWalker only for nodes with children. processItems then applies
 * every item to a node's children and records any change in modified.
 */
package sav.parse;

import java.io.IOException;

import sav.outfit.DataList;

/**
 * Merges a list of items into the nodes of a single tree or of a pair of trees.
 */
class MergeNode extends PairProcessor {

	MergeNode(TreeNode2 a, TreeNode2 b, int mode, int size, int count,
		DataList items, boolean reversed) throws IOException {
		super(a, b, mode, size, count);
		this.items = items;
		this.reversed = reversed;
		helper = new ActionList(this, items);
		run();
	}

	MergeNode(TreeNode2 a, int mode, int count, DataList items, boolean reversed)
		throws IOException {
		super(a, mode, count);
		this.items = items;
		this.reversed = reversed;
		helper = new ActionList(this, items);
		run();
	}

	MergeNode(TreeNode2 a, TreeNode2 b, int mode, int size, int count,
		DataList items) throws IOException {
		super(a, b, mode, size, count);
		this.items = items;
		helper = new ActionList(this, items);
		run();
	}

	MergeNode(TreeNode2 a, int mode, int count, DataList items)
		throws IOException {
		super(a, mode, count);
		this.items = items;
		helper = new ActionList(this, items);
		run();
	}

	/**
	 * A null item removes the node's child of its type, using removeChild normally and
	 * removeChildOnly when reversed. A non-null item updates that child, using updateChild
	 * normally and updateAndPrune when reversed. The results are ORed into modified, and
	 * cursor.listener must be an ActionList.
	 */
	void processItems(final NodeCursor cursor, final TreeNode2 sub)
		throws IOException {

		boolean skip = Session.skipCheck;
		Expression item = (Expression) items.getFirst();
		for (boolean once = skip; once || items.hasCurrent(); item = (Expression) items.getNext(), once = false) {
			int kw = items.getType();

			if (item == null) {
				if (reversed == false) {
					modified |= sub.removeChild(kw);
				}
				if (reversed || skip) {
					modified |= sub.removeChildOnly(kw);
				}
			}
			if (item != null || skip) {
				if (reversed == false) {
					modified |= sub.updateChild(kw, item.current, item.currentNode, item.limit, item.flags, item.mode);
					if (skip)
						modified |= sub.updateAndPrune(kw, item.current, item.currentNode, item.limit, item.flags, item.mode);
				} else {
					modified |= sub.updateAndPrune(kw, item.current, item.currentNode, item.limit, item.flags, item.mode);
				}
			}

			// Once the node's kind drops to 0, the remaining items are not applied.
			if (sub.kind == 0)
				break;

			Pool.recycle(cursor.flags, sub, ((ActionList) cursor.listener).actions);
		}
	}

	/**
	 * Handles a pair of nodes.
	 */
	void processPair(TreeNode2 a, TreeNode2 b) throws IOException {
		if (a.loadChildCount() != 0 && b.loadChildCount() != 0)
			new MergePairTask(this, a, b);
	}

	/**
	 * Handles a single node.
	 */
	void processSingle(TreeNode2 current) throws IOException {
		if (current.loadChildCount() != 0)
			new MergeWalker(this, current);
	}

	ActionList helper;
	DataList items;
	boolean reversed, modified;
}
