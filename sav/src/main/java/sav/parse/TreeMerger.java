/*
 * Builds a new TreeNode2 tree from two trees, or from one tree against itself, by recursively
 * pairing children that share a key. The result is stored in merged during construction. Every
 * node it creates shares one Buffer. Sizes, counts and the rightOnly/leftOnly flags are fixed when
 * the object is built; they decide which nodes count as matches and when a key-56 child from one
 * side is copied into the result. merged stays null if the roots are incompatible or nothing
 * survives the merge.
 */
package sav.parse;

import java.io.IOException;

class TreeMerger {
	Buffer buffer;

	TreeNode2 merged;
	TreeNode2 right;
	TreeNode2 left;

	int mode;
	int rightCount;
	int leftCount;
	int rightSize;
	int leftSize;
	boolean rightOnly;
	boolean leftOnly;

	TreeMerger(TreeNode2 left, TreeNode2 right, int mode, int leftSize, int rightSize, int leftCount, int rightCount, boolean rightOnly,
			boolean leftOnly) throws IOException {
		// rightSize starts at 64 but is overwritten below; in the one-tree constructor that
		// starting value is what both sizes keep.
		this.rightSize = 64;
		this.buffer = new Buffer();
		this.rightOnly = false;
		this.leftOnly = false;
		this.left = left;
		this.right = right;
		this.mode = mode;
		this.leftSize = leftSize;
		this.rightSize = rightSize;
		this.leftCount = leftCount;
		this.rightCount = rightCount;
		this.rightOnly = rightOnly;
		this.leftOnly = leftOnly;
		this.mergeInitial();
	}

	TreeMerger(TreeNode2 root, int mode, int count) throws IOException {
		this.rightSize = 64;
		this.buffer = new Buffer();
		this.rightOnly = false;
		this.leftOnly = false;
		this.left = root;
		// one tree: it is merged with itself, both sides under the same bounds
		this.right = root;
		// rightSize is still 64 here, so both sides use a size of 64.
		this.leftSize = this.rightSize;
		this.leftCount = count;
		this.mode = mode;
		this.rightCount = count;
		this.mergeInitial();
	}

	TreeNode2 mergeTrees(TreeNode2 first, TreeNode2 second) throws IOException {
		boolean flowFlag = Session.skipCheck;
		if (first.loadChildCount() != 0 && second.loadChildCount() != 0) {
			// When flagBits differ, the side with the larger flagBits steps down to its child at
			// the other side's level. The merge fails if that child is missing or has no children.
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

			// For key 37, the deeper side moves forward by the depth difference. For example,
			// depths 2 and 5 give second.nextN(3).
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

			NodeCursor cursor = new NodeCursor(first, second, this.mode);
			TreeNode2 root = new TreeNode2(this.buffer, first.level);
			root.dirty = true;
			ResetAction action = new ResetAction(this, root);
			cursor.setListener(action);
			if (first.matchesBoth(second, this.mode, this.leftCount, this.rightCount, this.leftSize, this.rightSize)) {
				root.appendEmpty();
			}

			// The cursor's nodes are looked up in the tree with the larger or equal kind. Children
			// are put into root only when the recursive merge returns a non-null node.
			if (first.kind < second.kind) {
				while (cursor.hasNext()) {
					TreeNode2 node = cursor.nextNode();
					// When both flags are set, a key-56 child is skipped once root already has a
					// trailer.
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

			// Copies first's key-56 child when second matches, rightSize ends in 56 (for example
			// 120 & 63 = 56), and second has no loaded key-56 child of its own. The next block
			// does the same with the sides swapped.
			if (second.isMatch(this.mode, this.rightCount) && (this.rightSize & 63) == 56 && first.hasLoadedChild(56)
					&& !second.hasLoadedChild(56) && (!this.rightOnly || !root.hasTrailer())) {
				TreeNode2 match = first.childAt(56);
				if (match != null) {
					TreeNode2 node = new TreeNode2();
					root.putChild(56, node);
					node.compareWith(match, 56, this.leftSize, this.leftCount, this.rightOnly);
				}
			}

			if (first.isMatch(this.mode, this.leftCount) && (this.leftSize & 63) == 56 && second.hasLoadedChild(56)
					&& !first.hasLoadedChild(56) && (!this.leftOnly || !root.hasTrailer())) {
				TreeNode2 match = second.childAt(56);
				if (match != null) {
					TreeNode2 node = new TreeNode2();
					root.putChild(56, node);
					node.compareWith(match, 56, this.rightSize, this.rightCount, this.leftOnly);
				}
			}

			Pool.recycle(cursor.flags, first, second, root);
			// An empty root gives null, so the caller skips putChild.
			if (root.kind == 0) {
				return null;
			}

			// A root with a single child at its first index is replaced by that child, which is
			// detached from its parent. The child is returned without calling sumWeights.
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

	/**
	 * The merged subtree is discarded; only the side effects of merging remain.
	 */
	void mergeIfPresent(TreeNode2 first, TreeNode2 second) throws IOException {
		if (first.loadChildCount() != 0 && second.loadChildCount() != 0) {
			this.mergeTrees(first, second);
		}
	}

	/**
	 * merged is left null when the roots are not compatible.
	 */
	void mergeInitial() throws IOException {
		if (this.left.isCompatible(this.right)) {
			this.merged = this.mergeTrees(this.left, this.right);
		}

	}
}
