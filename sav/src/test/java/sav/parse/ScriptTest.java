/*
 * Runs script text through Session.z, and through analyse and execute on a Script, mostly on a
 * base that data seeds with users, owners and numbers. The return value of z carries the outcome:
 * 1 when the statements succeed, 0 when one fails, and -1 for an error once errors are no longer
 * thrown. Commands and functions are reached under the test words t5 and t6, and a file type under
 * t7. These are put into the static maps CommandRunner.CODE_BY_KEYWORD, Command.keywordCodes and
 * Session.hTypes. Those maps are shared by every test in the JVM, so unregister removes the words
 * after each test.
 */
package sav.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.TreeSet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Script text to execution: statements, analysis errors, failures, and the
 * commands and functions reached through words registered here only.
 */
public class ScriptTest {

	@Rule
	public TemporaryFolder dir=new TemporaryFolder();

	@After
	public void unregister() {
		// Taking the words out keeps a code set here from reaching other test classes through the
		// same static maps.
		CommandRunner.CODE_BY_KEYWORD.remove("t5");
		Command.keywordCodes.remove("t6");
		Session.hTypes.remove("t7");
	}

	private static String values(Session ss,String name) throws Exception {
		// A TreeSet makes the result sorted and free of duplicates, e.g. [ann, rob], whatever
		// order the walk gives.
		TreeSet<String> set=new TreeSet<String>();
		Variable v=ss.var(name);
		for(String s=v.first();s!=null;s=v.next())
			set.add(s);
		return set.toString();
	}

	private Session data() throws Exception {
		Session ss=new Session(dir.getRoot().getPath());
		// One call runs every statement: User entries carry Name and Role in parentheses, and N
		// gets two values, 3 and 4.
		assertEquals(1,ss.z("User:ann (Name:Anna, Role:edit); User:dan (Name:Daniel);\nOwner:ann; Owner:rob; N:3; N:4"));
		return ss;
	}

	@Test(timeout=20000)
	public void pathsAndAssignments() throws Exception {
		Session ss=data();
		// The trailing slash lists the names under Owner, ann and rob.
		assertEquals(1,ss.z("$x = Owner/"));
		assertEquals("[ann, rob]",values(ss,"x"));
		// Only users that are also in $x are kept: ann is both, rob is only an owner.
		assertEquals(1,ss.z("$y = User/$x"));
		assertEquals("[ann]",values(ss,"y"));
		// A:b c is stored as one item with its space.
		assertEquals(1,ss.z("$c = A:b c"));
		assertEquals("[A:b c]",values(ss,"c"));
		// Each Data:# adds a fresh numbered item, 1 and then 2.
		assertEquals(1,ss.z("Data:#; Data:#; $d = Data/"));
		assertEquals("[1, 2]",values(ss,"d"));
		// Quoted names keep their quotes, and the filter on $Password picks 'krot'.
		assertEquals(1,ss.z("$User:'krot' ($Password:'k1'); $k = $User/($Password:'k1')"));
		assertEquals("['krot']",values(ss,"k"));
		// After a run that succeeds, no statement is left current.
		assertNull(ss.curStatement());
	}

	@Test(timeout=20000)
	public void filtersAndFailures() throws Exception {
		Session ss=data();
		// A parenthesised filter keeps the users whose attributes match: only dan has Name:Daniel.
		assertEquals(1,ss.z("$u = User/(Name:Daniel)"));
		assertEquals("[dan]",values(ss,"u"));
		// Both conditions must match on the same entry; ann has both.
		assertEquals(1,ss.z("$u = User:(Name:Anna, Role:edit)"));
		assertEquals("[ann]",values(ss,"u"));
		// No user has Role:read, so the statement fails, z returns 0 and $u ends empty.
		assertEquals(0,ss.z("$u = User/(Name:Anna, Role:read)"));
		assertEquals("[]",values(ss,"u"));
		// With failures set to throw, a path to a missing name raises ZException instead of
		// returning 0.
		ss.setFailExcepted(true);
		try {
			ss.z("$u = User/nobody");
			fail();
		}
		catch(ZException e){
		}
	}

