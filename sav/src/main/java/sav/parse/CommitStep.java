package sav.parse;

import java.io.IOException;

class CommitStep extends Step {
	private final NodeLister plan;

	CommitStep(NodeLister node, TreeNode2 donor, TreeNode2 delta) throws IOException {
		super(node);
		plan = node;
		target = donor;
		source = delta;
		run();
	}

	boolean evaluate() throws IOException {
		base.removeChildAt(plan.count);
		if(target.hasChildAfter(plan.items.commonType) && target.matchAndCheck(source, plan.mode, plan.count, plan.size)) {
			plan.process(base, target);
		}
		return true;
	}
}
