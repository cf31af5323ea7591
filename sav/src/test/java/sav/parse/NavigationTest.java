/*
 * Drives a Session rooted in a temporary folder through its variables, its base and its name
 * table, and also a PropertyTable on its own. Each session test opens a Session and works on what
 * var, base or spec hands back. It closes the session so that a later Session on the same folder
 * reads what was written. The variable tests pin the order of items: they come back sorted, not in
 * the order added, and keyed items appear as key:value after the plain ones. The last test swaps
 * one slot of Session's private static strings array through reflection, and restores it in
 * finally because every session shares that array.
 */
package sav.parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sav.exception.NonRecognizableNumberException;

/** Variables, bases and the variable table of a session, as the program reaches them. */
public class NavigationTest {

	/**
	 * Each test gets a fresh folder, so sessions of different tests never see each other's bases.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 20000)
	public void variableAddsWalksAndChangesItsItems() throws Exception {
		Session s = new Session(tmp.getRoot().getPath());
		// The name with or without the leading $ reaches one variable, as the later lookup of "x"
		// shows.
		Variable v = s.var("$x");
		v.add("b");
		v.add("a");
		v.add(new String[] { "c", "d" });
		assertEquals(4, v.size());
		// first and next walk upward from the smallest item, last and back walk downward from the
		// largest: with a, b, c, d, last gives d and back then gives c.
		assertEquals("a", v.first());
		assertEquals("b", v.next());
		assertEquals("d", v.last());
		assertEquals("c", v.back());
		// next with a value gives the item after that value, and null after the largest item.
		assertEquals("c", v.next("b"));
		assertNull(v.next("d"));
		// nextArray starts at the given item itself and takes up to the count: from b with 2 it
		// gives b and c.
		assertArrayEquals(new String[] { "b", "c" }, v.nextArray("b", 2));
		assertTrue(v.has("a"));
		assertFalse(v.has("z"));
		// Each value is filed under the key and listed as k:v1 and k:v2 after the plain items.
		v.add("k", new String[] { "v1", "v2" });
		assertEquals(Arrays.asList("a", "b", "c", "d", "k:v1", "k:v2"), v.values());
		assertEquals("a", v.term());
		// Removing with a key takes off only that one pair, so k:v2 stays.
		v.remove("k", "v1");
		v.remove("b");
		assertEquals(Arrays.asList("a", "c", "d", "k:v2"), v.values());
		// the same name reaches the same items
		assertEquals(4, s.var("x").size());
		// set replaces all items at once; one numeric item, here 12, is enough for hasNumber to
		// turn true.
		assertFalse(v.hasNumber());
		v.set(new String[] { "12", "only" });
		assertTrue(v.hasNumber());
		assertEquals(Arrays.asList("12", "only"), v.values());
		v.clear();
		assertTrue(v.isEmpty());
		s.close();
	}

	@Test(timeout = 20000)
	public void generalizingKeepsTheStructureAndMakesLeavesValues() throws Exception {
		Session s = new Session(tmp.getRoot().getPath());
		Variable v = s.var("$g");
		v.add("k", "v");
		// Builds a nested group holding attr below leaf; reset returns the cursor to the top
		// before the variable is read again.
		v.ass.enter(Session.nameSpec("leaf")).enter(57);
		v.ass.appendName(Session.nameSpec("attr"));
		v.ass.reset();
		Variable w = s.var("$h");
		// The key:value pair is copied as it is, while leaf, whose nested group held only attr,
		// comes out as a plain item.
		v.generalizeTo(w);
		assertEquals(Arrays.asList("k:v", "leaf"), w.values());
		// Generalizing onto itself keeps the same values but drops the nested group under leaf, as
		// the hasGroup check shows.
		v.generalizeTo(v);
		assertEquals(Arrays.asList("k:v", "leaf"), v.values());
		v.ass.enter(Session.nameSpec("leaf"));
		assertFalse(v.ass.hasGroup(57));
		s.close();
	}

	@Test(timeout = 20000)
	public void baseReadsAttributesOfAWrittenBase() throws Exception {
		File root = tmp.getRoot();
		Session s = new Session(root.getPath());
		s.modifyBase("t.ass");
		Base b = s.base();
		Expression t = b.ass;
		// Builds the path class then attr and puts v1 and v2 at its end; reset brings the cursor
		// back so class can be named at the top level.
		t.enter(Session.nameSpec("class")).enter(57).enter(Session.nameSpec("attr")).enter(56);
		t.appendName(Session.nameSpec("v1"));
		t.appendName(Session.nameSpec("v2"));
		t.reset();
		t.appendName(Session.nameSpec("class"));
		// attrArray reads the values below class and attr in order, and attrFirst, attrLast,
		// attrNext and attrBack walk them as a variable's items are walked.
		assertArrayEquals(new String[] { "v1", "v2" }, b.attrArray("class", "attr"));
		assertEquals("v1", b.attrFirst("class", "attr"));
		assertEquals("v2", b.attrLast("class", "attr"));
		assertEquals("v2", b.attrNext("class", "attr", "v1"));
		assertEquals("v1", b.attrBack("class", "attr", "v2"));
		assertEquals(2, b.attrSize("class", "attr"));
		assertTrue(b.hasAttr("class"));
		assertFalse(b.hasAttr("other"));
		// With null, size counts the top-level names, here only class.
		assertEquals(1, b.size(null));
		assertTrue(b.isModifiable());
		// Closing the base and then the session writes t.ass, so the second session can read it.
		b.close();
		s.close();
		Session s2 = new Session(root.getPath());
		// exploreBase opens the base for reading, so isModifiable is false.
		Base b2 = s2.exploreBase("t.ass");
		assertArrayEquals(new String[] { "v1", "v2" }, b2.attrArray("class", "attr"));
		assertEquals("class", b2.first(null));
		assertFalse(b2.isModifiable());
		s2.close();
	}

	@Test
	public void propertyTableKeepsListsAndSavesOnlyTheKeptNames() throws Exception {
		PropertyTable pt = new PropertyTable();
		// Values are kept sorted: x, 5, y come back as 5, x, y, and getString gives the first of
		// them.
		pt.setStrings("a", new String[] { "x", "5", "y" });
		assertArrayEquals(new String[] { "5", "x", "y" }, pt.getStrings("a"));
		assertEquals(3, pt.getCount("a"));
		assertEquals("5", pt.getString("a"));
		// setString replaces the whole list with its one value.
		pt.setString("a", "z");
		assertEquals(Arrays.asList("z"), pt.getVector("a"));
		pt.addValue("b", new NameSpec("w"));
		pt.removeKey("a");
		assertEquals(0, pt.getCount("a"));
		// The spec lists only b at its inner level, so saveTo keeps b and a comes back as null
		// rather than an empty array.
		CacheEntry spec = new CacheEntry();
		spec.enter(56).enter(new NameSpec(3)).enter(56);
		spec.appendName("b");
		spec.reset();
		pt.saveTo(spec);
		assertNull(pt.getStrings("a"));
		assertArrayEquals(new String[] { "w" }, pt.getStrings("b"));
	}

	@Test(timeout = 20000)
	public void initSpecFilesEachNameUnderItsGroupAndReportsItsErrors() throws Exception {
		Session s = new Session(tmp.getRoot().getPath());
		// The private static strings field is reached through reflection; the array is shared by
		// every Session, so the slot must be put back whatever happens.
		Field f = Session.class.getDeclaredField("strings");
		f.setAccessible(true);
		String[] names = (String[]) f.get(null);
		String kept = names[42];
		try {
			// a word of the test's own in place of a hidden name of the second group
			names[42] = "t42";
			s.initSpec();
			// After initSpec the test's word must be found in the group entered here.
			s.spec.enter(56).enter(new NameSpec(5)).enter(56);
			assertTrue(s.spec.contains(new NameSpec("t42")));
			s.spec.reset();
			// a name that no name can be made of reaches the caller
			names[42] = "$1x";
			// initSpec passes the NonRecognizableNumberException on to the caller rather than
			// skipping the name.
			try {
				s.initSpec();
				fail();
			} catch (NonRecognizableNumberException e) {
			}
		} finally {
			names[42] = kept;
		}
		// With the slot restored, initSpec must run again without error.
		s.initSpec();
		s.close();
	}
}