	@Test(timeout=20000)
	public void holdersOfAValue() throws Exception {
		Session ss=new Session(dir.getRoot().getPath());
		assertEquals(1,ss.z("employee:101 (name:Adams, salary:50000); employee:102 (salary:30000); manager:7 (salary:30000)"));
		// The trailing ^ selects the holders of the value: only employee 102 has salary 30000, and
		// manager 7 is not an employee.
		assertEquals(1,ss.z("$x = employee:(salary:30000^);"));
		assertEquals("[102]",values(ss,"x"));
		// The value may come from a variable: $z set to 50000 picks 101.
		ss.var("z").set("50000");
		assertEquals(1,ss.z("$x = employee:(salary:$z^);"));
		assertEquals("[101]",values(ss,"x"));
		assertEquals(0,ss.z("$x = employee:(salary:12345^);"));
	}

	@Test(timeout=20000)
	public void analysisErrorsHavePositionsAndStopTheScript() throws Exception {
		Session ss=new Session(dir.getRoot().getPath());
		String text="Kept:a;\n  $u = User/^(Name:Anna)";
		Script script=new Script(text);
		ss.analyse(script);
		assertTrue(script.hasErrors());
		Error error=ss.errors()[0];
		assertEquals(text.indexOf('^'),error.position());
		assertEquals(2,error.iLine);
		// A script with analysis errors runs none of its statements, so even the valid Kept:a is
		// never stored and $k stays empty.
		ss.execute(script);
		assertEquals(0,ss.z("$k = Kept/"));
		try {
			ss.z("$nosuch(a)");
			fail();
		}
		catch(ZException e){
		}
		// Once errors are no longer thrown, an unclosed parenthesis makes z return -1.
		ss.setErrExcepted(false);
		assertEquals(-1,ss.z("$u = (A"));
	}

	@Test(timeout=20000)
	public void compileOnceExecuteMany() throws Exception {
		Session ss=data();
		// The script is analysed once and executed per name, and $name is read at each run: Anna
		// gives [ann], Nobody gives an empty result that counts as a failure.
		Script script=new Script("$user = User/(Name:$name);");
		ss.analyse(script);
		assertFalse(script.hasErrors());
		String[] names={"Anna","Nobody"};
		String[] users={"[ann]","[]"};
		for(int i=0;i<names.length;i++){
			ss.var("name").set(names[i]);
			ss.execute(script);
			assertEquals(users[i],values(ss,"user"));
			assertEquals(i==1,script.hasFailures());
			assertNull(ss.curStatement());
		}
	}

	@Test(timeout=30000)
	public void commandCodes() throws Exception {
		Session ss=data();
		// codes 5, 7, 8, 10, 11 and 12 are in TableTest; code, script, status, report (null: the output layout is not checked here)
		String[][] cases={
			{"0","$t5(\"row\", 'col')","1",""},
			{"0","$t5(\"row\")","-1",""},
			{"1","$t5(User/)","1","anndan\n"},
			{"2","$t5(User/, 'xy')","1","ann\ndan\nxy\n"},
			{"3","$t5(User:)","1",null},
			{"4","$t5(User:)","1",null},
			{"6","$t5(N/, User/)","1",null},
			{"9","$t5(N/, User/)","1","ann\ndan\n"},
			{"12","$t5(User/)","-1",""},
			{"13","$t5(User/)","0",""},
			{"14","$t5(Owner/, N/, User/)","0",""},
			{"15","$t5(Owner/, ann, N/)","1",""},
			{"16","$t5(Owner/, N/)","1",""},
		};
		// Errors must return -1 here rather than throw, since some cases expect -1.
		ss.setErrExcepted(false);
		for(int i=0;i<cases.length;i++){
			// The single word t5 is mapped to each case's code before that case runs.
			CommandRunner.CODE_BY_KEYWORD.put("t5",new Integer(cases[i][0]));
			// Warnings are cleared so that the report holds this case's output only.
			ss.clearWarnings();
			assertEquals(cases[i][1],Integer.parseInt(cases[i][2]),ss.z(cases[i][1]));
			// Carriage returns are dropped so that the expected reports hold on any line
			// separator.
			String report=ss.report().replace("\r","");
			if(cases[i][3]!=null)
				assertEquals(cases[i][1],cases[i][3],report);
		}
	}

