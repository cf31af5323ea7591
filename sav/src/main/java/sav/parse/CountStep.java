package sav.parse;

import java.io.IOException;

class CountStep extends Step {
	private final TimedBlock block;

	CountStep(TimedBlock cp, TreeNode2 donor, TreeNode2 delta) throws IOException {
		super(cp);
		block = cp;
		target = donor;
		source = delta;
		run();
	}

	boolean evaluate() throws IOException {
		if(target.hasTrailer() && target.matchAndCheck(source, block.mode, block.count, block.size)) {
			block.weight++;
		}
		return true;
	}

	void advanceSelectors() throws IOException {
		if((block.size & 0x3f) != 56) {
			super.advanceSelectors();
			return;
		}
		if(!source.isMatch(block.mode, block.count)) {
			return;
		}
		if(!source.hasLoadedChild(56) && target.hasLoadedChild(56)) {
			block.weight += target.childAt(56).computeWeight();
		}
	}
}
