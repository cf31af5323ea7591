/*
 * Each test writes NameSpec values into an Expression and reads them back through forward and
 * backward, which join the items of one category with '|'. The cursor keeps its state between
 * calls: enter pushes a level, popState goes back one, and reset returns to the root, so the order
 * of calls decides what each read sees.
 */
package sav.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The cursor over a name tree: items, categories, positions, writing, groups. */
public class ExpressionTest {

	static NameSpec n(String s) {
		return Session.nameSpec(s);
	}

	/**
	 * Reads from first to next in the category until null; an empty walk gives an empty string.
	 */
	static String forward(Expression e, int cat) throws Exception {
		StringBuilder b = new StringBuilder();
		for (NameSpec x = e.first(cat); x != null; x = e.next(cat))
			b.append(x).append('|');
		return b.toString();
	}

	static String backward(Expression e, int cat) throws Exception {
		StringBuilder b = new StringBuilder();
		for (NameSpec x = e.last(cat); x != null; x = e.previous(cat))
			b.append(x).append('|');
		return b.toString();
	}

	static Expression of(String... names) throws Exception {
		Expression e = new Expression();
		for (String s : names)
			e.appendName(n(s));
		return e;
	}

	@Test
	public void itemsComeInKeyOrderThroughSubLevelsByCategory() throws Exception {
		Expression e = of("pear", "apples", "apple", "a:b", "x y", "'q'");
		e.appendName(new NameSpec("12", true));
		e.appendName(new NameSpec("5", true));
		// The quoted name comes first, then numbers by value (5 before 12), then the other names
		// in character order, so "apple" precedes "apples".
		assertEquals("'q'|5|12|a:b|apple|apples|pear|x y|", forward(e, 56));
		assertEquals("x y|pear|apples|apple|a:b|12|5|'q'|", backward(e, 56));
		// category 45: the names of the level itself, "a" being a key only
		assertEquals("'q'|5|12|a|apple|apples|pear|x y|", forward(e, 45));
		assertEquals("5|12|", forward(e, 37));
		assertEquals(8, e.count(56));
		assertEquals(9, e.sizeLong());
		assertTrue(e.hasCategory(37));
		assertTrue(e.contains(n("a:b")));
		// Without a category "a" is not found, being only the key of "a:b"; category 45 finds it.
		assertFalse(e.contains(n("a")));
		assertTrue(e.contains(n("a"), 45));
		assertFalse(e.contains(n("appl")));
	}

	@Test
	public void seekSetsThePositionAlsoForAMissingName() throws Exception {
		Expression e = of("apple", "apples", "b");
		assertEquals("apple", e.seek(n("apple")).toString());
		assertEquals("apples", e.next(56).toString());
		assertEquals("apple", e.previous(56).toString());
		// The missing "applf" returns null but still sets the position between "apples" and "b".
		assertNull(e.seek(n("applf")));
		assertEquals("b", e.next(56).toString());
		e.seek(n("applf"));
		assertEquals("apples", e.previous(56).toString());
		assertEquals("b", e.peekNext().toString());
		assertEquals("apple", e.peekFirst(56).toString());
	}

	@Test
	public void numbersAreOrderedByValueWhateverTheirLength() throws Exception {
		Expression e = new Expression();
		for (String s : new String[] { "7", "123", "5", "100000", "31", "32", "0" })
			e.appendName(new NameSpec(s, true));
		// Numbers sort by value, so "100000" follows "123", and a seek to "6" stops just before
		// "7".
		assertEquals("0|5|7|31|32|123|100000|", forward(e, 56));
		e.seek(new NameSpec("6", true));
		assertEquals("7", e.next(56).toString());
		assertEquals("100000", e.last(45).toString());
	}

	@Test
	public void levelsPushAndPopAndWritingBelowAKey() throws Exception {
		Expression e = of("a");
		e.enter(n("k")).enter(56);
		// The new level under "k" is empty until v1 and v2 are written; seen from the root they
		// read as "k:v1" and "k:v2".
		assertFalse(e.hasStarted());
		e.appendName(n("v1"));
		e.appendName(n("v2"));
		assertEquals("v1|v2|", forward(e, 56));
		assertEquals("k:", e.getName());
		e.popState();
		assertTrue(e.hasGroup(56));
		assertFalse(e.isEnd());
		e.reset();
		assertEquals("a|k:v1|k:v2|", forward(e, 56));
		// the item reached is entered by consume
		e.first(45);
		e.next(45);
		// Two reads in category 45 reach "k", which consume then enters.
		e.consume().enter(56);
		assertEquals("v1|v2|", forward(e, 56));
		e.reset();
		e.addChild(57, n("t"));
		e.enter(n("zz"));
		// Entering the absent "zz" gives a level that has not started, whose first item is null.
		assertFalse(e.hasStarted());
		assertNull(e.first(56));
	}

