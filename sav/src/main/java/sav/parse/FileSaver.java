package sav.parse;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Saves the values of a session variable into a file (CommandRunner codes 11 and 12): as text,
 * one value a line, or in binary form, the number of values followed by each value in UTF
 * form. The variable's name must pass SafeText's check.
 */
class FileSaver
{
	Session session;

	String name;

	FileSaver( Session session )
	{
		this.session = session;
	}

	FileSaver setName( String name )
	{
		this.name = name;
		return this;
	}

	//Values of the named variable
	Vector values() throws IOException
	{
		return new Variable( session, SafeText.checkSafe( name ) ).values();
	}

	void saveAsBinary( File file ) throws IOException
	{
		Vector values = values();
		DataOutputStream stream = new DataOutputStream( new BufferedOutputStream( new FileOutputStream( file ) ) );
		try
		{
			stream.writeInt( values.size() );
			for( int i = 0; i < values.size(); i++ )
				stream.writeUTF( (String) values.get( i ) );
		}
		finally
		{
			stream.close();
		}
	}

	void saveAsText( File file ) throws IOException
	{
		Vector values = values();
		PrintWriter writer = new PrintWriter( new BufferedWriter( new FileWriter( file ) ) );
		try
		{
			for( int i = 0; i < values.size(); i++ )
				writer.println( values.get( i ) );
		}
		finally
		{
			writer.close();
		}
	}
}
