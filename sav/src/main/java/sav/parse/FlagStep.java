/*
 * Walks child pairs until the block becomes selected. evaluate sets the flag for a target that has
 * a trailer and matches the source, and both step and evaluate return false to stop once it is
 * set.
 */
package sav.parse;

import java.io.IOException;

class FlagStep extends Step {
	private final SelectedBlock block;

	FlagStep(SelectedBlock node, TreeNode2 donor, TreeNode2 delta) throws IOException {
		super(node);
		block = node;
		target = donor;
		source = delta;
		run();
	}

	boolean step() throws IOException {
		block.processPair(targetChild, sourceChild);
		if(block.selected) {
			return false;
		}
		else {
			return true;
		}
	}

	boolean evaluate() throws IOException {
		if(target.hasTrailer() && target.matchAndCheck(source, block.mode, block.count, block.size)) {
			block.selected = true;
		}
		return !block.selected;
	}

}
