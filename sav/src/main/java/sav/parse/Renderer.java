package sav.parse;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Table output of given data (CommandRunner codes 8 and 9): render(data) takes the rows, each
 * name of the data being a row that starts with that name and goes on with the names of its
 * group; the rows are then written under a head line made of the header's names (render) or
 * alone (renderRows), cells separated by ';', to a printer or a file. A directory as file gets
 * a "name.tab" file, named after the first head cell (or the first cell).
 */
class Renderer
{
	Session session;

	//Rows of cells (Vector of String) taken from the data
	Vector rows = new Vector();

	Renderer( Session session )
	{
		this.session = session;
	}

	/**
	 * Takes the rows of the data.
	 */
	void render( Expression data ) throws IOException
	{
		rows = new Vector();
		for( NameSpec name = data.first( '-' ); name != null && !session.comm.isOff(); name = data.next( '-' ) )
		{
			data.consume();
			Vector row = new Vector();
			row.add( name.toString() );
			if( data.hasGroup( '8' ) )
			{
				data.enter( '8' );
				for( NameSpec cell = data.first( '8' ); cell != null; cell = data.next( '8' ) )
					row.add( cell.toString() );
				data.popState();
			}
			data.popState();
			rows.add( row );
		}
	}

	void render( File file, Expression header ) throws IOException
	{
		write( file, header, true );
	}

	void render( Printer printer, Expression header ) throws IOException
	{
		write( printer, header, true );
	}

	void renderRows( File file, Expression header ) throws IOException
	{
		write( file, header, false );
	}

	void renderRows( Printer printer, Expression header ) throws IOException
	{
		write( printer, header, false );
	}

	void write( File file, Expression header, boolean head ) throws IOException
	{
		Vector names = head( header );
		if( file.isDirectory() )
		{
			String name = null;
			if( !names.isEmpty() )
				name = (String) names.get( 0 );
			else if( !rows.isEmpty() && !( (Vector) rows.get( 0 ) ).isEmpty() )
				name = (String) ( (Vector) rows.get( 0 ) ).get( 0 );
			if( name == null )
				return;
			file = new File( file, name + ".tab" );
		}
		PrintWriter writer = new PrintWriter( new BufferedWriter( new FileWriter( file ) ) );
		try
		{
			write( new WPrinter( writer ), names, head );
		}
		finally
		{
			writer.close();
		}
	}

	void write( Printer printer, Expression header, boolean head ) throws IOException
	{
		write( printer, head( header ), head );
	}

	void write( Printer printer, Vector names, boolean head )
	{
		if( head && !names.isEmpty() )
			printer.println( join( names ) );
		for( int i = 0; i < rows.size() && !session.comm.isOff(); i++ )
		{
			session.setDataLine( i + 1 );
			printer.println( join( (Vector) rows.get( i ) ) );
		}
	}

	//Names of the header, in order
	Vector head( Expression header ) throws IOException
	{
		Vector names = new Vector();
		if( header == null )
			return names;
		for( NameSpec name = header.first( '8' ); name != null; name = header.next( '8' ) )
			names.add( name.toString() );
		return names;
	}

	//Cells of a line separated by ';'
	static String join( Vector cells )
	{
		StringBuffer line = new StringBuffer();
		for( int i = 0; i < cells.size(); i++ )
		{
			if( i > 0 )
				line.append( ';' );
			line.append( cells.get( i ) );
		}
		return line.toString();
	}
}
