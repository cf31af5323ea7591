/*
 * Drives the Interpreter's Entry window and its Message, History, Report and help windows in this
 * JVM by dispatching action and key events straight to menu items, lists and text areas. Each test
 * then checks the resulting text, titles, files and base contents. Each test builds an Entry on a
 * base file in the temporary folder and keeps it in the field e, so that close can shut that
 * entry's session and dispose every window afterwards. File choices go through Pick, which stands
 * in for the entry's file dialogs so that nothing blocks. One test runs this class's own main in a
 * child JVM, because Exit ends the process it runs in.
 */
package sav.base.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sav.base.ProgramsTest.shown;
import static sav.base.ProgramsTest.word;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Interpreter's windows, driven through their menu items. */
public class EntryTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	static final String NL = System.lineSeparator();
	/**
	 * The entry under test; close reads it after each test, so every test that builds an entry
	 * must store it here.
	 */
	Entry e;

	/** A file dialog that answers at once with the given file (null: cancelled). */
	public static class Pick extends FileDialog {
		/**
		 * The file that getDirectory and getFile report; with null both return null, the answer of
		 * a cancelled dialog.
		 */
		final File f;
		public Pick(Frame owner, File f) { super(owner); this.f = f; }
		/**
		 * Empty, so the modal dialog never appears and the caller reads its answer at once.
		 */
		@SuppressWarnings("deprecation") @Override public void show() {}
		/**
		 * The directory ends with the separator, so directory plus file name gives the full path.
		 */
		@Override public String getDirectory() { return f == null ? null : f.getParent() + File.separator; }
		@Override public String getFile() { return f == null ? null : f.getName(); }
	}

	static void click(MenuItem mi) {
		// Sends ACTION_PERFORMED straight to the item, so its listeners run on the calling thread
		// without any menu being shown; the command string is the item's label.
		mi.dispatchEvent(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getLabel()));
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()));
	}

	File file(String name, String text) throws IOException {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	Entry open(String base) throws IOException {
		// The temporary folder is the root path and base is the base file name; storing the entry
		// in e lets close shut it down.
		return e = new Entry(tmp.getRoot().getPath(), base);
	}

	@After
	public void close() throws IOException {
		// The session is closed first, while the entry still holds it; the null checks cover tests
		// that build no entry.
		if (e != null && e.ss != null)
			e.ss.close();
		// Every window of the JVM is disposed, including dialogs and owner frames a test left
		// open, so that shown in a later test finds only that test's own windows.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test(timeout = 30000)
	public void interpreterOpensBaseAndShowsItsWindows() throws Exception {
		sav.base.Interpreter.main(new String[] { tmp.getRoot().getPath(), "T.ass" });
		// Main runs in this JVM, so its Entry is found among the frames afterwards; only a
		// displayable one is taken, which skips entries that earlier tests disposed.
		for (Frame f : Frame.getFrames())
			if (f instanceof Entry && f.isDisplayable())
				e = (Entry) f;
		assertEquals("Sav ZInterpreter - Entry.z", e.getTitle());
		assertTrue(e.isVisible() && e.message.isVisible() && e.history.isVisible() && e.report.isVisible());
		assertTrue(e.sbDataBase.getStatusText(), e.sbDataBase.getStatusText().endsWith("T.ass"));
	}

	@Test(timeout = 30000)
	public void unopenableBaseFallsBackToTemporary() throws Exception {
		// A file that exists but does not hold a base.
		Files.write(new File(tmp.getRoot(), "T.ass").toPath(), new byte[] { 'n', 'o', ' ', 'b', 'a', 's', 'e' });
		e = new Entry(tmp.getRoot().getPath(), "T.ass");
		assertTrue(e.message.list.getItem(0), e.message.list.getItem(0).endsWith(": Opening T.ass"));
		assertEquals("Temporary.ass", e.sbDataBase.getStatusText());
		e.dispose();
		// A root folder that does not exist also falls back to the temporary base, and the
		// session's root then becomes the working folder, the canonical path of the empty file
		// name.
		e = new Entry(new File(tmp.getRoot(), "missing").getPath(), "T.ass");
		assertTrue(e.message.list.getItem(0), e.message.list.getItem(0).endsWith(": Opening T.ass"));
		assertEquals("Temporary.ass", e.sbDataBase.getStatusText());
		assertEquals(new File("").getCanonicalPath(), e.ss.rootPath());
	}

	@Test(timeout = 30000)
	public void analyseListsErrorsAndTheirRowMovesTheCaret() throws Exception {
		open("T.ass");
		e.textArea.setText("A:a1;");
		click(e.miAnalyze);
		assertEquals("Analysis successful!", e.message.list.getItem(0));
		e.textArea.setText("A:a1;\nB:(;");
		// The listeners are called directly with a released F11, so neither focus nor the event
		// queue is needed.
		for (KeyListener k : e.report.textArea.getKeyListeners()) // F11 in the Report window
			k.keyReleased(new KeyEvent(e.report.textArea, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_F11, KeyEvent.CHAR_UNDEFINED));
		assertEquals(1, e.message.list.getItemCount());
		assertTrue(e.message.isVisible());
		// The caret starts at 0, so the check below can show that activating the error row moved
		// it to the recorded error position, which lies past the first line's five characters.
		e.textArea.setCaretPosition(0);
		e.message.list.select(0);
		e.message.list.dispatchEvent(new ActionEvent(e.message.list, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(e.message.position[0], e.textArea.getCaretPosition());
		assertTrue(e.message.position[0] > 5);
	}

	@Test(timeout = 30000)
	public void executeReportsOutputAndMovesScriptToHistory() throws Exception {
		// Engine code 2 prints its values one per line; the test registers its own word for it.
		word("t2", 2); // prints its values a line each
		open("T.ass");
		e.textArea.setText("A:a1;\n$t2(A/)");
		click(e.miExecute);
		assertEquals("a1" + NL + NL, e.report.textArea.getText());
		// The executed script moves to History with a semicolon added after its last statement and
		// a line separator at the end.
		assertEquals("A:a1;\n$t2(A/);" + NL, e.history.textArea.getText());
		assertEquals("", e.textArea.getText());
		assertEquals("Execution successful!", e.message.list.getItem(0));
		// A fresh exploreBase on the same file reads a1, so the statement changed the base itself.
		assertEquals("a1", e.ss.exploreBase("T.ass").first("A"));
	}

	@Test(timeout = 30000)
	public void executeKeepsFailingStatementOnItsLine() throws Exception {
		word("t8", 8); // a table of its second argument, which must not be empty
		open("T.ass");
		e.textArea.setText("A:a1;\n$t8(A/, None/);");
		click(e.miExecute);
		// Only the successful first statement moves to History. The failing one stays in the
		// script on its own line, with a line separator standing where the first line was.
		assertEquals("A:a1;\n" + NL, e.history.textArea.getText());
		assertEquals(NL + "$t8(A/, None/);", e.textArea.getText());
		assertTrue(e.message.isVisible());
		// The error position counts the separator plus the 8 characters of "$t8(A/, " before
		// None/, so with a one-character separator it is 9.
		assertEquals(NL.length() + 8, e.message.position[0]);
	}

	@Test(timeout = 30000)
	public void messageStatusBarShowsScriptLine() throws Exception {
		open("T.ass");
		e.textArea.setText("A:a1;\nB:b1;");
		e.execute(); // the action before the session closes and clears the bars
		// The bar shows the script line reached, here the last of two.
		assertEquals("Script...2", e.message.sbLine.getStatusText());
	}

	@Test(timeout = 30000)
	public void navigatorOpensOnTheCurrentBase() throws Exception {
		open("T.ass");
		click(e.miNavigate);
		// The Navigator's content query is expected in the last message row.
		String row = e.message.list.getItem(e.message.list.getItemCount() - 1);
		assertTrue(row, row.contains("$p($Content/)"));
	}

	/** Child process of exitClosesTheSessionAndQuits. */
	public static void main(String[] args) throws Exception {
		// Executes a script that stores a1 in T.ass, then clicks Exit, which has to close the
		// session, so that the value reaches the file, and end the process.
		Entry e = new Entry(args[0], "T.ass");
		e.textArea.setText("A:a1;");
		e.execute();
		click(e.miExit);
	}

	@Test(timeout = 60000)
	public void exitClosesTheSessionAndQuits() throws Exception {
		// The temporary folder is both the child's working folder and the root argument of its
		// main.
		String[] r = sav.base.ProgramsTest.run(tmp.getRoot(), "sav.base.i.EntryTest", tmp.getRoot().getPath());
		assertEquals(r[1], "0", r[0]);
		// A new session on the folder reads a1 back, which shows that Exit saved the base.
		assertEquals("a1", new sav.parse.Session(tmp.getRoot().getPath()).exploreBase("T.ass").first("A"));
	}

	@Test(timeout = 30000)
	public void newAndOpen() throws Exception {
		open("T.ass");
		File f = file("a.z", "x = 1;\n");
		// With Pick in place of the open dialog, Open loads the file at once and puts its path in
		// the title.
		e.openFileDialog = new Pick(e, f);
		click(e.miOpen);
		assertEquals("x = 1;\n", e.textArea.getText());
		assertEquals("Sav ZInterpreter - " + f.getPath(), e.getTitle());
		// New empties the script and restores the default name Entry.z.
		click(e.miNew);
		assertEquals("", e.textArea.getText());
		assertEquals("Sav ZInterpreter - Entry.z", e.getTitle());
	}

	@Test(timeout = 30000)
	public void saveAndSaveAsKeepEmptyLines() throws Exception {
		open("T.ass");
		File f1 = new File(tmp.getRoot(), "s.z"), f2 = new File(tmp.getRoot(), "t.z");
		// CR LF line ends with an empty line between the two statements.
		e.textArea.setText("a;\r\n\r\nb;");
		e.saveFileDialog = new Pick(e, f1);
		click(e.miSave);
		// Save writes each line followed by the platform separator, keeps the empty line, and ends
		// the last line with a separator too.
		assertEquals("a;" + NL + NL + "b;" + NL, read(f1));
		e.textArea.setText("c;");
		e.saveFileDialog = new Pick(e, null);
		click(e.miSave); // the name is known now: no dialog
		assertEquals("c;" + NL, read(f1));
		e.saveFileDialog = new Pick(e, f2);
		// Save As consults its dialog even though a name is known, and retitles the window with
		// the new path.
		click(e.miSaveAs);
		assertEquals("c;" + NL, read(f2));
		assertEquals("Sav ZInterpreter - " + f2.getPath(), e.getTitle());
	}

	@Test(timeout = 30000)
	public void saveHistoryAsWritesAndClearsHistory() throws Exception {
		open("T.ass");
		File f = new File(tmp.getRoot(), "h.z");
		e.history.textArea.setText("a;\nb;");
		e.saveFileDialog = new Pick(e, f);
		click(e.miSaveHistoryAs);
		// The history is written line by line like a script and is cleared once the write
		// succeeds.
		assertEquals("a;" + NL + "b;" + NL, read(f));
		assertEquals("", e.history.textArea.getText());
		e.history.textArea.setText("c;");
		e.saveFileDialog = new Pick(e, null);
		click(e.miSaveHistoryAs); // cancelled: the history stays
		assertEquals("c;", e.history.textArea.getText());
		e.saveFileDialog = new Pick(e, new File(tmp.getRoot(), "none/h.z"));
		click(e.miSaveHistoryAs); // the write fails: the history stays
		assertEquals("c;", e.history.textArea.getText());
	}

	@Test
	public void rowSplitsLineAtSemicolons() {
		// Splitting at each semicolon and trimming turns "A; B ;" into A, B and an empty third
		// value after the last semicolon.
		Row r = new Row("A; B ;");
		assertEquals(3, r.count);
		assertEquals("[A, B, ]", java.util.Arrays.toString(r.value));
	}

	@Test(timeout = 30000)
	public void insertFragmentOfBaseTableAndScript() throws Exception {
		open("T.ass");
		File tab = file("D.tab", "A; B\n1; 2\n"), z = file("i.z", "q;");
		// Backslashes become slashes and a slash is appended, the form in which the inserted
		// statements name files.
		String dir = tmp.getRoot().getPath().replace('\\', '/') + "/";
		e.openFileDialog = new Pick(e, new File(tmp.getRoot(), "B.ass"));
		// Inserting an .ass file adds a $base statement on its absolute path; the file does not
		// have to exist.
		click(e.miInsert);
		assertEquals("$base \"" + dir + "B.ass\";\n", e.textArea.getText());
		e.textArea.setText("");
		e.openFileDialog = new Pick(e, tab);
		click(e.miInsert);
		// A .tab file is inserted as its header row in angle brackets, followed by an $rt($file
		// ...) statement on its path.
		assertEquals("< A; B >\n$rt($file \"" + dir + "D.tab\");\n", e.textArea.getText());
		e.textArea.setText("");
		e.openFileDialog = new Pick(e, z);
		click(e.miInsert);
		// The text of any other file goes in as it stands, and its name becomes fileName.
		assertEquals("q;", e.textArea.getText());
		assertEquals("i.z", e.fileName);
	}

	@Test(timeout = 30000)
	public void reportFileMenu() throws Exception {
		open("T.ass");
		Report r = e.report;
		File f1 = file("r.txt", "line\n"), f2 = new File(tmp.getRoot(), "r2.txt");
		// The Report window has its own dialog fields and menu items; Open loads the file and
		// retitles the window.
		r.openFileDialog = new Pick(r, f1);
		click(r.miOpen);
		assertEquals("line\n", r.textArea.getText());
		assertEquals("Report - " + f1.getPath(), r.getTitle());
		r.textArea.append("\nmore");
		click(r.miSave);
		// Save rewrites the opened file without a dialog: line, then the empty line, then more,
		// each ending in the separator.
		assertEquals("line" + NL + NL + "more" + NL, read(f1));
		r.saveFileDialog = new Pick(r, f2);
		click(r.miSaveAs);
		assertEquals("line" + NL + NL + "more" + NL, read(f2));
		click(r.miNew);
		assertEquals("", r.textArea.getText());
		assertEquals("Report - Report.txt", r.getTitle());
	}

	@Test(timeout = 30000)
	public void helpMenuShowsAdvicesPreparationAndAbout() throws Exception {
		open("T.ass");
		click(e.miHAdvice);
		click(e.miHPrepare);
		assertTrue(e.adv.isVisible() && e.prep.isVisible());
		// Clicked on another thread because the modal About blocks its caller until it closes;
		// shown polls until the dialog is visible.
		Thread t = new Thread(() -> click(e.miAbout)); // About is modal
		t.start();
		About about = shown(About.class);
		assertEquals("Sav ZInterpreter 8.2 2006/10", about.label0.getText());
		// OK disposes the dialog, which ends the click thread's wait so that join returns.
		about.okButton.dispatchEvent(new ActionEvent(about.okButton, ActionEvent.ACTION_PERFORMED, "OK"));
		t.join();
		assertFalse(about.isDisplayable());
	}
}
