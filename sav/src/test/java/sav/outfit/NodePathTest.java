/*
 * pathKey joins the names of the nodes entered from the root with ':', leaving the root's own name
 * out.
 */
package sav.outfit;

import static org.junit.Assert.*;

import org.junit.Test;

public class NodePathTest {

	@Test
	public void pathKeyJoinsTheNamesBelowTheRoot() {
		NodePath path = new NodePath("root");
		Node a = new Node("a");
		path.getRoot().add(a);
		a.add(new Node("b"));
		path.enterChild("a");
		assertEquals("a", path.pathKey());
		path.enterChild("b");
		assertEquals("a:b", path.pathKey());
	}
}
