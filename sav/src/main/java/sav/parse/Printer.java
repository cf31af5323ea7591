package sav.parse;

/**
 * Line output of a session: messages, reports and the table output of the print commands.
 */
public interface Printer
{
	public void println( String s );

	public void flush();
}
