/*
 * Runs table commands as scripts through Session.z. Before any test of the class, the test words
 * t1, t5, t7, t8, t10, t11 and t12 are put into CommandRunner.CODE_BY_KEYWORD under their own
 * codes, and tfile is put into Session.hTypes. Each script test opens a Session on a base that
 * session empties first. It then checks either the files a command writes into the temporary
 * folder or the text a WPrinter collects in a StringWriter. The last two tests call TableParser
 * and XmlCsvTable directly.
 */
package sav.parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Table commands as a script runs them: reading a table into the base, writing tables, rendering
 * data and saving a variable. The command words are hidden, so the test registers its own.
 */
public class TableTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void words() {
		// Word tN maps to code N, so t10 runs code 10.
		int[] codes = { 1, 5, 7, 8, 10, 11, 12 };
		for (int i = 0; i < codes.length; i++)
			CommandRunner.CODE_BY_KEYWORD.put("t" + codes[i], Integer.valueOf(codes[i]));
		// tfile gets type -2, the same value ScriptTest gives t7, and marks the quoted string
		// after it as a file path.
		Session.hTypes.put("tfile", Integer.valueOf(-2));
	}

	private Session session(String base) throws IOException {
		Session ss = new Session(tmp.getRoot().getPath());
		// Emptying the named base means every test starts with no data.
		ss.clearBase(base);
		return ss;
	}

	private String lines(File f) throws IOException {
		// Lines joined by |, e.g. a|b for a file holding a and b.
		return String.join("|", Files.readAllLines(f.toPath()));
	}

	/**
	 * The header names the table and its columns, and each row's first field becomes the entry:
	 * employee:101 gets name Adams and salary 50000.
	 */
	private static final String EMPLOYEES = "$t10() <employee; name; salary\n101; Adams; 50000\n102; Clark; 30000\n>";

	@Test(timeout = 30000)
	public void tableReadIntoTheBaseIsWrittenAsTabFileAndReadBack() throws Exception {
		Session ss = session("a");
		assertEquals(1, ss.z(EMPLOYEES));
		Base b = ss.base();
		assertEquals("50000", b.attrValue("employee:101", "salary"));
		// The data can also be read the other way round: salary:50000 lists employee 101.
		assertArrayEquals(new String[] { "101" }, b.attrArray("salary:50000", "employee"));
		assertEquals(1, ss.z("department:1 (profile:'IT')"));
		assertEquals("IT", b.attrTerm("department:1", "profile"));

		// Each table is written into the folder out as employee.tab, with its fields separated by
		// semicolons.
		assertEquals(1, ss.z("$t5($tfile \"out\")"));
		File tab = new File(tmp.getRoot(), "out/employee.tab");
		assertEquals("employee;name;salary|101;Adams;50000|102;Clark;30000", lines(tab));
		ss.close();

		Session back = session("b");
		// With 0 and 2, the read keeps salary but not name, so employee 102 has a salary and no
		// name.
		assertEquals(1, back.z("$t10($tfile \"out/employee.tab\", 0, 2)"));
		b = back.base();
		assertEquals("30000", b.attrValue("employee:102", "salary"));
		assertEquals(0, b.attrSize("employee:102", "name"));
		back.close();
	}

	@Test(timeout = 30000)
	public void requestsArePrintedAndDataRenderedUnderTheHeaderNames() throws Exception {
		Session ss = session("c");
		ss.z(EMPLOYEES);
		StringWriter sw = new StringWriter();
		// Report output goes to sw so that it can be compared as one string.
		ss.setReportPrinter(new WPrinter(new PrintWriter(sw)));
		assertEquals(1, ss.z("$t5(employee/, employee, salary)"));
		assertEquals(1, ss.z("$t7(employee/)"));
		assertEquals(1, ss.z("$t8((name, salary), employee:)"));
		// t5 prints the requested columns, t7 prints whole rows, and t8 prints the listed names
		// and then employee with its keys on one line.
		assertEquals("employee;salary|101;50000|102;30000|101;Adams;50000|102;Clark;30000|name;salary|employee;101;102",
				sw.toString().trim().replace(System.lineSeparator(), "|"));
		ss.close();
	}

	@Test(timeout = 30000)
	public void variableIsSavedAsTextOrBinary() throws Exception {
		Session ss = session("e");
		Variable x = ss.var("x");
		x.add("a");
		x.add("b");
		// t11 writes one item per line.
		assertEquals(1, ss.z("$t11($tfile \"x.txt\", x)"));
		assertEquals("a|b", lines(new File(tmp.getRoot(), "x.txt")));
		// t12 writes the count as an int and then each item in writeUTF form, which is how
		// DataInputStream reads it back.
		assertEquals(1, ss.z("$t12($tfile \"x.bin\", x)"));
		DataInputStream in = new DataInputStream(new FileInputStream(new File(tmp.getRoot(), "x.bin")));
		assertEquals(2, in.readInt());
		assertEquals("a", in.readUTF());
		assertEquals("b", in.readUTF());
		in.close();
		ss.close();
	}

	@Test(timeout = 30000)
	public void rowsArePrintedWholeAndOneCharacterLinesKept() throws Exception {
		Session ss = session("r");
		ss.z("N:7; M:ab");
		StringWriter sw = new StringWriter();
		ss.setReportPrinter(new WPrinter(new PrintWriter(sw)));
		assertEquals(1, ss.z("$t1()"));
		assertEquals(1, ss.z("$t1(N/)"));
		// $t1() prints every row run together as MM:abNN:7, and $t1(N/) then prints the single
		// character 7 as a line of its own.
		assertEquals("MM:abNN:7|7", sw.toString().trim().replace(System.lineSeparator(), "|"));
		ss.close();
	}

	@Test(timeout = 30000)
	public void rowsFileIsClosedWhenTheCommandEnds() throws Exception {
		Session ss = session("f");
		ss.z("M:ab");
		assertEquals(1, ss.z("$t1($tfile \"rows.txt\", M/)"));
		File f = new File(tmp.getRoot(), "rows.txt");
		assertEquals("ab", lines(f));
		// no open handle of this process is left on the file (where the system lists them)
		File[] fds = new File("/proc/self/fd").listFiles();
		for (int i = 0; fds != null && i < fds.length; i++)
			assertNotEquals(f.getCanonicalPath(), fds[i].getCanonicalPath());
		ss.close();
	}

	@Test
	public void tableFileWithMultiByteCharactersIsReadWhole() throws IOException {
		FileWriter w = new FileWriter(new File(tmp.getRoot(), "item"));
		// Both rows hold a character outside ASCII, and the data row's field must come back whole.
		w.write("k;\u00e9\n1;\u00fc\n");
		w.close();
		TableParser t = new TableParser(tmp.getRoot(), new Vector(Arrays.asList("item")));
		t.load();
		assertEquals(2, t.rowCount());
		// The header is row 0, so row 1 is the data row and its field 1 is the ü.
		assertEquals("\u00fc", ((Vector) t.rows.elementAt(1)).elementAt(1));
	}

	@Test
	public void recordsKeepTheHeaderColumns() {
		XmlCsvTable t = new XmlCsvTable(tmp.getRoot(), new Vector(Arrays.asList("item")));
		AttributesImpl at = new AttributesImpl();
		at.addAttribute("", "a", "a", "CDATA", "1");
		// Two records with the single attribute a, and each row must have as many cells as the
		// header.
		t.addRecord("x", "n", at);
		t.addRecord("y", "n", at);
		// Row 0 is the header, so row 2 is the second record, and its cell 3 holds the value of a.
		Vector row = (Vector) t.rows.elementAt(2);
		assertEquals(t.headerCount(), row.size());
		assertEquals("1", row.elementAt(3));
	}
}
