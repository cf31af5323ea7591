package sav.parse;

import java.io.IOException;

class TreeMerger {
	Buffer buffer;

	TreeNode2 merged;
	TreeNode2 right;
	TreeNode2 left;

	int level;
	int bound;
	int bound2;
	int mask;
	int flags;
	boolean rightOnly;
	boolean leftOnly;

	TreeMerger(TreeNode2 left, TreeNode2 right, int level, int flags, int mask, int bound2, int bound, boolean rightOnly,
			boolean leftOnly) throws IOException {
		this.mask = 64;
		this.buffer = new Buffer();
		this.rightOnly = false;
		this.leftOnly = false;
		this.left = left;
		this.right = right;
		this.level = level;
		this.flags = flags;
		this.mask = mask;
		this.bound2 = bound2;
		this.bound = bound;
		this.rightOnly = rightOnly;
		this.leftOnly = leftOnly;
		this.mergeInitial();
	}

	TreeMerger(TreeNode2 root, int scope, int limit) throws IOException {
		this.mask = 64;
		this.buffer = new Buffer();
		this.rightOnly = false;
		this.leftOnly = false;
		this.left = root;
		// one tree: it is merged with itself, both sides under the same bounds
		this.right = root;
		this.flags = this.mask;
		this.bound2 = limit;
		this.level = scope;
		this.bound = limit;
		this.mergeInitial();
	}

	TreeNode2 mergeTrees(TreeNode2 first, TreeNode2 second) throws IOException {
		boolean flowFlag = Session.skipCheck;
		if (first.loadChildCount() != 0 && second.loadChildCount() != 0) {
			if (first.flagBits < second.flagBits) {
				second = second.childAt(first.level);
				if (second == null || second.loadChildCount() == 0) {
					return null;
				}
			} else if (first.flagBits > second.flagBits) {
				first = first.childAt(second.level);
				if (first == null || first.loadChildCount() == 0) {
					return null;
				}
			}

			if (first.key == 37) {
				int firstDepth = first.depth();
				int secondDepth = second.depth();
				if (firstDepth < secondDepth) {
					second = second.nextN(secondDepth - firstDepth);
					if (second == null) {
						return null;
					}
				} else if (firstDepth > secondDepth) {
					first = first.nextN(firstDepth - secondDepth);
					if (first == null) {
						return null;
					}
				}
			}

			NodeCursor cursor = new NodeCursor(first, second, this.level);
			TreeNode2 root = new TreeNode2(this.buffer, first.level);
			root.dirty = true;
			ResetAction action = new ResetAction(this, root);
			cursor.setListener(action);
			if (first.matchesBoth(second, this.level, this.bound2, this.bound, this.flags, this.mask)) {
				root.appendEmpty();
			}

			if (first.kind < second.kind) {
				while (cursor.hasNext()) {
					TreeNode2 node = cursor.nextNode();
					if (this.rightOnly && this.leftOnly && node.key == 56 && root.hasTrailer()) {
						continue;
					}
					TreeNode2 match = second.childAt(node.key);
					if (match == null) {
						continue;
					}
					TreeNode2 child = this.mergeTrees(node, match);
					if (child != null) {
						root.putChild(node.key, child);
					}
				}
			} else {
				while (cursor.hasNext()) {
					TreeNode2 node = cursor.nextNode();
					if (this.rightOnly && this.leftOnly && node.key == 56 && root.hasTrailer()) {
						continue;
					}
					TreeNode2 match = first.childAt(node.key);
					if (match == null) {
						continue;
					}
					TreeNode2 child = this.mergeTrees(match, node);
					if (child != null) {
						root.putChild(match.key, child);
					}
				}
			}

			if (second.isMatch(this.level, this.bound) && (this.mask & 63) == 56 && first.hasLoadedChild(56)
					&& !second.hasLoadedChild(56) && (!this.rightOnly || !root.hasTrailer())) {
				TreeNode2 match = first.childAt(56);
				if (match != null) {
					TreeNode2 node = new TreeNode2();
					root.putChild(56, node);
					node.compareWith(match, 56, this.flags, this.bound2, this.rightOnly);
				}
			}

			if (first.isMatch(this.level, this.bound2) && (this.flags & 63) == 56 && second.hasLoadedChild(56)
					&& !first.hasLoadedChild(56) && (!this.leftOnly || !root.hasTrailer())) {
				TreeNode2 match = second.childAt(56);
				if (match != null) {
					TreeNode2 node = new TreeNode2();
					root.putChild(56, node);
					node.compareWith(match, 56, this.mask, this.bound, this.leftOnly);
				}
			}

			Pool.recycle(cursor.flags, first, second, root);
			if (root.kind == 0) {
				return null;
			}

			if (root.kind == 1 && root.level == root.firstIndex) {
				root = root.onlyChild;
				root.parent = null;
				if (!flowFlag) {
					return root;
				}
			}

			root.sumWeights();
			return root;
		}
		return null;
	}

	void mergeIfPresent(TreeNode2 first, TreeNode2 second) throws IOException {
		if (first.loadChildCount() != 0 && second.loadChildCount() != 0) {
			this.mergeTrees(first, second);
		}
	}

	void mergeInitial() throws IOException {
		if (this.left.isCompatible(this.right)) {
			this.merged = this.mergeTrees(this.left, this.right);
		}

	}
}
