package sav.parse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import sav.outfit.Fielder;

/**
 * Reads tables into the base (CommandRunner code 10): a ".tab" file, every ".tab" file of a
 * directory, or the table written in "<" ">" right after the command. A table is made of
 * lines of cells separated by ';' (several values of one cell by ','); the head line names the
 * class (key column) and the attributes. Each row makes the object class:key, gives it its
 * values (class:key, attribute, value), and the values link back to it (attribute:value,
 * class, key), so both can be found from each other.
 * The key column and the columns to read are the runner's pending and nodes: a number is a
 * column number (0 the first), a label "N.xxxx" gives the column N; without them the first
 * column is the key and all others are read.
 */
class Exporter
{
	CommandRunner runner;

	Exporter( CommandRunner runner )
	{
		this.runner = runner;
	}

	/**
	 * Analysis without file: keeps the table written after the command in the runner's buffer
	 * for exportLinked.
	 */
	void exportAll()
	{
		Clause node = runner.node;
		String source = node.source;
		if( source == null )
			return;
		int pos = node.start;
		int depth = 0;
		char quote = 0;
		for( ; pos < source.length(); pos++ )
		{
			char c = source.charAt( pos );
			if( quote != 0 )
			{
				if( c == quote )
					quote = 0;
			}
			else if( c == '"' || c == '\'' )
				quote = c;
			else if( c == '(' )
				depth++;
			else if( c == ')' && --depth == 0 )
			{
				pos++;
				break;
			}
			else if( c == ';' || c == '<' && depth == 0 )
				break;
		}
		while( pos < source.length() && Character.isWhitespace( source.charAt( pos ) ) )
			pos++;
		if( pos >= source.length() || source.charAt( pos ) != '<' )
			return;
		int end = source.indexOf( '>', pos + 1 );
		if( end < 0 )
			return;
		runner.buffer = new StringBuffer( source.substring( pos + 1, end ) );
	}

	/**
	 * Execution: reads the file, the directory's ".tab" files, or the kept table.
	 */
	void exportLinked() throws IOException
	{
		File file = runner.outputFile;
		if( file == null )
		{
			if( runner.buffer != null )
				read( runner.buffer.toString() );
			return;
		}
		if( file.isDirectory() )
		{
			String[] names = file.list();
			Arrays.sort( names );
			for( int i = 0; i < names.length; i++ )
				if( names[i].endsWith( ".tab" ) )
					read( text( new File( file, names[i] ) ) );
		}
		else
			read( text( file ) );
	}

	static String text( File file ) throws IOException
	{
		return new String( Files.readAllBytes( file.toPath() ) );
	}

	//Column number given by a clause: its number, or the N of its label "N.xxxx"; -1 if none
	static int column( Clause clause )
	{
		try
		{
			if( clause.type == 2 )
			{
				if( clause.text == null && clause.resolve( null ) )
					return Integer.parseInt( clause.expr.peekFirst( '8' ).toString() );
				return Integer.parseInt( clause.text.trim() );
			}
			String label = clause.label.toString();
			return Integer.parseInt( label.substring( 0, label.indexOf( '.' ) ) );
		}
		catch( Exception e )
		{
			return -1;
		}
	}

	/**
	 * Reads one table text into the base.
	 */
	void read( String text ) throws IOException
	{
		Vector lines = new Vector();
		String[] rows = text.split( "\r\n|\r|\n" );
		for( int i = 0; i < rows.length; i++ )
			if( rows[i].trim().length() > 0 )
				lines.add( new Fielder( rows[i], ';' ).fields() );
		if( lines.isEmpty() )
			return;
		Vector head = (Vector) lines.get( 0 );
		int key = runner.pending == null ? -1 : column( runner.pending );
		if( key < 0 )
			key = 0;
		Vector columns = new Vector();
		Object[] items = runner.nodes.toArray();
		for( int i = 0; i < items.length; i++ )
		{
			if( items[i] == runner.pending )
				continue;
			int n = column( (Clause) items[i] );
			if( n >= 0 && n < head.size() )
				columns.add( new Integer( n ) );
		}
		if( columns.isEmpty() )
			for( int n = 0; n < head.size(); n++ )
				if( n != key )
					columns.add( new Integer( n ) );
		if( key >= head.size() )
			return;
		NameSpec type = Session.nameSpec( (String) head.get( key ) );
		if( type == null )
			return;
		for( int i = 1; i < lines.size() && !runner.session.comm.isOff(); i++ )
		{
			runner.session.setDataLine( i );
			Vector row = (Vector) lines.get( i );
			if( key >= row.size() )
				continue;
			NameSpec object = Session.nameSpec( (String) row.get( key ) );
			if( object == null )
				continue;
			Expression out = runner.out;
			out.enter( type ).enter( '8' );
			out.appendName( object );
			out.reset();
			for( int j = 0; j < columns.size(); j++ )
			{
				int n = ( (Integer) columns.get( j ) ).intValue();
				if( n >= row.size() )
					continue;
				NameSpec attribute = Session.nameSpec( (String) head.get( n ) );
				if( attribute == null )
					continue;
				Vector values = new Fielder( (String) row.get( n ), ',' ).fields();
				for( int k = 0; k < values.size(); k++ )
				{
					NameSpec value = Session.nameSpec( (String) values.get( k ) );
					if( value == null )
						continue;
					link( new NameSpec( type, 56, object ), attribute, value );
					link( new NameSpec( attribute, 56, value ), type, object );
				}
			}
		}
	}

	//Writes value as a value of the object's attribute
	void link( NameSpec object, NameSpec attribute, NameSpec value ) throws IOException
	{
		Expression out = runner.out;
		out.enter( object ).enter( '9' );
		out.enter( attribute ).enter( '8' );
		out.appendName( value );
		out.reset();
	}
}
