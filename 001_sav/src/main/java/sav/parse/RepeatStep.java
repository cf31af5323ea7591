package sav.parse;

import java.io.IOException;

import sav.outfit.DataList;

class RepeatStep extends Step {

	DataList			pending;
	private final MergeStep owner;

	RepeatStep(MergeStep owner, TreeNode2 n3, TreeNode2 n4, DataList selected) 
		throws IOException {
		super(owner);
		this.owner = owner;
		this.node = n3;
		this.pattern = n4;
		this.pending = selected;
		this.start();
	}		//ctor()

	boolean advance() throws IOException {
		owner.processPair(current,previous);
		return ! owner.changed;
	}		//advance()
	
	boolean matchAndApply() throws IOException {
		cursor.setFilter(owner.filter);
		if (node.hasChildAfter(pending.commonType)) {
			if (node.matchAndCheck(
					pattern, owner.matchMode, owner.minScore, owner.maxScore)) {
				pending = owner.filterList(cursor, node, pending);
				if (pending.isEmpty()) 
					owner.changed = true;
			}
		}
		return ! owner.changed;
	}

	void advanceSelectors() throws IOException {
		if (! owner.changed)
			super.advanceSelectors();
	}		//advanceSelectors()

}
