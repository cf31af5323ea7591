/*
 * Printer whose println and flush act on standard output.
 */
package sav.parse;

/**
 * Printing to the console.
 */
public class ConsolePrinter
	implements Printer
{
	public void flush()
	{
		System.out.flush();
	}

	public void println( String s )
	{
		System.out.println( s );
	}
}
