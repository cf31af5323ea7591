package sav.parse;

import java.io.File;

public class Error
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

	Error( Session session, Exception e, int pSource, File fData, int pData, int pageLine, int pageNumber )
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
		session.errList.add( this );
	}

	Error( Session session, int pSource, File fData, int pData, int pageLine, int pageNumber, String message )
	{
		equip( session, kind, pSource, fData, pData, pageLine, pageNumber, message );
		session.errList.add( this );
	}

	Error( Session session, Exception e, int position, int length )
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
		session.errList.add( this );
	}

	Error( Session session, int position, int length, String message )
	{
		equip( session, kind, pSource, fData, pData, position, length, message );
		session.errList.add( this );
	}

	Error( Exception e, Statement c, int pData )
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

	Error( Statement c, int pData, String message )
	{
		equip( kind, c, pData, message );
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

	Error( Statement c, int pData )
	{
		equip( kind, c, pData, null );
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