	@Test(timeout=20000)
	public void commandFailureStopsAtItsStatement() throws Exception {
		Session ss=data();
		// t7 gets -2, the same type that TableTest gives tfile.
		Session.hTypes.put("t7",new Integer(-2));
		CommandRunner.CODE_BY_KEYWORD.put("t5",new Integer(11));
		String text="Kept:a;\n$t5($t7 \"c.txt\", Nothing/); Kept:b";
		// The command fails on Nothing/, so z returns 0 and Kept:b after it never runs.
		assertEquals(0,ss.z(text));
		// The failed statement stays current: begin is its offset at the $, and getLineNumber
		// counts from 1.
		assertEquals(text.indexOf('$'),ss.curStatement().begin());
		assertEquals(2,ss.curStatement().getLineNumber());
		assertEquals(1,ss.z("$k = Kept/"));
		assertEquals("[a]",values(ss,"k"));
	}

	@Test(timeout=20000)
	public void functionKinds() throws Exception {
		Session ss=data();
		// Kind 1 yields a single number, checked here only to be digits.
		Command.keywordCodes.put("t6",new Integer(1));
		assertEquals(1,ss.z("$r = $t6(Owner/, N/)"));
		assertTrue(values(ss,"r").matches("\\[\\d+\\]"));
		// kind, result of $r = $t6(Owner/, N/)
		String[][] cases={
			{"2","[ann]"},
			{"3","[ann]"},
			{"4","[4]"},
			{"7","[3, 4, ann, rob]"},
			{"8","[3, 4, ann, rob]"},
		};
		// Each kind turns Owner/ and N/ into a different result: kinds 2 and 3 give ann, kind 4
		// gives 4, and kinds 7 and 8 give both lists joined.
		for(int i=0;i<cases.length;i++){
			Command.keywordCodes.put("t6",new Integer(cases[i][0]));
			assertEquals(cases[i][0],1,ss.z("$r = $t6(Owner/, N/)"));
			assertEquals(cases[i][0],cases[i][1],values(ss,"r"));
		}
		ss.clearWarnings();
		// Kind 6 with a single argument fails: z returns 0 and the session records a failure.
		Command.keywordCodes.put("t6",new Integer(6));
		assertEquals(0,ss.z("$r = $t6(Owner/)"));
		assertTrue(ss.hasFailures());
	}

	@Test(timeout=20000)
	public void sessionsOnOneBaseKeepEachOthersWrites() throws Exception {
		String root=dir.getRoot().getPath();
		Session a=new Session(root),b=new Session(root),c=new Session(root);
		a.clearBase("Shared");
		// Item:first lands in Shared, the base that clearBase has just emptied.
		a.z("Item:first");
		a.modifyBase("Shared");
		// Two sessions hold the same base open for writing at once.
		b.modifyBase("Shared");
		assertEquals(1,a.z("Item:a"));
		assertEquals(1,b.z("Item:b; Item:#"));
		// c only reads, yet it already sees a, b and b's numbered item 1 while both writers are
		// still open.
		c.exploreBase("Shared");
		assertEquals(1,c.z("$x = Item/"));
		assertEquals("[1, a, b, first]",values(c,"x")); // the writers are still open
		// a's Item:# numbers its item 2, after b's 1, so the writers share one numbering.
		assertEquals(1,a.z("Item:#"));
		a.close();
		b.close();
		// Once the writers are closed, c also sees their later writes.
		assertEquals(1,c.z("$x = Item/"));
		assertEquals("[1, 2, a, b, first]",values(c,"x"));
	}

	@Test(timeout=20000)
	public void readmeExampleKeepsTheCarsInItsBase() throws Exception {
		String root=dir.getRoot().getPath();
		Session ss=new Session(root);
		ss.modifyBase("Cars.ass");
		// The path ../examples/Cars.z is taken from the working directory, so the test must run
		// from the module folder.
		assertEquals(1,ss.z(new String(java.nio.file.Files.readAllBytes(new java.io.File("../examples/Cars.z").toPath()))));
		assertEquals("[c1, c3]",values(ss,"red"));
		ss.close();
		// A new session on the same base finds the cars, but not $red, since variables live in the
		// session.
		ss=new Session(root);
		ss.modifyBase("Cars.ass");
		assertEquals(1,ss.z("$x = Car:(Color:red)"));
		assertEquals("[c1, c3]",values(ss,"x"));
		assertEquals(0,ss.z("$z = $red")); // a variable is not kept in the base
	}
}
