/*
 * LineStatus that writes its lines to standard output; the no-argument constructor prints on every
 * set.
 */
package sav.parse;

//For default creation
public class ConsoleLineStatus extends LineStatus
{
	public ConsoleLineStatus( int logInterval )
	{
		this.logInterval = logInterval;
	}

	public ConsoleLineStatus()
	{
		this.logInterval = 1;
	}

	public void flush()
	{
		System.out.flush();
	}

	public void println( String s )
	{
		System.out.println( s );
	}
}
