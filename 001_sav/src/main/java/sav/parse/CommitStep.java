package sav.parse;

import java.io.IOException;

class CommitStep extends Step {
	private final NodePlan plan;

	CommitStep(NodePlan node, TreeNode2 donor, TreeNode2 delta) throws IOException {
		super(node);
		plan = node;
		left = donor;
		right = delta;
		init();
	}

	boolean test() throws IOException {
		base.removeChildAt(plan.limit);
		if(left.hasChildAfter(plan.typeInfo.commonType) && left.matchAndCheck(right, plan.flags, plan.scope, plan.mask)) {
			plan.process(base, left);
		}
		return true;
	}
}
