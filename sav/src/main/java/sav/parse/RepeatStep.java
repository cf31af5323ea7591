/*
 * A Step that runs as soon as it is constructed and narrows a pending list while walking target
 * and source together with its merge step. The owner's shared changed flag ends the walk.
 */
package sav.parse;

import java.io.IOException;

import sav.outfit.DataList;

class RepeatStep extends Step {

	DataList			pending;
	private final MergeStep owner;

	RepeatStep(MergeStep owner, TreeNode2 target, TreeNode2 source, DataList selected) 
		throws IOException {
		super(owner);
		this.owner = owner;
		this.target = target;
		this.source = source;
		this.pending = selected;
		this.run();
	}		//ctor()

	boolean step() throws IOException {
		owner.processPair(targetChild,sourceChild);
		// The walk continues only while processing the child pair has not set owner.changed.
		return ! owner.changed;
	}		//step()
	
	boolean evaluate() throws IOException {
		cursor.setListener(owner.filter);
		if (target.hasChildAfter(pending.commonType)) {
			if (target.matchAndCheck(
					source, owner.mode, owner.count, owner.size)) {
				// filterList replaces pending. Once it comes back empty, the owner is marked
				// changed, which ends the walk and blocks any further selector advance.
				pending = owner.filterList(cursor, target, pending);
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
