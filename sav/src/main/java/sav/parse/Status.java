package sav.parse;

import java.util.Date;

/**
 * A one-line state display (base path, process state): set shows the text and keeps it for get,
 * clear drops it and empties the display.
 */
public abstract class Status
{
	//Last text set
	String content;

	//Time of the last set
	Date date;

	//Whether the time is shown before the text
	boolean useDate;

	public Status()
	{
	}

	/**
	 * Forgets the text and empties the display.
	 */
	public void clear()
	{
		content = null;
		flush();
	}

	public abstract void flush();

	//Last text set, or null after clear
	public String get()
	{
		return content;
	}

	public abstract void println( String s );

	public void set( String content )
	{
		this.content = content;
		date = new Date();
		println( content );
	}
}
