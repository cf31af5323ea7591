/*
 * Checks LineStatus through a subclass that records its output, and checks user access levels,
 * both on User alone and through Session.login against user entries written into the users base.
 * Recorder replaces println and flush, so the test sees which lines were shown and where a flush
 * happened.
 */
package sav.parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The line status, the user access levels and logins. */
public class StatusTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Records the lines shown; a flush shows as "|". */
	static class Recorder extends LineStatus {
		Vector<String> lines = new Vector<String>();

		public void println(String s) {
			lines.add(s);
		}

		public void flush() {
			lines.add("|");
		}
	}

	@Test
	public void lineStatusShowsEveryIntervalAndTheRestOnClear() {
		Recorder st = new Recorder();
		// With an interval of 3, setting 1 to 4 prints only at 3, and 4 is held as current without
		// being shown.
		st.setLogInterval(3);
		st.setInfo("Data...");
		for (int i = 1; i <= 4; i++)
			st.set(i);
		assertEquals("[Data...3]", st.lines.toString());
		assertEquals("Data...4", st.get());
		assertEquals(4, st.getNumber());
		// clear shows the pending 4, flushes, and resets the number to 0 and the text to null.
		st.clear();
		assertEquals("[Data...3, Data...4, |]", st.lines.toString());
		assertEquals(0, st.getNumber());
		assertNull(st.get());
		// A second clear with nothing pending only flushes.
		st.clear();
		assertEquals("[Data...3, Data...4, |, |]", st.lines.toString());
	}

	@Test
	public void userGetsTheFirstRoleFoundOrNoAccess() {
		User u = new User("krot", "krot01");
		// An empty or a null array gives 0, [2, 1] gives its first entry 2, and [7] gives 0.
		assertEquals(0, u.access(new int[0]));
		assertEquals(0, u.access(null));
		assertEquals(2, u.access(new int[] { 2, 1 }));
		assertEquals(0, u.access(new int[] { 7 }));
		// level takes single or double quotes off: 'edit' is 2, read is 1, owner is 0.
		assertArrayEquals(new int[] { 2, 1, 0 },
				new int[] { User.level("'edit'"), User.level("read"), User.level("owner") });
		// role gives -1 the same name as 0.
		assertEquals(User.role(0), User.role(-1));
		assertEquals("edit", User.role(User.level("\"edit\"")));
	}

	@Test(timeout = 20000)
	public void usersGetTheRoleOfTheirEntryOrOfTheEntryWithoutName() throws Exception {
		Session ss = new Session(tmp.getRoot().getPath());
		ss.clearBase("users");
		User guest = new User("guest", "111111");
		User krot = new User("krot", "krot01");
		User wrong = new User("krot", "krot02");
		// Before any user entry exists, every login gives 0, a null user included.
		assertEquals(0, ss.login(guest));
		assertEquals(0, ss.login(null));
		// The entry for krot gives edit for its own password only; guest and a wrong password get
		// no-access.
		assertEquals(1, ss.z("$User:'krot' ($Password:'krot01',$Role:'edit')"));
		assertEquals("no-access", User.role(ss.login(guest)));
		assertEquals("edit", User.role(ss.login(krot)));
		assertEquals("no-access", User.role(ss.login(wrong)));
		// An entry with an empty name gives read to everyone without a matching entry, krot with a
		// wrong password included.
		assertEquals(1, ss.z("$User:'' ($Role:'read')"));
		assertEquals("read", User.role(ss.login(guest)));
		assertEquals("read", User.role(ss.login(wrong)));
		assertEquals("edit", User.role(ss.login(krot)));
		ss.close();
	}
}
