package sav.parse;

import java.io.IOException;

class OnceStep extends Step {

	private final ValidateStep owner;

	OnceStep(ValidateStep owner, TreeNode2 n3, TreeNode2 n4) throws IOException {
		super(owner);
		this.owner = owner;
		this.node = n3;
		this.pattern = n4;
		this.start();
	}		//ctor()

	boolean matchAndApply() throws IOException {
		cursor.setFilter(owner.validator);
		return true;
	}

	void advanceSelectors() throws IOException {
		if (node.hasTrailer()) {
			if (node.matchAndCheck(
					pattern, owner.matchMode, owner.minScore, owner.maxScore)) 
				owner.processPair(cursor, node);
		}
		super.advanceSelectors();
	}		//advanceSelectors()
}
