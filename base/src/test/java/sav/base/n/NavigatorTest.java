/*
 * Exercises the Navigator's content window VClass, its value windows VInstance, its relation
 * windows VRelation and the program's entry point. Most tests work on the field vc, whose basePath
 * they set to the two-car base that base() writes. Value windows are added to vc.vs by hand
 * through valueWindow. Programs that open blocking dialogs or call System.exit run in child JVMs
 * through ProgramsTest.run, with nested classes as their main classes. Every window is disposed
 * after each test.
 */
package sav.base.n;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sav.base.ProgramsTest.shown;
import static sav.base.ProgramsTest.word;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sav.base.ProgramsTest;
import sav.parse.Session;

/** The Navigator's windows. */
public class NavigatorTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Built anew for each test, since JUnit makes a new instance for every test method.
	 */
	VClass vc = new VClass(new Frame());

	/** A base with two cars, as an absolute path. */
	String base() throws Exception {
		// The session is closed before returning, so the base is on disk when a window opens it.
		Session ss = new Session(tmp.getRoot().getPath());
		ss.modifyBase("N.ass");
		ss.z("Car:c1(Color:red);Car:c2(Color:blue);");
		ss.close();
		return new File(tmp.getRoot(), "N.ass").getPath();
	}

	@After
	public void close() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	VInstance valueWindow(String attribute, String... values) throws Exception {
		// Builds a value window for the attribute with the given rows, shares vc.vs's content with
		// it and registers it there, as the close and relation tests expect.
		VInstance vi = new VInstance(vc, false);
		vi.content = vc.vs.content;
		vi.attribute = attribute;
		for (String v : values)
			vi.list.add(v);
		vc.vs.addVInstance(vi);
		return vi;
	}

	@Test(timeout = 60000)
	public void navigatorOnABaseRunsTheContentQuery() throws Exception {
		String[] r = ProgramsTest.run(tmp.getRoot(), "sav.base.Navigator", base());
		assertEquals(r[1], "0", r[0]); // the query's command word is hidden: its error ends the program
		// The engine's error text prints the failing statement after the exception name and a line
		// separator.
		assertTrue(r[1], r[1].contains("ZException: " + System.lineSeparator() + "$p($Content/)"));
	}

	/** The Navigator with no base, its file dialog cancelled by the user. */
	public static class Cancel {
		public static void main(String[] args) throws Exception {
			System.setProperty("sun.awt.disableGtkFileDialogs", "true"); // a dialog of AWT components
			Thread main = Thread.currentThread();
			new Thread(() -> {
				try {
					// A thread of its own waits for the file dialog that the Navigator shows when
					// it gets no base argument.
					FileDialog d = shown(FileDialog.class);
					// a click before show waits in the dialog's modal loop would not end that loop
					while (main.getState() != Thread.State.WAITING
							|| !Arrays.toString(main.getStackTrace()).contains("WaitDispatchSupport.enter"))
						Thread.sleep(50);
					// The Cancel button is found among the dialog's AWT components and clicked;
					// the Navigator should then end with status 0.
					Button cancel = button(d, "Cancel");
					cancel.dispatchEvent(new ActionEvent(cancel, ActionEvent.ACTION_PERFORMED, "Cancel"));
				} catch (InterruptedException e) {
				}
			}).start();
			// Runs on the main thread, which blocks in the dialog's modal loop until Cancel is
			// clicked.
			sav.base.Navigator.main(args);
		}

		static Button button(Container c, String label) {
			// Depth-first search of the container tree for a Button with exactly this label; null
			// when there is none.
			for (Component x : c.getComponents()) {
				Button b = x instanceof Button && label.equals(((Button) x).getLabel()) ? (Button) x
						: x instanceof Container ? button((Container) x, label) : null;
				if (b != null)
					return b;
			}
			return null;
		}
	}

	@Test(timeout = 90000)
	public void navigatorEndsWhenItsDialogIsCancelled() throws Exception {
		// Only the exit status is checked; a process still alive after the wait reports hung and
		// fails the test.
		assertEquals("0", ProgramsTest.run(tmp.getRoot(), Cancel.class.getName())[0]);
	}

	/** Child process of relationTableIsReadAndItsFileClosed: fills a relation window in its working folder. */
	public static class Relation {
		public static void main(String[] args) throws Exception {
			word("t5", 5); // prints a table under its header row
			VClass vc = new VClass(new Frame());
			vc.basePath = args[0];
			// args[0] is the absolute base path written by base().
			vc.vs.prepare("Car");
			VRelation vr = new VRelation(vc, vc.vs, new String[] { "Color" });
			// the table that the window's own statement writes (its file type word is hidden)
			Files.write(new File("VRelation.tab").toPath(), "Car;Color\nCar;\nc1;red\nc2;blue\n".getBytes());
			// Fills the window with a code 5 statement on its request head, which reads the table
			// file written just above.
			vr.runFill("$t5(" + vr.requestHead + ",Car,Color)");
			JTable table = (JTable) ((JScrollPane) vr.getContentPane().getComponent(0)).getViewport().getView();
			// Counts this process's open file descriptors on the table through /proc/self/fd,
			// which needs Linux; a count of 0 shows that the fill closed the file.
			int open = 0;
			for (File fd : new File("/proc/self/fd").listFiles())
				if (fd.getCanonicalPath().endsWith("VRelation.tab"))
					open++;
			// Row 2, counted from the line after the header, is c2's row, so its column 1 holds
			// blue.
			System.out.println(table.getValueAt(2, 1) + ", " + open + " open");
			// Exits explicitly, because the window's frames keep the AWT event thread and with it
			// the JVM running.
			System.exit(0);
		}
	}

	@Test(timeout = 60000)
	public void relationTableIsReadAndItsFileClosed() throws Exception {
		String[] r = ProgramsTest.run(tmp.getRoot(), Relation.class.getName(), base());
		assertEquals(r[1], "0", r[0]);
		assertTrue(r[1], r[1].endsWith("blue, 0 open" + System.lineSeparator()));
	}

	@Test(timeout = 30000)
	public void queryListsTheReportLines() throws Exception {
		word("t2", 2); // prints its values a line each
		vc.basePath = base();
		// fillList runs the statement and adds each report line to the list as an item.
		vc.fillList("$t2(Car/)", vc.list);
		assertArrayEquals(new String[] { "c1", "c2" }, vc.list.getItems());
	}

	@Test(timeout = 30000)
	public void queryWarningShowsWarningDialog() throws Exception {
		word("t8", 8); // a table of its second argument, which must not be empty
		vc.basePath = base();
		// The fill runs on another thread because the warning dialog is modal; checked exceptions
		// are rethrown unchecked, since a Runnable cannot throw them.
		Thread t = new Thread(() -> {
			try {
				vc.fillList("$t8(Car/, None/)", vc.list);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start(); // the warning dialog is modal
		WMessage wm = shown(WMessage.class);
		assertEquals("Warning", wm.getTitle());
		Container texts = (Container) wm.getComponent(0);
		assertEquals("$t8(Car/, None/)", ((Label) texts.getComponent(0)).getText());
		// OK is reached through the dialog's second component, its second child, then that child's
		// first component.
		Button ok = (Button) ((Container) ((Container) wm.getComponent(1)).getComponent(1)).getComponent(0);
		ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK"));
		t.join();
		// After the warning the list stays empty.
		assertEquals(0, vc.list.getItemCount());
	}

	@Test(timeout = 30000)
	public void openButtonSwitchesToTheChosenBase() throws Exception {
		String path = base();
		vc.openFileDialog = new sav.base.i.EntryTest.Pick(vc, new File(path));
		// A synthesized click on bOpen runs its mouse listener; Pick answers with the base's path,
		// which becomes basePath and part of the title.
		vc.bOpen.dispatchEvent(new MouseEvent(vc.bOpen, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		assertEquals("Content-" + path, vc.getTitle());
		assertEquals(path, vc.basePath);
	}

	@Test(timeout = 30000)
	public void helpButtonAndF1ShowHelp() {
		vc.bHelp.dispatchEvent(new MouseEvent(vc.bHelp, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		assertTrue(vc.hlp.isVisible());
		// Hidden between the two checks, so the F1 check cannot pass on the button's result.
		vc.hlp.setVisible(false);
		for (KeyListener k : vc.vs.attributeList.getKeyListeners()) // F1 in the Attributes window
			k.keyReleased(new KeyEvent(vc.vs.attributeList, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED));
		assertTrue(vc.hlp.isVisible());
	}

	@Test(timeout = 30000)
	public void closingContentWindowOpenedFromInterpreterOnlyClosesIt() {
		vc.show();
		// A content window built on its own frame disposes only itself on closing, and comm
		// reports off.
		vc.dispatchEvent(new WindowEvent(vc, WindowEvent.WINDOW_CLOSING));
		assertFalse(vc.isDisplayable());
		assertTrue(vc.comm.isOff());
	}

	@Test(timeout = 30000)
	public void closingValueWindowWhileItFillsCancelsTheFill() throws Exception {
		vc.vs.prepare("Car");
		VInstance first = valueWindow("Car"), second = valueWindow("Color");
		vc.vs.contentInstance = first;
		first.isActive = true;
		// Closing the active value window that contentInstance points at clears contentInstance,
		// turns comm off, drops the window from viVec and renumbers the remaining window to 0.
		first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING));
		assertTrue(vc.comm.isOff());
		assertNull(vc.vs.contentInstance);
		assertEquals(1, vc.vs.viVec.size());
		assertEquals(0, second.number);
	}

	@Test(timeout = 30000)
	public void viewRequestJoinsTheSelectionsOfTheValueWindows() throws Exception {
		vc.vs.prepare("Car");
		VInstance car = valueWindow("Car", "c1", "c2"), color = valueWindow("Color", "red", "blue", "green"),
				size = valueWindow("Size", "S");
		vc.vs.contentInstance = car;
		car.list.select(1);
		color.list.select(0);
		color.list.select(2);
		size.list.select(0);
		// Selected rows join into the request: c2 in the content window gives the head Car:c2():,
		// several rows become a bracketed list, and a single row stays a bare value.
		VRelation vr = new VRelation(vc, vc.vs, new String[] { "Color", "Size" });
		assertEquals("Car:c2():", vr.requestHead);
		assertEquals("Color:[red,green],Size:S", vr.requestCondition.toString());
		// Building the relation cleared the selections it used.
		assertEquals(0, color.list.getSelectedIndexes().length);
		color.list.select(1);
		// Built from one value window, the head is the bare class and the condition holds only
		// that window's selection.
		vr = new VRelation(vc, vc.vs, color);
		assertEquals("Car:", vr.requestHead);
		assertEquals("Color:blue", vr.requestCondition.toString());
	}
}
