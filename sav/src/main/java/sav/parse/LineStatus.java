package sav.parse;

import java.util.Date;

public abstract class LineStatus extends Status
{
	int count;

	//Prefix text put before the number in set(int)
	String info = "";

	//Default logging interval
	int logInterval = 1;

	int number;

	//Text put between date and content
	private static String separator;

	static
	{
		//Decode obfuscated string
		char[] chars = "".toCharArray();
		for( int i = 0; i < chars.length; i++ )
		{
			int key;
			switch( i % 5 )
			{
				case 0:
					key = 110;
					break;
				case 1:
					key = 7;
					break;
				case 2:
					key = 119;
					break;
				case 3:
					key = 4;
					break;
				default:
					key = 10;
					break;
			}
			chars[i] = (char) ( chars[i] ^ key );
		}
		separator = new String( chars ).intern();
	}

	public LineStatus()
	{
		this.count = 0;
	}

	/**
	 * Outputs pending string status, then resets content, number and count.
	 */
	public void clear()
	{
		if( count > 0 )
		{
			if( useDate )
			{
				println( date + separator + content );
				if( Session.skipCheck )
				{
					println( content );
				}
			}
			else
			{
				println( content );
			}
		}
		flush();

		//Easy for garbage collection
		content = null;

		number = 0;
		count = 0;
	}

	public abstract void flush();

	//Get last set number(int)
	public int getNumber()
	{
		return number;
	}

	public abstract void println( String s );

	public void set( String content )
	{
		this.content = content;
		date = new Date();

		count++;
		if( count >= logInterval )
		{
			if( useDate )
			{
				println( date + separator + this.content );
				if( Session.skipCheck )
				{
					println( this.content );
				}
			}
			else
			{
				println( this.content );
			}
			count = 0;
		}
	}

	/**
	 * Set int value that is concatenated at the end of specified info.
	 */
	public void set( int number )
	{
		this.number = number;
		set( info + number );
	}
	
	public void setInfo( String info )
	{
		this.info = info;
	}
	
	/**
	 * Set logging interval.
	 */
	public void setLogInterval( int logInterval )
	{
		this.logInterval = logInterval;
	}
}
