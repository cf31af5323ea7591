/*
 * A step that runs as soon as it is constructed. Each evaluation removes base's child at
 * plan.count, and when the target matches the source it lets the plan process base and target; it
 * always returns true, so stepping continues.
 */
package sav.parse;

import java.io.IOException;

class CommitStep extends Step {
	private final NodeLister plan;

	CommitStep(NodeLister plan, TreeNode2 target, TreeNode2 source) throws IOException {
		super(plan);
		this.plan = plan;
		this.target = target;
		this.source = source;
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
