/*
 * Builds error records that register themselves in error lists as they are constructed.
 * Constructors taking a Session fill the record through equip and append it to session.errList.
 * Those taking a Statement append it to c.root's list and c.root.ss's list when root is set, and
 * otherwise to c's own list and c.ss's list. Exception-based constructors split e.toString() at
 * its first colon into kind and message; the others pass the static kind.
 */
package sav.parse;

import java.io.File;

public class Error
	extends Warning
{
	/**
	 * Kind label shared by the constructors that get only a message or no message.
	 */
	private static String kind;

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
					key = 29;
					break;
				case 1:
					key = 77;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 87;
					break;
				default:
					key = 126;
					break;
			}
			chars[i] = (char) ( chars[i] ^ key );
		}
		kind = new String( chars ).intern();
	}

	Error( Session session, Exception e, int pSource, File fData, int pData, int line, int column )
	{
		String s = e.toString();
		//Split class name from message
		int q = s.indexOf( ':' );
		// Example: "java.io.IOException: bad" gives kind java.io.IOException and message " bad",
		// keeping the leading space.
		if( q >= 0 )
		{
			equip( session, s.substring( 0, q ), pSource, fData, pData, line, column,
				s.substring( q + 1 ) );
		}
		else
		{
			equip( session, s, pSource, fData, pData, line, column, null );
		}
		// Registration happens in the constructor, so creating an Error is enough to record it.
		session.errList.add( this );
	}

	Error( Session session, int pSource, File fData, int pData, int line, int column, String message )
	{
		equip( session, kind, pSource, fData, pData, line, column, message );
		session.errList.add( this );
	}

	/**
	 * pSource, fData and pData here are fields, not parameters, so equip gets whatever this object
	 * already holds.
	 */
	Error( Session session, Exception e, int line, int column )
	{
		String s = e.toString();
		//Split class name from message
		int q = s.indexOf( ':' );
		if( q >= 0 )
		{
			equip( session, s.substring( 0, q ), pSource, fData, pData, line, column,
				s.substring( q + 1 ) );
			if( Session.skipCheck )
			{
				equip( session, s, pSource, fData, pData, line, column, null );
			}
		}
		else
		{
			equip( session, s, pSource, fData, pData, line, column, null );
		}
		session.errList.add( this );
	}

	Error( Session session, int line, int column, String message )
	{
		equip( session, kind, pSource, fData, pData, line, column, message );
		session.errList.add( this );
	}

	Error( Exception e, Statement c, int pos )
	{
		boolean skipCheck = Session.skipCheck;

		String s = e.toString();
		//Split class name from message
		int q = s.indexOf( ':' );
		if( q >= 0 )
		{
			equip( s.substring( 0, q ), c, pos, s.substring( q + 1 ) );
			if( skipCheck )
			{
				equip( s, c, pos, null );
			}

		}
		else
		{
			equip( s, c, pos, null );
		}
		// When root is set and skipCheck is off, the record goes only to the root's lists and the
		// method returns early.
		if( c.root != null )
		{
			c.root.ss.errList.add( this );
			c.root.errList.add( this );

			if( !skipCheck )
			{
				return;
			}
		}

		c.ss.errList.add( this );
		c.errList.add( this );
	}

	/**
	 * Adds to the root's lists or to c's own, never both.
	 */
	Error( Statement c, int pos, String message )
	{
		equip( kind, c, pos, message );
		if( c.root != null )
		{
			c.root.ss.errList.add( this );
			c.root.errList.add( this );
		}
		else
		{
			c.ss.errList.add( this );
			c.errList.add( this );
		}
	}

	Error( Statement c, int pos )
	{
		equip( kind, c, pos, null );
		if( c.root != null )
		{
			c.root.ss.errList.add( this );
			c.root.errList.add( this );
		}
		else
		{
			c.ss.errList.add( this );
			c.errList.add( this );
		}
	}
}
