/*
 * Runs each example demo in a child JVM in its own temporary folder and checks that the output
 * reports the engine's error on the demo's first script. UserAccessDemo is also checked for the
 * access levels it prints before that. run starts a demo, waits up to 30 seconds, then always
 * kills the process and fails when it had not ended by itself. One further test runs a session in
 * this JVM to check the prefixing report printer.
 */
package sav.example.javaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sav.parse.Session;

/**
 * The demos, each run as its own process in a temporary working folder. Their scripts begin with
 * command words ($base, $readTable, $p) that are hidden in the engine's source, so each demo stops
 * where the engine reports its first script as erroneous.
 */
public class DemosTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	static final String NL = System.lineSeparator();

	String run(String demo) throws Exception {
		File dir = tmp.newFolder(demo), out = new File(dir, "out.txt");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				"sav.example.javaz." + demo).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		boolean ended = p.waitFor(30, TimeUnit.SECONDS);
		// Called in any case, so a demo that leaves threads alive does not outlive the test.
		p.destroyForcibly();
		assertTrue(demo + " hangs", ended);
		return new String(Files.readAllBytes(out.toPath()));
	}

	@Test(timeout = 300000)
	public void everyDemoStartsAndRunsItsFirstScript() throws Exception {
		// Each demo paired with the first line of its failing script, as the error report prints
		// it between line separators.
		String[][] firstLines = {
				{ "IntroductionDemo", "$base 'users';$readTable() <User  ; Name   ; Resource  " },
				{ "TypicalDemo", "$base 'CompanyX'~;$readTable() <employee; name;           department; salary " },
				{ "ScriptDemo", "$base Users ~;$readTable() <User  ; Name   ; Resource     " },
				{ "VariableDemo", "$base 'CompanyX'~;$readTable() <employee; name;           department; salary " },
				{ "DBIterationDemo", "$base 'CompanyX'~;$readTable() <employee; name;           department; salary " },
				{ "DBGroupingDemo", "$readTable() <employee; name;           department; salary " },
				{ "DBGroupingTest", "$readTable() <department; profile;        director " },
				{ "MultiDBDemo", "$base \"Users\";$readTable() <User  ; Name   ; Resource     " },
				{ "MultiSessionTest", "$base Data ~" },
				{ "SessionThreadDemo", "= $base \"Resources\"; $p(THREAD5); $pr(Resource:);" },
				{ "CommutatorDemo", "$base ~" },
				{ "UserAccessDemo", "$pr($User:)" } };
		for (String[] d : firstLines) {
			String out = run(d[0]);
			assertTrue(d[0] + ": " + out, out.contains("sav.parse.ZException: " + NL + d[1] + NL));
			if (d[0].equals("UserAccessDemo")) // no user, a stranger, krot with his password, then the nameless entry
				assertTrue(out, out.startsWith("0.ACCESS: no-access" + NL + "1.ACCESS: no-access" + NL
						+ "2.ACCESS: edit" + NL + "3.ACCESS: read" + NL));
		}
	}

	@Test(timeout = 30000)
	@SuppressWarnings("unchecked")
	public void myPrinterPrefixesEveryReportLine() throws Exception {
		// Registers t2 under engine code 2 through reflection on the keyword table, as
		// ProgramsTest.word does.
		Field f = Class.forName("sav.parse.CommandRunner").getDeclaredField("CODE_BY_KEYWORD");
		f.setAccessible(true);
		((Hashtable<Object, Object>) f.get(null)).put("t2", 2); // a word of the test's own: prints its values a line each
		Session ss = new Session(tmp.getRoot().getPath());
		ss.modifyBase("Data");
		// MyPrinter prefixes each report line; the report reaches standard output, which is
		// captured below.
		ss.setReportPrinter(new MyPrinter("Session 7: "));
		PrintStream stdout = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			ss.z("Data:d1;Data:d2;$t2(Data/)");
		} finally {
			System.setOut(stdout);
		}
		// Two values give two prefixed lines and nothing more.
		assertEquals("Session 7: d1" + NL + "Session 7: d2" + NL, buf.toString());
	}
}
