/*
 * Imports a directory or `.tab` file into a Zigzag base. An optional leading `-a`/`-analyse` or
 * `-r`/`-read` switch chooses analysis only or execution. The base is opened through `modifyBase`,
 * and the file and column arguments are turned into one `$rt(...)` statement. That statement is
 * analysed and/or executed through the Session, and the outcome is printed.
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

/**Sav Zigzag ordbms Importer*/
public class Importer
{
	/**Constructor*/
	public
	Importer() {}

	/**
	 *Entry main
	 *@param arg command-line arguments
	 */
	public static
	void main(String[] arg)
		throws IOException
		{
		new Importer().execute(arg);
		}

	void
	execute(String[] arg)
		throws IOException
		{
		boolean analyzing = false;
		boolean executing = true;
		boolean hasArgError = false;
		PrintStream out = System.out;
		int argNum = arg.length;
		int iArg = 0;
		// Since && binds tighter than ||, this reads: fewer than two arguments, or an option plus
		// fewer than three in total, because an option needs both a base path and a file path
		// after it.
		if (argNum < 2 || arg[iArg].charAt(0) == '-' && argNum < 3)
			{
			out.println("Error: missing argument");
			hasArgError = true;
			}
		else if (arg[iArg].charAt(0) == '-')
			{
			// The switch text after '-' must match exactly; `-r` only restates the defaults
			// (execute, no analysis), and any other switch prints usage and exits.
			String s = arg[iArg].substring(1);
			if (s.equals("a") || s.equals("analyse"))
				{
				executing = false;
				analyzing = true;
				}
			else if (s.equals("r") || s.equals("read"))
				{
				analyzing = false;
				executing = true;
				}
			else
				{
				out.println("Error: unrecognized table options");
				hasArgError = true;
				}
			iArg++;
			}
		if (hasArgError)
			{
			out.println("Usage: ");
			out.println("java [<options>] sav.base.Importer [<options>] <db_path> <file_path> [<key_column_number> [<column_number> ...]]");
			out.println("Where:");
			out.println("<options> ::= -r[ead] | -a[nalyse]");
			out.println("<file_path> ::= <directory> | <.tab file>");
			out.println();
			out.println("Example: ");
			out.println("java sav.base.Importer Common.ass Common");
			out.println("or");
			out.println("java sav.base.Importer -a Common.ass Common/DS.tab");
			System.exit(0);
			}

		Session ss = new Session();
		ss.setContext(this);
		// iArg already skips a switch, so this is the base path and the next index is the file
		// argument.
		ss.modifyBase(arg[iArg++]);
		Status stProcess = new ConsoleStatus();
		LineStatus stDataLine = new ConsoleLineStatus(1000);
		Printer prtMessage = new ConsolePrinter();
		ss.setProcessStatus(stProcess);
		ss.setDataLineStatus(stDataLine);
		ss.setMessagePrinter(prtMessage);
		StringBuffer sb = new StringBuffer();
		// Same wrapping as the exporter: an unquoted path like Common/DS.tab becomes `$file
		// "Common/DS.tab"`, while a '$' argument is kept as written.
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
		for (; iArg < arg.length; iArg++)
			{
			sb.append(",");
			// Non-negative integers are re-emitted in normalised form, e.g. "007" becomes 7, while
			// negative or non-numeric arguments such as "-1" or "A1" are appended unchanged.
			try {
				int num = Integer.parseInt(arg[iArg]);
				if (num < 0)
					throw new java.lang.NumberFormatException();
				sb.append(num);
				}
			catch (NumberFormatException exc)
				{
				sb.append(arg[iArg]);
				}
			}
		// For example, Common.ass Common/DS.tab 1 2 yields `$rt($file "Common/DS.tab",1,2);`.
		String text = new StringBuffer("$rt(").append(sb).append(");").toString();
		Script scr = new Script(text);
		if (analyzing)
			{
			ss.analyse(scr);
			if (!ss.hasErrors())
				out.println("Analysis successful!");
			else
				out.println("Analysis unsuccessful!");
			}
		// With `-a`, executing is false, so only analysis runs; otherwise execution happens only
		// if no errors were recorded before it.
		if (!ss.hasErrors() && executing)
			ss.execute(scr);
		// This line prints even after analysis-only runs, judged by hasErrors and whether a
		// statement is left current.
		if (ss.hasErrors() || ss.curStatement() != null)
			out.println("Execution unsuccessful!");
		else
			out.println("Execution successful!");
		ss.close();
		}
}
