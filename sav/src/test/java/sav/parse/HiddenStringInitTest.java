package sav.parse;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Each class whose hidden strings are decoded while it loads must load: the strings stay empty. */
public class HiddenStringInitTest {

	private static void load(String... names) throws ClassNotFoundException {
		for (String name : names)
			Class.forName(name, true, HiddenStringInitTest.class.getClassLoader());
	}

	@Test(timeout = 10000)
	public void classesWithGuardedDecodersLoad() throws Exception {
		load("sav.parse.Session", "sav.parse.CommandRunner", "sav.parse.Command", "sav.parse.ScriptValue",
				"sav.parse.SafeText", "sav.parse.ObjectStore", "sav.parse.TableParser", "sav.parse.XmlCsvTable",
				"sav.parse.PromptDialog", "sav.parse.ListDialog", "sav.outfit.Code", "sav.outfit.ZC");
		assertEquals("", sav.outfit.ZC.NL);
	}
}
