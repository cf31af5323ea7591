package sav.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The command-line programs, each run as its own process in a temporary working folder. */
public class ProgramsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs main of the class in a child JVM in dir; returns its exit status and output. */
	public static String[] run(File dir, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), main));
		cmd.addAll(Arrays.asList(args));
		File out = File.createTempFile("out", ".txt", dir);
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		if (!p.waitFor(60, TimeUnit.SECONDS))
			p.destroyForcibly();
		String text = new String(Files.readAllBytes(out.toPath()));
		out.delete();
		return new String[] { p.isAlive() ? "hung" : String.valueOf(p.exitValue()), text };
	}

	/** Waits until a window of the type is shown; returns it. */
	public static <T extends Window> T shown(Class<T> type) throws InterruptedException {
		while (true) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isVisible())
					return type.cast(w);
		}
	}

	/** Registers a command word of the test's own making under an engine command code (the real words are hidden). */
	@SuppressWarnings("unchecked")
	public static void word(String word, int code) throws Exception {
		Field f = Class.forName("sav.parse.CommandRunner").getDeclaredField("CODE_BY_KEYWORD");
		f.setAccessible(true);
		((Hashtable<Object, Object>) f.get(null)).put(word, code);
	}

	/** Runs main of the program in this JVM; returns what it printed. */
	static String runHere(boolean export, String... args) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			if (export)
				Exporter.main(args);
			else
				Importer.main(args);
		} finally {
			System.setOut(stdout);
		}
		return buf.toString();
	}

	@Test(timeout = 60000)
	public void programsRunTheirStatementOnTheBase() throws Exception {
		// their statements begin with a hidden command word: the engine reports them as unsuccessful
		File d = tmp.getRoot();
		String base = new File(d, "A.ass").getPath(), nl = System.lineSeparator();
		Files.write(new File(d, "T.tab").toPath(), "employee; name\n101; Adams\n".getBytes());
		assertTrue(runHere(false, "-a", base, new File(d, "T.tab").getPath())
				.endsWith("Analysis unsuccessful!" + nl + "Execution unsuccessful!" + nl));
		assertTrue(runHere(true, base, new File(d, "Out").getPath()).endsWith("Execution unsuccessful!" + nl));
	}

	private void assertUsage(String[] r, String error, String program) {
		assertEquals(r[1], "0", r[0]);
		assertTrue(r[1], r[1].startsWith(error + System.lineSeparator() + "Usage: "));
		assertTrue(r[1], r[1].contains("java sav.base." + program + " Common.ass Common"));
	}

	@Test(timeout = 60000)
	public void argumentErrorsPrintUsage() throws Exception {
		File d = tmp.getRoot();
		assertUsage(run(d, "sav.base.Exporter", "A.ass"), "Error: missing argument", "Exporter");
		assertUsage(run(d, "sav.base.Importer", "A.ass"), "Error: missing argument", "Importer");
		assertUsage(run(d, "sav.base.Importer", "-a", "A.ass"), "Error: missing argument", "Importer");
		assertUsage(run(d, "sav.base.Importer", "-x", "A.ass", "T.tab"), "Error: unrecognized table options", "Importer");
	}
}
