package sav.parse;

import java.io.File;

public class Failure
	extends Warning
{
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
					key = 114;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 27;
					break;
				case 3:
					key = 16;
					break;
				default:
					key = 58;
					break;
			}
			chars[i] = (char) ( chars[i] ^ key );
		}
		kind = new String( chars ).intern();
	}

	Failure( Session session, Exception e, int pSource, File fData, int pData, int pageLine, int pageNumber )
	{
		String s = e.toString();
		//Split class name from message
		int q = s.indexOf( ':' );
		if( q >= 0 )
		{
			equip( session, s.substring( 0, q ), pSource, fData, pData, pageLine, pageNumber,
				s.substring( q + 1 ) );
		}
		else
		{
			equip( session, s, pSource, fData, pData, pageLine, pageNumber, null );
		}
		session.failList.add( this );
	}

	Failure( Session session, int pSource, File fData, int pData, int pageLine, int pageNumber, String message )
	{
		equip( session, kind, pSource, fData, pData, pageLine, pageNumber, message );
		session.failList.add( this );
	}

	Failure( Session session, Exception e, int position, int length )
	{
		String s = e.toString();
		//Split class name from message
		int q = s.indexOf( ':' );
		if( q >= 0 )
		{
			equip( session, s.substring( 0, q ), pSource, fData, pData, position, length,
				s.substring( q + 1 ) );
			if( Session.skipCheck )
			{
				equip( session, s, pSource, fData, pData, position, length, null );
			}
		}
		else
		{
			equip( session, s, pSource, fData, pData, position, length, null );
		}
		session.failList.add( this );
	}

	Failure( Session session, int position, int length, String message )
	{
		equip( session, kind, pSource, fData, pData, position, length, message );
		session.failList.add( this );
	}

	Failure( Exception e, Statement c, int pData )
	{
		boolean skipCheck = Session.skipCheck;

		String s = e.toString();
		//Split class name from message
		int q = s.indexOf( ':' );
		if( q >= 0 )
		{
			equip( s.substring( 0, q ), c, pData, s.substring( q + 1 ) );
			if( skipCheck )
			{
				equip( s, c, pData, null );
			}

		}
		else
		{
			equip( s, c, pData, null );
		}
		if( c.root != null )
		{
			c.root.ss.failList.add( this );
			c.root.failList.add( this );

			if( !skipCheck )
			{
				return;
			}
		}

		c.ss.failList.add( this );
		c.failList.add( this );
	}

	//From Statement
	Failure( Statement c, int pData, String message )
	{
		equip( kind, c, pData, message );
		if( c.root != null )
		{
			c.root.ss.failList.add( this );
			c.root.failList.add( this );
		}
		else
		{
			c.ss.failList.add( this );
			c.failList.add( this );
		}
	}

	//From Statement
	Failure( Statement c, int pData )
	{
		equip( kind, c, pData, null );
		if( c.root != null )
		{
			c.root.ss.failList.add( this );
			c.root.failList.add( this );
		}
		else
		{
			c.ss.failList.add( this );
			c.failList.add( this );
		}
	}
}
