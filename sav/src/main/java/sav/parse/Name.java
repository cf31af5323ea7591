package sav.parse;

/**
 * Give useful String inspections.
 * To be applied to quoted(one line), or word name.
 */
public class Name
{
	/**
	 * Whether the string can be parsed as a number.
	 */
	public static boolean isNumber( String s )
	{
		return Session.numberSpec( s ) != null;
	}

	/**
	 * Change String to quoted String.
	 * If input String is already a quoted String, then no change is applied.
	 */
	public static String toQuote( String s )
	{
		if( s == null )
		{
			return null;
		}

		s = s.trim();
		//If already quoted, no change
		if( ( s.startsWith( "'" ) && s.endsWith( "'" ) )
			|| ( s.startsWith( "\"" ) && s.endsWith( "\"" ) ) )
		{
			return s;
		}

		if( s.length() > PN.MAX_NAME_LENGTH - 2 )
		{
			s = s.substring( 0, PN.MAX_NAME_LENGTH - 2 );
		}
		return "'" + s + "'";
	}

	/**
	 * Pick string.
	 * If the input is quoted string, removes quotation.
	 * If input string is not quoted, then it returns the trimmed input value.
	 */
	public static String toTerm( String s )
	{
		if( s == null )
		{
			return null;
		}

		int length = s.length();
		if( length >= 2 && ( ( s.startsWith( "'" ) && s.endsWith( "'" ) )
			|| ( s.startsWith( "\"" ) && s.endsWith( "\"" ) ) ) )
		{
			return s.substring( 1, length - 1 );
		}
		return s.trim();
	}
}
