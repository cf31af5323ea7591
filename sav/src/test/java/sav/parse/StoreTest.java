/*
 * Exercises the tree store at three levels. A Session writes a base file and a later Session reads
 * it back. SourceFile and BlockStore work directly on disk. Splice operations run on in-memory
 * trees built by ExpressionTest.of. Trees are walked with first and next on the argument 56, and
 * items turns such a walk into name| pieces. Each Splice is built only after hasStarted has been
 * called on its expressions.
 */
package sav.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static sav.parse.ExpressionTest.n;
import static sav.parse.ExpressionTest.of;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sav.exception.IncompatibleDataException;
import sav.exception.NonWritableFileException;
import sav.outfit.DataList;
import sav.outfit.Int1;

/** The tree store: a base on file through SourceFile, its blocks, and the operations of Splice. */
public class StoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String items(Expression e) throws Exception {
		StringBuilder b = new StringBuilder();
		// Each name is followed by |, e.g. ann|bob|, and an empty level gives an empty string; the
		// cursor is reset afterwards so that the caller can walk again.
		for (NameSpec x = e.first(56); x != null; x = e.next(56))
			b.append(x).append('|');
		e.reset();
		return b.toString();
	}

	static Splice splice(Expression e) throws Exception {
		// The result is ignored; the call only has to come before the Splice is built.
		e.hasStarted();
		return new Splice(e);
	}

	static DataList list(int... types) {
		// One item per given type, each with a null value; with no types the list is empty.
		DataList l = new DataList();
		for (int t : types)
			l.add(t, null);
		return l;
	}

	@Test(timeout = 20000)
	public void baseWrittenBySessionIsReadBackByTheNext() throws Exception {
		String root = tmp.getRoot().getPath();
		Session s = new Session(root);
		s.modifyBase("t.ass");
		Expression t = s.db.tree;
		// 3000 items plus two keyed entries make the file longer than one block.
		for (int i = 0; i < 3000; i++)
			t.appendName(n("item" + i));
		t.appendName(n("emp:ann"));
		t.appendName(n("dept:x"));
		assertTrue(splice(t).setFlag(false));
		t.reset();
		s.close();
		File file = new File(root, "t.ass");
		// The file is more than one block long and always a whole number of blocks.
		assertTrue(file.length() > BlockStore.BLOCK_SIZE);
		assertEquals(0, file.length() % BlockStore.BLOCK_SIZE);

		Session s2 = new Session(root);
		s2.exploreBase("t.ass");
		Expression u = s2.db.tree;
		// 3000 items plus ann and x make 3002 entries, and setFlag added one each for emp and
		// dept, which hold a sub-level, giving 3004.
		assertEquals(3004, u.count(56));
		assertEquals(3004, splice(u).weight(56, 0));
		assertTrue(u.contains(n("item2999")));
		assertTrue(u.contains(n("emp")));
		// ann lies below emp, not at the top.
		assertFalse(u.contains(n("ann")));
		u.enter(n("emp")).enter(56);
		assertEquals("ann|", items(u));
		s2.close();
	}

	@Test(timeout = 20000)
	public void blocksFreedByOneSessionAreUsedByTheNext() throws Exception {
		String root = tmp.getRoot().getPath();
		File file = new File(root, "u.ass");
		// Each new SourceFile, built without a session, opens the file as the previous one left
		// it.
		SourceFile s = new SourceFile(null, root, "u.ass");
		for (int i = 0; i < 20000; i++) {
			s.tree.appendName(n("a" + i));
			s.tree.appendName(n("b" + i));
		}
		s.flush();
		long full = file.length();
		SourceFile t = new SourceFile(null, root, "u.ass");
		for (int i = 0; i < 20000; i++)
			t.tree.remove(n("a" + i));
		t.flush();
		assertEquals(full, file.length());
		SourceFile u = new SourceFile(null, root, "u.ass");
		for (int i = 0; i < 20000; i++)
			u.tree.appendName(n("c" + i));
		u.flush();
		// As many new names reuse the freed blocks, so the file does not grow.
		assertEquals(full, file.length());
		// 20000 b names plus 20000 c names.
		assertEquals(40000, new SourceFile(null, root, "u.ass").tree.count(56));
	}

	@Test(timeout = 20000)
	public void accessModes() throws Exception {
		String root = tmp.getRoot().getPath();
		File file = new File(root, "m.ass");
		SourceFile s = new SourceFile(null, root, "m.ass");
		// getText is the canonical path of the file, the same one resolvePath gives.
		assertEquals(file.getCanonicalPath(), s.getText());
		assertEquals(s.getText(), SourceFile.resolvePath(root, "m.ass"));
		s.tree.appendName(n("one"));
		// After commit, a new SourceFile on the file sees the name.
		s.commit();
		assertEquals(1, new SourceFile(null, root, "m.ass").tree.count(56));

		// read-only: changes are dropped, writing fails
		s.disable();
		s.tree.appendName(n("two"));
		// flush on a disabled file drops the change rather than writing it.
		s.flush();
		assertFalse(new SourceFile(null, root, "m.ass").tree.contains(n("two")));
		s.tree.appendName(n("two"));
		try {
			// Saving a node directly is refused with NonWritableFileException.
			s.buffer.node.saveToStore();
			fail();
		} catch (NonWritableFileException e) {
		}

		// emptied, then written again
		s.enable();
		// initialize cuts the file to zero bytes and empties the tree.
		s.initialize();
		assertEquals(0, file.length());
		assertEquals(0, s.tree.count(56));
		s.tree.appendName(n("three"));
		s.flush();
		assertEquals("three|", items(new SourceFile(null, root, "m.ass").tree));

		// without a file name the base stays in memory
		SourceFile temp = new SourceFile(null);
		temp.tree.appendName(n("x"));
		temp.flush();
		// An in-memory base has empty text and keeps its content after flush.
		assertEquals("", temp.getText());
		assertEquals(1, temp.tree.count(56));
	}

	@Test(timeout = 20000)
	public void aWriterHoldsOffReadersOfTheSameFile() throws Exception {
		File file = new File(tmp.getRoot(), "l.ass");
		// Two stores on one canonical file compete for its lock.
		BlockStore writer = new BlockStore(file.getCanonicalFile());
		final BlockStore reader = new BlockStore(file.getCanonicalFile());
		byte[] root = new byte[BlockStore.BLOCK_SIZE];
		// The first block holds a zero size followed by MAGIC, so the reader has a block to read.
		PN.writeAddress(BlockStore.MAGIC, root, PN.writeSize(0, root, 0));
		writer.write(root, writer.allocate());
		writer.lock();
		writer.lock(); // taken again inside, as a statement's commit does
		// After two locks, one unlock still leaves the lock held, which keeps the reader waiting.
		writer.unlock();
		final byte[][] got = new byte[1][];
		Thread t = new Thread() {
			public void run() {
				try {
					got[0] = reader.read(0);
				} catch (IOException e) {
				}
			}
		};
		t.start();
		// After 300 ms the reader must still be blocked.
		t.join(300);
		assertTrue(t.isAlive());
		// The last unlock frees the lock, and the read completes with one full block.
		writer.unlock();
		t.join();
		assertEquals(BlockStore.BLOCK_SIZE, got[0].length);

		// a reader that goes on to write waits until the other readers are gone
		writer.lock(false);
		Thread upgrade = new Thread() {
			public void run() {
				try {
					// The reader's shared lock is granted beside the writer's, but its request for
					// the exclusive lock waits while the writer still holds its shared one.
					reader.lock(false);
					reader.lock(true);
					reader.unlock();
					reader.unlock();
				} catch (IOException e) {
				}
			}
		};
		upgrade.start();
		upgrade.join(300);
		assertTrue(upgrade.isAlive());
		// Releasing the other shared lock lets the upgrade through.
		writer.unlock();
		upgrade.join();
	}

	@Test(timeout = 20000)
	public void sizesAddressesAndForeignFiles() throws Exception {
		byte[] d = new byte[8];
		Int1 h = new Int1(0);
		// Sizes up to 127 take one byte.
		assertEquals(1, PN.writeSize(127, d, 0));
		assertEquals(1, PN.readSize(d, 0, h));
		assertEquals(127, h.value);
		// 8190 takes two bytes, and the first has its top bit set.
		assertEquals(2, PN.writeSize(8190, d, 0));
		assertTrue((d[0] & 0xff) >= 128);
		assertEquals(2, PN.readSize(d, 0, h));
		assertEquals(8190, h.value);
		// An address takes four bytes, and its first byte is at least 192, so both top bits are
		// set.
		assertEquals(4, PN.writeAddress(BlockStore.MAGIC, d, 0));
		assertTrue((d[0] & 0xff) >= 192);
		PN.readAddress(d, 0, h);
		assertEquals(BlockStore.MAGIC, h.value);

		// Plain text in place of a base is rejected with IncompatibleDataException when its tree
		// is read.
		File foreign = tmp.newFile("f.ass");
		FileOutputStream out = new FileOutputStream(foreign);
		out.write("not a base".getBytes());
		out.close();
		try {
			new SourceFile(null, tmp.getRoot().getPath(), "f.ass").tree.count(56);
			fail();
		} catch (IncompatibleDataException e) {
		}
	}

	@Test
	public void operationsOnOneTree() throws Exception {
		Expression e = of("emp:ann", "emp:bob", "dept:x", "solo");
		// weight counts the four entries emp:ann, emp:bob, dept:x and solo.
		assertEquals(4, splice(e).weight(56, 0));
		// find keeps the entries, without their sub-levels unless an item asks for them
		assertEquals("dept|emp|solo|", items(splice(e).find(56, -1, list())));
		// listAll gives one result per list item: the first holds the sub-level names ann, bob and
		// x, and the second has not started.
		DataList listed = splice(e).listAll(56, -1, list(56, 40));
		assertEquals("ann|bob|x|", items((Expression) listed.getFirst()));
		assertFalse(((Expression) listed.getNext()).hasStarted());
		assertEquals("ann|bob|x|", items(splice(e).findNode(56, -1, list(56))));
		// one tree taken with itself: a copy of its entries
		assertEquals("dept:x|emp:ann|emp:bob|solo|", items(splice(e).getNode(56, 64, -1, 0, 64)));
		// fill succeeds for a list item of 56 and fails for 40 on the same tree.
		assertTrue(splice(e).fill(56, -1, list(56)));
		assertFalse(splice(e).fill(56, -1, list(40)));
		// flags: set on every node with a sub-level, then taken off again
		assertTrue(splice(e).setFlag(false));
		assertEquals("dept|dept:x|emp|emp:ann|emp:bob|solo|", items(e));
		assertTrue(splice(e).setFlag(true));
		assertEquals("dept:x|emp:ann|emp:bob|solo|", items(e));
		// merge with a null item takes the sub-level off; emptied names go
		assertTrue(splice(e).spliceWithList(56, -1, list(56)));
		// emp and dept lost their only sub-levels and went with them, while solo, which had none,
		// stays.
		assertEquals("solo|", items(e));
		// Splicing the level alone removes what is left.
		assertTrue(splice(e).splice(56, -1));
		assertEquals("", items(e));
	}

	@Test
	public void operationsOnTwoTrees() throws Exception {
		Expression e = of("emp:ann", "emp:bob", "dept:x", "solo");
		Expression p = of("emp:ann", "solo", "zzz");
		e.hasStarted();
		p.hasStarted();
		Splice s = new Splice(e, p);
		// Two entries are in both trees, emp:ann and solo.
		assertEquals(2, s.weight(56, 64, -1));
		// find on the pair gives solo only, while getNode returns both shared entries with their
		// sub-levels.
		assertEquals("solo|", items(s.find(56, 64, -1, list())));
		assertEquals("emp:ann|solo|", items(s.getNode(56, 64, -1, -1, 64)));
		// splice takes from e what p also holds, leaving dept:x and emp:bob.
		assertTrue(s.splice(56, 64, -1));
		assertEquals("dept:x|emp:bob|", items(e));
	}

	@Test
	public void operationsWithoutAPosition() throws Exception {
		Expression none = new Expression();
		Splice s = splice(none);
		// An expression that was never positioned leaves the anchor null, and each operation below
		// returns false or an empty result.
		assertNull(s.anchor);
		assertEquals(0, s.weight(56, 0));
		assertFalse(s.fill(56, 0, list(56)));
		assertFalse(s.setFlag(true));
		assertFalse(s.splice(56, 0));
		assertFalse(s.spliceWithList(56, 0, list(56)));
		assertFalse(s.find(56, 0, list()).hasStarted());
		assertFalse(s.findNode(56, 0, list()).hasStarted());
		// listAll still returns one entry per list item, here two.
		assertEquals(2, s.listAll(56, 0, list(56, 57)).size());
		// a second tree without a position leaves nothing to work on
		Expression e = of("a");
		e.hasStarted();
		Splice pair = new Splice(e, none);
		assertNull(pair.anchor);
		// With no anchor, matches is false and getNode comes back empty.
		assertFalse(pair.matches(56, 0, 64, 0));
		assertEquals("", items(pair.getNode(56, 64, 0, 0, 64)));
	}
}