	@Test
	public void removeClearDetachAndAttach() throws Exception {
		Expression e = of("ab", "abc", "k:v");
		e.remove(n("ab"));
		assertEquals("abc|k:v|", forward(e, 56));
		e.enter(n("abc"));
		e.enter(57);
		e.appendName(n("attr"));
		e.popState();
		// detach takes "abc" and its attribute level off the root; entering "abc" and attach(56)
		// put it back.
		e.detach();
		e.reset();
		assertEquals("k:v|", forward(e, 56));
		e.enter(n("abc"));
		e.attach(56);
		e.reset();
		assertEquals("abc|k:v|", forward(e, 56));
		e.enter(n("k")).enter(56);
		// clear inside the level of "k" removes "k:v"; a clear at the root empties the whole tree.
		e.clear();
		e.reset();
		assertEquals("abc|", forward(e, 56));
		e.clear();
		assertFalse(e.hasStarted());
	}

	@Test
	public void groupsArePrefixesAndReplaceEachOther() throws Exception {
		Expression e = new Expression();
		e.addName("hello");
		assertEquals("hello", e.firstTerm().toString());
		assertNull(e.nextTerm());
		// a group entered on a group replaces it: one pop goes back
		e.reset();
		e.enter(58);
		e.addName("kw1");
		e.addChild(58, new NameSpec(4));
		e.addName("kw2");
		e.addChild(58, new NameSpec(4));
		e.popState();
		assertEquals("kw1|kw2|", forward(e, 45));
		e.reset();
		Expression f = of("12", "5", "x");
		f.appendName(new NameSpec("12", true));
		f.appendName(new NameSpec("5", true));
		// pushChar(37) narrows the view to the numeric names; collect copies those 2, and popState
		// restores all three items.
		f.pushChar(37);
		assertEquals("5|12|", forward(f, 56));
		assertEquals(2, f.collect().count(56));
		f.popState();
		assertEquals(3, f.count(56));
	}

	@Test
	public void resultsOfSetOperations() throws Exception {
		Expression e = of("apple", "pineapple", "pear", "k:v");
		Expression g = of("pear", "k", "plum");
		// Splitting by "apple" keeps apple and pineapple; splitting by g keeps the names both
		// share, k and pear.
		assertEquals("apple|pineapple|", forward(e.split(n("apple")), 56));
		assertEquals("k|pear|", forward(e.split(g), 45));
		assertEquals("pear|", forward(e.between(g, 56, 56), 56));
		assertTrue(e.overlaps(g));
		assertFalse(e.overlaps(of("fig")));
		// The joined "k:v" makes e open-ended; prefixPart and suffixPart give its two halves.
		assertTrue(e.isOpenEnded());
		assertEquals("k|", forward(e.prefixPart(), 56));
		assertEquals("v|", forward(e.suffixPart(), 56));
		Expression h = new Expression();
		h.appendAll(e);
		// h already holds e's names, so adding g's keeps one "pear" and adds "k" and "plum".
		h.addFrom(g, 45);
		assertEquals("apple|k|k:v|pear|pineapple|plum|", forward(h, 56));
		assertTrue(of("one").isSimple());
		assertTrue(of("a", "b").isPacked());
	}

	@Test
	public void namesKeepTheirCharacters() throws Exception {
		// a tab after a digit is a character of its own, not a ')' of the digit's run
		Expression e = new Expression();
		e.appendName(new NameSpec("1\t2"));
		assertEquals("1\t2|", forward(e, 56));
		// The same text with ')' in place of the tab is a different tree.
		assertFalse(new NameSpec("1\t2").sameTree(new NameSpec("1)2")));
	}

	@Test
	public void theFrontOfAJoinedNameIsThePartBeforeItsLastColon() throws Exception {
		// The part before the last colon of "a:b:c" is "a:b", which counts as one segment.
		NameSpec prev = new NameSpec("a:b:c", ':').getPrev();
		assertEquals("a:b", prev.toString());
		assertEquals(1, prev.countSegments());
		assertEquals("x", new NameSpec(n("x"), ValueChain.N_SSPEC, n("y")).getPrev().toString());
		assertEquals("a", NameSpec.toText(n("a:b").tree.prefixUntil(ValueChain.N_SSPEC)));
	}
}
