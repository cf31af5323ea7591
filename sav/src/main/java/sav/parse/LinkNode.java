/*
 * Walks one node, or a pair of nodes, with forward holding the direction flag given to either
 * constructor. Both constructors run at once; the one-node form passes 56 and 0 to its superclass.
 */
package sav.parse;

import java.io.IOException;

class LinkNode extends PairProcessor {

    LinkNode(boolean outward, TreeNode2 a)
        throws IOException {
        super(a, 56, 0);
        this.forward = outward;
        run();
    }

    LinkNode(boolean outward, TreeNode2 a, TreeNode2 b, int mode, int size)
        throws IOException {
        super(a, b, mode, size, 0);
        forward = outward;
        run();
    }

    void processPair(TreeNode2 a, TreeNode2 b) throws IOException {
        if (a.loadChildCount() != 0 && b.loadChildCount() != 0)
            new MatchStep(this, a, b);
    }

    void processSingle(TreeNode2 current) throws IOException {
        if (current.loadChildCount() != 0)
            new FlagReader(this, current);
    }

    /**
     * Processes the source node alone when there is no distinct target,
     * otherwise processes source and target as a pair.
     *
     * @exception	java.io.IOException
     *				Input/output error.
     */
    void run() throws IOException {
		if (target == null || target == source) {
			processSingle(source);
			if (Session.skipCheck == false)
				return;
		}
		// A pair is processed only for modes below 56, and only when the source is compatible with
		// the target.
		if (mode >= 56 || source.isCompatible(target) == false)
			return;

		processPair(source, target);
    }

    boolean done;
    boolean forward;
}
