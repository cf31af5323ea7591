/*
 * Filters a list of typed items against tree nodes. Each constructor stores the input list, and
 * keepAll where given, before calling run. processPair and processSingle start a ListStep or
 * ListDrainer only for nodes with a nonzero child count. filterList keeps the items a node fails
 * to match, and retarget picks the node stored in result.
 */
package sav.parse;

import java.io.IOException;

import sav.outfit.DataList;

/**
 * Filters a list of items against the nodes of a tree.
 *
 * @see			sav.parse.TreeNode2
 */
class FilterNode extends PairProcessor {

	FilterNode(TreeNode2 clip, TreeNode2 select, int mode, int size, int count, DataList items)
		throws IOException {
		super(clip, select, mode, size, count);
		this.input = items;
		run();
	}

	FilterNode(TreeNode2 clip, int mode, int count, DataList items)
		throws IOException {
		super(clip, mode, count);
		this.input = items;
		run();
	}

	FilterNode(TreeNode2 clip, TreeNode2 select, int mode, int size, int count, DataList items, boolean keepAll)
		throws IOException {
		super(clip, select, mode, size, count);
		this.input = items;
		this.keepAll = keepAll;
		run();
	}

	FilterNode(TreeNode2 clip, int mode, int count, DataList items, boolean keepAll)
		throws IOException {
		super(clip, mode, count);
		this.input = items;
		this.keepAll = keepAll;
		run();
	}

	/**
	 * Kind 0 leaves result unchanged. A kind 1 node whose level equals its firstIndex is replaced
	 * by its only child, detached from its parent, and weights are then summed only under
	 * Session.skipCheck.
	 */
	void retarget(TreeNode2 node) throws IOException {
		if (node.kind == 0)
			return;
		// use branch if it is a single sub tree
		if (node.kind == 1 && node.level == node.firstIndex) {
			node = node.onlyChild;
			node.parent = null;
			if (Session.skipCheck) {
				node.sumWeights();
				node.dirty = true;
			}
		} else {
			node.sumWeights();
			node.dirty = true;
		}
		result = node;
	}

	/**
	 * Returns input itself when it is empty. A null item is kept only when the node has no path to
	 * its type. A started item is kept when the child of its type fails to match its path, while
	 * an unstarted item is dropped whenever such a child exists. cursor.listener must be a
	 * BatchRun.
	 */
	DataList filterList(NodeCursor cursor, TreeNode2 node, DataList input) throws IOException {
		boolean skip = Session.skipCheck;
		if (input.isEmpty())
			return input;
		DataList enqueued = new DataList();
		Expression item = (Expression) input.getFirst();
		for (boolean once = skip; once || input.hasCurrent(); item = (Expression) input.getNext(), once = false) {
			int searchType = input.getType();
			if (item == null) {
				if (node.hasPathTo(searchType))
					continue;
				enqueued.add(searchType, item);
				if (skip == false)
					continue;
			}
			// keep the item when the node has no child matching it
			TreeNode2 sub = node.childIfPresent(searchType);
			if (sub == null
					|| item.hasStarted()
						&& sub.matchPath(
							item.current,
							item.currentNode,
							item.limit,
							64,
							item.flags,
							item.mode) == false) {
				enqueued.add(searchType, item);
			}
			Pool.recycle(cursor.flags, node, ((BatchRun) cursor.listener).items);
		}
		return enqueued;
	}

	void processPair(TreeNode2 a, TreeNode2 b) throws IOException {
		if (a.loadChildCount() != 0 && b.loadChildCount() != 0)
			new ListStep(this, a, b);
	}

	void processSingle(TreeNode2 node) throws IOException {
		if (node.loadChildCount() != 0)
			new ListDrainer(this, node);
	}

	Buffer buffer = new Buffer();
	boolean keepAll;
	TreeNode2 result;
	DataList input;
}
