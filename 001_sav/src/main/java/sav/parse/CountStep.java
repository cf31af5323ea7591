package sav.parse;

import java.io.IOException;

class CountStep extends Step {
	private final TimedBlock block;

	CountStep(TimedBlock cp, TreeNode2 donor, TreeNode2 delta) throws IOException {
		super(cp);
		block = cp;
		left = donor;
		right = delta;
		init();
	}

	boolean test() throws IOException {
		if(left.hasTrailer() && left.matchAndCheck(right, block.mode, block.scope, block.mask)) {
			block.timestamp++;
		}
		return true;
	}

	void advance() throws IOException {
		if((block.mask & 0x3f) != 56) {
			super.advance();
			return;
		}
		if(!right.isMatch(block.mode, block.scope)) {
			return;
		}
		if(!right.hasLoadedChild(56) && left.hasLoadedChild(56)) {
			block.timestamp += left.childAt(56).computeWeight();
		}
	}
}
