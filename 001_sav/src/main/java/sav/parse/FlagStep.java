package sav.parse;

import java.io.IOException;

class FlagStep extends Step {
	private final SelectedBlock block;

	FlagStep(SelectedBlock node, TreeNode2 donor, TreeNode2 delta) throws IOException {
		super(node);
		block = node;
		left = donor;
		right = delta;
		init();
	}

	boolean step() throws IOException {
		block.apply(end, start);
		if(block.selected) {
			return false;
		}
		else {
			return true;
		}
	}

	boolean test() throws IOException {
		if(left.hasTrailer() && left.matchAndCheck(right, block.mode, block.scope, block.mask)) {
			block.selected = true;
		}
		return !block.selected;
	}

}
