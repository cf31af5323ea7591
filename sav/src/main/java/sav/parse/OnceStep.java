/*
 * A Step that runs as soon as it is constructed. Each evaluation installs the validator listener
 * and always continues, and each selector advance first applies the list when the target has a
 * trailer and matches the source.
 */
package sav.parse;

import java.io.IOException;

class OnceStep extends Step {

	private final ValidateStep owner;

	OnceStep(ValidateStep owner, TreeNode2 n3, TreeNode2 n4) throws IOException {
		super(owner);
		this.owner = owner;
		this.target = n3;
		this.source = n4;
		this.run();
	}		//ctor()

	boolean evaluate() throws IOException {
		cursor.setListener(owner.validator);
		return true;
	}

	void advanceSelectors() throws IOException {
		if (target.hasTrailer()) {
			if (target.matchAndCheck(
					source, owner.mode, owner.count, owner.size)) 
				owner.applyList(cursor, target);
		}
		super.advanceSelectors();
	}		//advanceSelectors()
}
