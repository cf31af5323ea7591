/*
 * Tests show Fielder splitting a text on one delimiter character into trimmed fields, where a
 * quoted run stays one field with its quotes even when it holds the delimiter.
 */
package sav.outfit;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class FielderTest {

	@Test
	public void splitsOnTheDelimiterButNotInsideQuotes() {
		assertEquals(Arrays.asList("a", "'b:c'", "d"), new Fielder(" a : 'b:c' :d", ':').fields());
		assertEquals(Arrays.asList("x", "\"y z\"", "w"), new Fielder("x \"y z\" w", ' ').fields());
	}

	@Test
	public void aTextWithoutTheDelimiterIsOneField() {
		Fielder f = new Fielder("alone", ':');
		assertTrue(f.hasNext());
		assertEquals("alone", f.next());
		assertFalse(f.hasNext());
		f.init();
		assertEquals("init starts over", "alone", f.next());
	}

	/**
	 * After the only field is read, nextPos throws IndexOutOfBoundsException.
	 */
	@Test(expected = IndexOutOfBoundsException.class)
	public void readingPastTheEndFails() {
		Fielder f = new Fielder("a", ':');
		f.next();
		f.nextPos();
	}
}
