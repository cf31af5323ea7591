/*
 * Adds matches between target and source to the block's weight, and runs as soon as it is
 * constructed. When the low six bits of the size are 56, it instead adds the weight of the
 * target's child 56, but only if the source has no loaded child 56.
 */
package sav.parse;

import java.io.IOException;

class CountStep extends Step {
	private final TimedBlock block;

	CountStep(TimedBlock block, TreeNode2 target, TreeNode2 source) throws IOException {
		super(block);
		this.block = block;
		this.target = target;
		this.source = source;
		run();
	}

	boolean evaluate() throws IOException {
		if(target.hasTrailer() && target.matchAndCheck(source, block.mode, block.count, block.size)) {
			block.weight++;
		}
		return true;
	}

	void advanceSelectors() throws IOException {
		// 0x3f keeps the low six bits, so a size of 120 (64 + 56) also takes the special branch.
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
