/*
 * Exports data from a Zigzag base to a directory or `.tab` file. It checks the argument count,
 * opens a Session on the base path through `exploreBase` and attaches console status,
 * line-progress and message outputs. It then wraps the file argument and any further arguments
 * into a single `$pt(...)` statement, runs it as a Script and prints whether execution succeeded
 * before closing the session.
 */
package sav.base;

import java.io.IOException;
import java.io.PrintStream;

import sav.parse.ConsoleLineStatus;
import sav.parse.ConsolePrinter;
import sav.parse.ConsoleStatus;
import sav.parse.LineStatus;
import sav.parse.Printer;
import sav.parse.Script;
import sav.parse.Session;
import sav.parse.Status;

/**Sav Zigzag ordbms Exporter*/
public class Exporter
{
	/**Constructor*/
	public
	Exporter() {}

	/**
	 *Entry main
	 *@param arg command-line arguments
	 */
	public static
	void main(String[] arg)
		throws IOException
		{
		new Exporter().execute(arg);
		}

	void
	execute(String[] arg)
		throws IOException
		{
		boolean hasArgError = false;
		PrintStream out = System.out;
		int argNum = arg.length;
		int iArg = 0;
		// Fewer than two arguments prints the usage text and ends the process with exit status 0,
		// so the code below can read the first two arguments without bounds checks.
		if (argNum < 2)
			{
			out.println("Error: missing argument");
			hasArgError = true;
			}
		if (hasArgError)
			{
			out.println("Usage: ");
			out.println("java sav.base.Exporter <db_path> <file_path> [<request> [<key_column_name> [<column_name> ...]]]");
			out.println("Where:");
			out.println("<file_path> ::= <directory> | <.tab file>");
			out.println("<request> ::= <Zigzag expression (for example R:r)>");
			out.println("<key_column_name> ::= <class name (for example R)>");
			out.println("<column_name> ::= <Zigzag expression, perhaps many of names (for example (R)~A1)>");
			out.println();
			out.println("Example: ");
			out.println("java sav.base.Exporter Common.ass Common");
			out.println("or");
			out.println("java sav.base.Exporter Common.ass Common/DS.tab \"database system:*\"");
			System.exit(0);
			}

		Session ss = new Session();
		ss.setContext(this);
		// The first argument is the base path; iArg then points at the file argument.
		ss.exploreBase(arg[iArg++]);
		Status stProcess = new ConsoleStatus();
		LineStatus stDataLine = new ConsoleLineStatus(1000);
		Printer prtMessage = new ConsolePrinter();
		ss.setProcessStatus(stProcess);
		ss.setDataLineStatus(stDataLine);
		ss.setMessagePrinter(prtMessage);
		StringBuffer sb = new StringBuffer();
		// A file argument that does not start with '$' becomes a `$file` term, quoted with double
		// quotes unless it already starts with a quote, e.g. Common/DS.tab gives `$file
		// "Common/DS.tab"`; a '$' argument is passed through unchanged.
		if (arg[iArg].charAt(0) != '$')
			{
			sb.append("$file ");
			char c = arg[iArg].charAt(0);
			if (c != '"' && c != '\'')
				sb.append('"').append(arg[iArg]).append('"');
			else
				sb.append(arg[iArg]);
			}
		else
			sb.append(arg[iArg]);
		iArg++;
		// Request and column arguments are appended verbatim, each after a comma, with no checking
		// here.
		for (; iArg < argNum; iArg++)
			{
			sb.append(",");
			sb.append(arg[iArg]);
			}
		// For example, Common.ass Common/DS.tab and `database system:*` yield `$pt($file
		// "Common/DS.tab",database system:*);`.
		String text = new StringBuffer("$pt(").append(sb).append(");").toString();
		Script scr = new Script(text);
		ss.execute(scr);
		// A statement still current after execute also counts as failure, even with no errors
		// recorded.
		if (ss.hasErrors() || ss.curStatement() != null)
			out.println("Execution unsuccessful!");
		else
			out.println("Execution successful!");
		ss.close();
		}
}
