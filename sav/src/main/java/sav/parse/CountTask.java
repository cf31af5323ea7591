/*
 * Adds one to the host's weight when its node matches the host's mode and count.
 */
package sav.parse;

import java.io.IOException;

class CountTask extends TreeWalker {

	CountTask(TimedBlock host, TreeNode2 a) throws IOException {
		super(host);
		this.host = host;
		this.node = a;
		doWork();
	}

	boolean start() throws IOException {

		if (node.isMatch(host.mode, host.count))
			host.weight++;

		return true;
	}

	private final TimedBlock host;
}
