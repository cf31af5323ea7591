/*
 * Tests drive DataList through a current position: getFirst, getNext, getBack and getLast move it,
 * while remove, insert, removeNextAll and removeBackAll act around it. Each element also carries
 * an int type that stays with the element as the position moves. Each test builds its list with
 * the of helper, moves the position, then checks size, the current element and toString, which
 * joins the elements with newlines.
 */
package sav.outfit;

import static org.junit.Assert.*;

import org.junit.Test;

public class DataListTest {

	/**
	 * Adds each value in order; the list starts with no current element, as the first test checks.
	 */
	private static DataList of(Object... values) {
		DataList list = new DataList();
		for (Object v : values)
			list.add(v);
		return list;
	}

	@Test
	public void walksForwardAndBackFromTheEnds() {
		DataList list = of("a", "b", "c");
		assertEquals(3, list.size());
		assertNull("no current element before the walk", list.getCurrent());
		assertEquals("a", list.getFirst());
		assertEquals("b", list.getNext());
		// With "b" current, one element lies behind it and one ahead of it.
		assertEquals(1, list.sizeBack());
		assertEquals(1, list.sizeNext());
		assertEquals("c", list.getLast());
		assertFalse(list.hasNext());
		assertEquals("b", list.getBack());
		// After init the next call to getNext starts again at the first element.
		list.init();
		assertEquals("an initiated list starts again at the first", "a", list.getNext());
		assertArrayEquals(new Object[] { "a", "b", "c" }, list.toArray());
		assertEquals("a\nb\nc", list.toString());
	}

	@Test
	public void removeKeepsTheLinksAndTheCount() {
		DataList list = of("a", "b", "c");
		list.getFirst();
		list.getNext();
		// Removing "b" makes "a" current and leaves 2 elements; removing "c" later falls back to
		// "a" again.
		list.remove();
		assertEquals("the previous element becomes current", "a", list.getCurrent());
		assertEquals(2, list.size());
		assertEquals("c", list.getNext());
		list.remove();
		assertEquals("a", list.getCurrent());
		assertFalse(list.hasNext());
		list.getFirst();
		list.remove();
		assertTrue(list.isEmpty());
		assertEquals(0, list.size());
	}

	@Test
	public void insertGoesBeforeTheCurrentAndTypesFollowTheElement() {
		DataList list = of("b");
		list.getFirst();
		// The typed "a" goes before the current "b"; "b" was added without a type, so it reads
		// back type 0.
		list.insert(7, "a");
		assertEquals(2, list.size());
		assertEquals("a", list.getFirst());
		assertEquals(7, list.getType());
		list.setType(9);
		assertEquals(9, list.getType());
		assertEquals("b", list.getNext());
		assertEquals(0, list.getType());
		list.update(3, "B");
		assertEquals(3, list.getType());
		assertEquals("a\nB", list.toString());
	}

	@Test
	public void insertOfAListWithoutCurrentKeepsItsOrderAtTheHead() {
		DataList block = of("a", "b");
		block.getFirst();
		DataList list = of("c");
		// The target list has no current element, so the block lands at its head in its own order,
		// ahead of "c".
		list.insert(block);
		assertEquals("a\nb\nc", list.toString());
		assertNull(list.getCurrent());
		block.getFirst();
		assertEquals("a\nb", new DataList().insert(block).toString());
	}

	@Test
	public void removeNextAllAndBackAllCutAroundTheCurrent() {
		DataList list = of(1, 2, 3, 4);
		list.getFirst();
		list.getNext();
		// With 2 current, removeNextAll drops 3 and 4, and removeBackAll then drops 1, leaving 2
		// alone.
		list.removeNextAll();
		assertEquals(2, list.size());
		assertEquals(2, list.getLast());
		list.removeBackAll();
		assertEquals(1, list.size());
		assertTrue(list.hasOne());
	}

	@Test
	public void cloneCopiesTheTypesButSharesTheValues() {
		DataList list = new DataList().add(5, "x").add(6, "y");
		list.getFirst();
		// The copy keeps the current element, but its types are its own: setting 8 on the copy
		// leaves 5 in the list.
		DataList copy = (DataList) list.clone();
		assertEquals("x", copy.getCurrent());
		copy.setType(8);
		assertEquals(5, list.getType());
		assertEquals("y", copy.getNext());
		assertEquals(6, copy.getType());
		// cloneNext gives a list that starts at the element after the current one.
		assertEquals("y", list.cloneNext().getFirst());
	}
}
