/*
 * Starts the interactive Entry with a root path and base path taken from the first two arguments,
 * defaulting to "." and "Common.ass".
 */
package sav.base;

import java.io.IOException;

import sav.base.i.Entry;

public class Interpreter
{
	public Interpreter() {}

	public static void main(String[] args)
		throws IOException
		{
		new Interpreter().execute(args);
		}

	void execute(String[] args)
		throws IOException
		{
		String rootPath = ".";
		String dbPath = "Common.ass";
		if (args.length > 0)
			rootPath = args[0];
		if (args.length > 1)
			dbPath = args[1];
		new Entry(rootPath, dbPath);
		}
}
