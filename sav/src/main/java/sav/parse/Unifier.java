/*
 * Merges the child tree of a target node into a source node during construction, and changed
 * records whether the merge altered the source. unifyBranch dispatches the work: an empty target
 * gives false, an empty source is filled through unifyLeft and unifyRight, and otherwise unify
 * merges child by child, recursing through unifyBranch. mode, count and size decide which nodes a
 * NodeCursor visits and when an empty entry is appended. When allowRepeat is set, key-56 children
 * of a matching target are skipped.
 */
package sav.parse;

import java.io.IOException;

class Unifier {
	TreeNode2 source, target;
	int count, size, mode;
	Buffer buffer;
	boolean changed;
	boolean allowRepeat     = false;

	Unifier(TreeNode2 n5, TreeNode2 n6, int mode, int size, 
		int count, boolean repeats) throws IOException {
		this.source = n5; this.target = n6;
		this.mode = mode; this.size = size; this.count = count;
		this.allowRepeat = repeats;
		this.buffer = n5.owner;
		this.run();
	}

	Unifier(TreeNode2 n5, TreeNode2 n6, int mode, 
			int size, int count) throws IOException {
		// This constructor leaves allowRepeat false, so key-56 children are merged like any other
		// key.
		this.source = n5; this.target = n6;
		this.mode = mode; this.size = size; this.count = count;
		this.buffer = n5.owner;
		this.run();
	}

	boolean unify(TreeNode2 n5, TreeNode2 n6) throws IOException {
		boolean 		result;
		boolean			skip = Session.skipCheck;
		NodeCursor		l2;
		TreeNode2		t2,n3;
		int first, i;

		// A kind-1 target whose firstIndex equals the source level is replaced by its child at
		// that level, which is then merged directly.
		if (n6.kind==1 && 
		        n6.firstIndex==n5.level)
			return unifyBranch(n5, n6.childAt(n5.level));

		//with skipCheck set the deeper-branch test still runs after a push down
		boolean lower = n5.flagBits<n6.flagBits;
		if (lower)
			n5.pushDown(n5.level);

		// A source with more flagBits merges the target into its child at the target's level,
		// creating an empty child there when none exists.
		if ((!lower || skip) && n5.flagBits>n6.flagBits) {			
			t2 = n5.childAt(n6.level);
			if (t2==null) {
				t2=new TreeNode2(buffer, n5.level);
				n5.putChild(n6.level, t2);		//reserve branch
			}
			return unifyBranch(t2, n6);
		}

		// For key 37 the depths are evened out first. A shallower source is pushed down by the
		// difference, so depths 2 and 5 push it down by 3; a deeper source is advanced by the
		// difference and merged from there.
		if (n5.key==37) {
			first = n5.depth();
			i = n6.depth();
			if (first<i) {
				n5.pushDownN(i-first);
			}
			else if (first>i) {
				n5 = n5.advanceN(first-i);
				return unifyBranch(n5, n6);
			}
		}

		l2 = new NodeCursor(n6, mode);
		l2.end = n5;
		result=false;

		boolean enter = skip;		//with skipCheck set the first pass runs unchecked
		while (enter || l2.hasNext()) {
			enter = false;
			t2=l2.nextNode();
			if (allowRepeat && t2.key==56 && 
				n6.matchesFlags(mode, count, size))
				continue;
			
			n3 = n5.childAt(t2.key);
			// A missing child is created and filled through unifyRight, and it is removed again
			// when that adds nothing, so no empty branch is left behind.
			if (n3==null) {				//child not present
				n3=new TreeNode2(buffer, n5.level);
				n5.putChild(t2.key, n3);
				if (unifyRight(n3, t2)) {
					result=true;
					if (!skip) continue;
				}
				n5.removeChildAt(t2.key);
				if (!skip) continue;
			}

			result|= unifyBranch(n3, t2);
		}	

		// When the target matches the flags, an empty entry is appended to the source, and with
		// allowRepeat a key-56 child of the source is removed.
		if (n6.matchesFlags(mode, count, size)) {
			result |= n5.appendEmpty();
			if (allowRepeat && n5.hasKeyChild(56))
				result |= n5.removeChild(56);
		}

		return result;
	}													//unify()

	boolean unifyLeft(TreeNode2 n5, TreeNode2 n6) throws IOException {
		NodeCursor		l2;
		boolean result;
		TreeNode2		t2,n3;

		if (n6.kind==1 && 
		        n6.firstIndex==n5.level)
			return unifyRight(n5, n6.childAt(n5.level));

		l2 = new NodeCursor(n6, mode);
		l2.end = n5;
		result=false;

		while (l2.hasNext()) {
			t2=l2.nextNode();
			if (allowRepeat && t2.key==56 && 
				n6.matchesFlags(mode, count, size))
					continue;

			// The source is treated as having no matching children, so each visited target child
			// gets a new source child, kept only when unifyRight adds something to it.
			n3= new TreeNode2(buffer, n5.level);
			n5.putChild(t2.key, n3);
			if (unifyRight(n3, t2)) result=true;
			else n5.removeChildAt(t2.key);
		}

		if (n6.matchesFlags(mode, count, size)) 
			result|= n5.appendEmpty();

		return result;
	}													//unifyLeft()

	//merge subnodes
	boolean unifyBranch(TreeNode2 n5, TreeNode2 n6) throws IOException {
		if (n6.loadChildCount()==0)
			return false;

		if (n5.loadChildCount()==0) {
			return unifyLeft(n5, n6);
		}
		return unify(n5, n6);
	}													//unifyBranch()

	boolean unifyRight(TreeNode2 n5, TreeNode2 n6) throws IOException {
		if (n6.loadChildCount()==0)
			return false;

		n5.loadChildCount();
		return unifyLeft(n5, n6);
	}	

	void run() throws IOException {
		source.ensureCompatible(target);
		// ensureCompatible is called on the source before the merge starts.
		changed = unifyBranch(source, target);
	}

}
