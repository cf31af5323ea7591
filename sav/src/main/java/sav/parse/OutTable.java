package sav.parse;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Table output of the table print commands (CommandRunner codes 5, 6 and 7).
 * A table holds the objects of one class: the head line names the key column (the class) and
 * the attribute columns, and each row gives an object's key and the values of its attributes,
 * cells separated by ';' and several values of one cell by ','. This is the ".tab" format that
 * Exporter reads back.
 * The objects are those of the runner's header (the request), the key column is named by
 * pending and the attribute columns by the remaining arguments (nodes); without columns, those
 * the objects have are taken, and without request every class of the base is written.
 * The lines go to the runner's printer, or, when the output file is a directory, to one
 * "class.tab" file per class in it.
 */
class OutTable
{
	CommandRunner runner;

	//Tables to write: class name, columns and object names of each
	Vector tables = new Vector();

	OutTable( CommandRunner runner )
	{
		this.runner = runner;
	}

	/**
	 * One class of objects: its name, its attribute columns and its objects.
	 */
	static class Table
	{
		NameSpec type;
		Vector columns = new Vector();
		Vector objects = new Vector();

		Table( NameSpec type )
		{
			this.type = type;
		}
	}

	void printHead() throws IOException
	{
		print( true, false );
	}

	void printHeadRows() throws IOException
	{
		print( true, true );
	}

	void printRows() throws IOException
	{
		print( false, true );
	}

	void print( boolean head, boolean rows ) throws IOException
	{
		if( runner.header == null )
			collectBase();
		else if( !collectRequest() )
			return;
		for( int i = 0; i < tables.size() && !runner.session.comm.isOff(); i++ )
		{
			Table table = (Table) tables.get( i );
			if( table.columns.isEmpty() && runner.nodes.isEmpty() )
				collectColumns( table );
			if( runner.toFile )
			{
				File file = new File( runner.outputFile, table.type + ".tab" );
				PrintWriter writer = new PrintWriter( new BufferedWriter( new FileWriter( file ) ) );
				runner.printer = new WPrinter( writer );
				try
				{
					write( table, head, rows );
				}
				finally
				{
					writer.close();
					runner.printer = null;
				}
			}
			else
				write( table, head, rows );
		}
	}

	void write( Table table, boolean head, boolean rows ) throws IOException
	{
		if( head )
		{
			runner.buffer.append( table.type );
			for( int i = 0; i < table.columns.size(); i++ )
				runner.buffer.append( ';' ).append( table.columns.get( i ) );
			runner.flushLine();
		}
		if( !rows )
			return;
		for( int i = 0; i < table.objects.size() && !runner.session.comm.isOff(); i++ )
		{
			NameSpec object = (NameSpec) table.objects.get( i );
			runner.buffer.append( object.getNext() );
			for( int j = 0; j < table.columns.size(); j++ )
			{
				runner.buffer.append( ';' );
				Vector values = values( object, (NameSpec) table.columns.get( j ) );
				for( int k = 0; k < values.size(); k++ )
				{
					if( k > 0 )
						runner.buffer.append( ',' );
					runner.buffer.append( values.get( k ) );
				}
			}
			runner.flushLine();
		}
	}

	/**
	 * Tables of every class of the base: each name at the top of the base whose members
	 * have attributes.
	 */
	void collectBase() throws IOException
	{
		Expression out = runner.out;
		out.reset();
		Vector types = out.items( '-' );
		for( int i = 0; i < types.size(); i++ )
		{
			NameSpec type = (NameSpec) types.get( i );
			out.enter( type ).enter( '8' );
			Vector keys = out.items( '-' );
			out.reset();
			Table table = null;
			for( int j = 0; j < keys.size(); j++ )
			{
				NameSpec object = new NameSpec( type, 56, (NameSpec) keys.get( j ) );
				if( attributes( object ).isEmpty() )
					continue;
				if( table == null )
				{
					table = new Table( type );
					tables.add( table );
				}
				table.objects.add( object );
			}
		}
	}

	/**
	 * Tables of the objects of the request, with the key column named by pending and the
	 * columns named by the other arguments.
	 * @return false when the request has no result
	 */
	boolean collectRequest() throws IOException
	{
		if( !runner.header.resolve( null ) )
			return false;
		Expression request = runner.header.expr;
		NameSpec type = null;
		if( runner.pending != null )
			type = first( runner.pending );
		Vector columns = new Vector();
		Object[] items = runner.nodes.toArray();
		for( int i = 0; i < items.length; i++ )
		{
			Clause column = (Clause) items[i];
			if( column.resolve( null ) )
				columns.addAll( column.expr.items( '8' ) );
			column.expr = null;
		}
		Vector objects = request.items( '8' );
		runner.header.expr = null;
		for( int i = 0; i < objects.size(); i++ )
		{
			NameSpec object = resolve( (NameSpec) objects.get( i ), type );
			NameSpec objectType = object.getLeft();
			Table table = null;
			for( int j = 0; j < tables.size() && table == null; j++ )
				if( ( (Table) tables.get( j ) ).type.sameTree( objectType ) )
					table = (Table) tables.get( j );
			if( table == null )
			{
				table = new Table( objectType );
				table.columns.addAll( columns );
				tables.add( table );
			}
			table.objects.add( object );
		}
		return true;
	}

	/**
	 * Full name (class:key) of a requested object: a name with a class stays, a key alone
	 * gets the given class, or else the first class of the base where it has attributes.
	 */
	NameSpec resolve( NameSpec object, NameSpec type ) throws IOException
	{
		if( object.depth > 0 )
			return object;
		if( type != null )
			return new NameSpec( type, 56, object );
		Expression out = runner.out;
		out.reset();
		Vector types = out.items( '-' );
		for( int i = 0; i < types.size(); i++ )
		{
			NameSpec full = new NameSpec( (NameSpec) types.get( i ), 56, object );
			if( !attributes( full ).isEmpty() )
				return full;
		}
		return object;
	}

	/**
	 * Columns of a table when none is given: every attribute its objects have, in order of
	 * appearance.
	 */
	void collectColumns( Table table ) throws IOException
	{
		for( int i = 0; i < table.objects.size(); i++ )
		{
			Vector attributes = attributes( (NameSpec) table.objects.get( i ) );
			for( int j = 0; j < attributes.size(); j++ )
			{
				NameSpec attribute = (NameSpec) attributes.get( j );
				boolean known = false;
				for( int k = 0; k < table.columns.size() && !known; k++ )
					known = ( (NameSpec) table.columns.get( k ) ).sameTree( attribute );
				if( !known )
					table.columns.add( attribute );
			}
		}
	}

	//Attribute names of an object
	Vector attributes( NameSpec object ) throws IOException
	{
		Expression out = runner.out;
		out.enter( object ).enter( '9' );
		Vector result = out.items( '-' );
		out.reset();
		return result;
	}

	//Values of an object's attribute
	Vector values( NameSpec object, NameSpec attribute ) throws IOException
	{
		Expression out = runner.out;
		out.enter( object ).enter( '9' );
		out.enter( attribute ).enter( '8' );
		Vector result = out.items( '8' );
		out.reset();
		return result;
	}

	//First name of a clause's value, or its text
	static NameSpec first( Clause clause ) throws IOException
	{
		NameSpec result = null;
		if( clause.resolve( null ) )
			result = clause.expr.peekFirst( '8' );
		clause.expr = null;
		if( result == null && clause.text != null && clause.text.length() > 0 )
			result = Session.nameSpec( clause.text );
		return result;
	}
}
