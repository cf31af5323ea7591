/*
 * Status whose println and flush act on standard output.
 */
package sav.parse;

public class ConsoleStatus extends Status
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
