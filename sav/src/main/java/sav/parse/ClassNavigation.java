/*
 * Answers queries about the named members held in the Expression cursor ass, returning them as
 * strings, arrays, vectors, counts or flags, and copies member structure into another Variable.
 * Every query that takes a property and gets a non-null one first enters that property's name spec
 * and then group 56, runs its cursor operations under a category, and then calls reset. With a
 * null property the query runs at the cursor's current position and leaves the cursor there. The
 * public overloads pass the category field, so setCategory changes what they see, while term
 * always uses 45.
 */
package sav.parse;

import java.io.IOException;
import java.util.Vector;

public abstract class ClassNavigation
{
	/**
	 * Cursor shared by all methods; enter, seek, first and next move it, so each query resets it
	 * after entering a property.
	 */
	Expression ass;

	/**
	 * Category used by the public overloads; 56 until setCategory replaces it.
	 */
	int category = 56;

	/**
	 * Sizes the result from count(category), then takes first and next that many times, so it
	 * relies on the count matching what the cursor yields.
	 */
	String[] array( String property, int category )
		throws IOException
	{
		//No need of try-catch
		//Here the Expression is managed in stack manner

		//Navigate to the property
		if( property != null )
		{
			// Entering the property's name and then group 56 places the cursor inside that
			// property's content; the reset at the end undoes both steps.
			ass.enter( Session.nameSpec( property ) ).enter( 56 );
		}

		String[] a = new String[(int) ass.count( category )];

		NameSpec n = ass.first( category );
		for( int i = 0; i < a.length; i++ )
		{
			a[i] = n.toString();
			n = ass.next( category );
		}

		//Pop cursor back
		if( property != null )
		{
			// Reset runs only after an enter, so a null property leaves the cursor at the caller's
			// position.
			ass.reset();
		}

		return a;
	}

	public String[] array( String property )
		throws IOException
	{
		return array( property, category );
	}

	/**
	 * With a null name returns the last member; otherwise seeks name and steps back once, so the
	 * result is the member before name under category, or null.
	 */
	String back( String property, String name, int category )
		throws IOException
	{
		//No need of try-catch
		//Here the Expression is managed in stack manner

		if( property != null )
		{
			ass.enter( Session.nameSpec( property ) ).enter( 56 );
		}

		NameSpec n = null;
		if( name == null )
		{
			n = ass.last( category );
		}
		else
		{
			ass.seek( Session.nameSpec( name ) );
			n = ass.previous( category );
		}

		//Pop cursor back
		if( property != null )
		{
			ass.reset();
		}

		if( n == null )
		{
			return null;
		}

		return n.toString();
	}

	public String back( String property, String name )
		throws IOException
	{
		return back( property, name, category );
	}

	/**
	 * Traverse sequences in branches
	 */
	void branch1( Expression c, Expression target )
		throws IOException
	{
		// Walks each category-45 member of c and enters the same name in target; c.consume and
		// target.enter are the pushes that the popState pair at the end of each pass undoes, so
		// each pass returns both cursors to the depth it started at.
		boolean skipCheck = Session.skipCheck;

		//Go to the branch level
		NameSpec n = c.first( 45 );

		// still makes the null check run on the pass after each next, which is how the loop ends
		// when c has no further members.
		boolean still = !skipCheck;
		while( true )
		{
			if( still )
			{
				if( n == null )
				{
					break;
				}
				still = false;
			}

			//Push cursor
			c.consume();


			target.enter( n );

			// For a leaf group 56, group 56 is attached in target; without skipCheck both cursors
			// are then popped and the walk moves on without descending.
			if( c.isLeaf( 56 ) )
			{
				target.attach( 56 );
				if( !skipCheck )
				{
					c.popState();
					target.popState();
					n = c.next( 45 );
					still = true;
					continue;
				}
			}

			// Nested groups recurse with both cursors inside group 56; this popState pair undoes
			// those enters before the pair below undoes the member push.
			if( c.hasGroup( 56 ) )
			{
				c.enter( 56 );
				target.enter( 56 );

				branch1( c, target );

				c.popState();
				target.popState();
			}

			c.popState();
			target.popState();
			n = c.next( 45 );

			still = true;
		}
	}

	String first( String property, int category )
		throws IOException
	{
		return next( property, null, category );
	}

	public String first( String property )
		throws IOException
	{
		return first( property, category );
	}

	/**
	 * Copies the member tree under property from ass into target's expression through branch1;
	 * only ass is reset here, not target's cursor.
	 */
	public void generalizeTo( String property, Variable target )
		throws IOException
	{
		//No need of try-catch
		//Here the Expression is managed in stack manner

		if( property != null )
		{
			ass.enter( Session.nameSpec( property ) ).enter( 56 );
		}

		Expression t = target.ass;

		branch1( ass, t );

		if( property != null )
		{
			ass.reset();
		}
	}

	boolean has( String property, String name, int category )
		throws IOException
	{
		//No need of try-catch
		//Here the Expression is managed in stack manner

		if( property != null )
		{
			ass.enter( Session.nameSpec( property ) ).enter( 56 );
		}

		// Membership is tested under the given category at the entered level, using the name's
		// spec.
		boolean b = ass.contains( Session.nameSpec( name ), category );

		if( property != null )
		{
			ass.reset();
		}

		return b;
	}

	public boolean has( String property, String name )
		throws IOException
	{
		return has( property, name, category );
	}

	public boolean hasNumber( String property )
		throws IOException
	{
		if( property != null )
		{
			ass.enter( Session.nameSpec( property ) ).enter( 56 );
		}

		// Tests category 37, whatever the category field holds.
		boolean b = ass.hasCategory( 37 );

		if( property != null )
		{
			ass.reset();
		}

		return b;
	}

	public boolean isEmpty( String property )
		throws IOException
	{
		if( property != null )
		{
			ass.enter( Session.nameSpec( property ) ).enter( 56 );
		}

		// A property counts as empty when the cursor reports it has not started.
		boolean b = !ass.hasStarted();

		if( property != null )
		{
			ass.reset();
		}

		return b;
	}

	String last( String property, int category )
		throws IOException
	{
		if( property != null )
		{
			ass.enter( Session.nameSpec( property ) ).enter( 56 );
		}

		NameSpec n = ass.last( category );

		if( property != null )
		{
			ass.reset();
		}

		if( n == null )
		{
			return null;
		}

		return n.toString();
	}

	public String last( String property )
		throws IOException
	{
		return last( property, category );
	}

	/**
	 * With a null name returns the first member; otherwise seeks name and steps forward, giving
	 * the member after name or null.
	 */
	String next( String property, String name, int category )
		throws IOException
	{
		//No need of try-catch
		//Here the Expression is managed in stack manner

		if( property != null )
		{
			ass.enter( Session.nameSpec( property ) ).enter( 56 );
		}

		NameSpec n = null;

		if( name == null )
		{
			n = ass.first( category );
		}
		else
		{
			ass.seek( Session.nameSpec( name ) );
			n = ass.next( category );
		}

		//Pop cursor back
		if( property != null )
		{
			ass.reset();
		}

		if( n == null )
		{
			return null;
		}
		return n.toString();
	}

	public String next( String property, String name )
		throws IOException
	{
		return next( property, name, category );
	}

	/**
	 * Collects up to size members into a and trims it to the number found, e.g. size 5 with three
	 * members yields a three-element array.
	 */
	String[] nextArray( String property, String name, int size, int category )
		throws IOException
	{
		boolean skipCheck = Session.skipCheck;

		String[] a = new String[size];

		NameSpec t = null;

		if( property != null )
		{
			ass.enter( Session.nameSpec( property ) ).enter( 56 );
		}

		if( name == null )
		{
			t = ass.first( category );
		}
		else
		{
			// Unlike next, the seek result itself is kept, so the named member is the first
			// element returned.
			t = ass.seek( Session.nameSpec( name ) );
		}

		boolean still = !skipCheck;
		int i = 0;
		while( true )
		{
			if( still )
			{
				if( t == null )
				{
					break;
				}
				still = false;
			}

			//Connect all elements
			a[i] = t.toString();

			//Counter advance
			i++;
			// Stops before calling next once the array is full, so the cursor is not moved past
			// the last collected member.
			if( i == size )
			{
				break;
			}

			t = ass.next( category );

			still = true;
		}

		//Reset cursor
		if( property != null )
		{
			ass.reset();
		}

		if( size > i )
		{
			String[] b = new String[i];
			System.arraycopy( a, 0, b, 0, i );
			return b;
		}

		return a;
	}

	public String[] nextArray( String property, String name, int size )
		throws IOException
	{
		return nextArray( property, name, size, category );
	}

	/**
	 * Set initial category for naming.
	 */
	void setCategory( int category )
	{
		this.category = category;
	}

	int size( String property, int category )
		throws IOException
	{
		if( property != null )
		{
			ass.enter( Session.nameSpec( property ) ).enter( 56 );
		}

		int count = (int) ass.count( category );

		if( property != null )
		{
			ass.reset();
		}

		return count;
	}

	public int size( String property )
		throws IOException
	{
		return size( property, category );
	}

	/**
	 * Get quoted string or first-level name.
	 */
	public String term( String property )
		throws IOException
	{
		// Uses category 45 instead of the field; a value starting with a single quote loses its
		// first and last characters, e.g. 'abc' becomes abc.
		String s = first( property, 45 );
		if( s == null )
		{
			return null;
		}
		else
		{
			if( s.startsWith( "'" ) )
			{
				return s.substring( 1, s.length() - 1 );
			}
			else
			{
				return s;
			}
		}
	}

	/**
	 * Same as first: the first member under category, or null.
	 */
	String value( String property, int category )
		throws IOException
	{
		return first( property, category );
	}

	public String value( String property )
		throws IOException
	{
		return value( property, category );
	}

	/**
	 * Reads count members into a Vector presized to count, taking first and then next for each
	 * one.
	 */
	Vector values( String property, int category )
		throws IOException
	{
		boolean skipCheck = Session.skipCheck;

		if( property != null )
		{
			ass.enter( Session.nameSpec( property ) ).enter( 56 );
		}

		int count = (int) ass.count( category );
		Vector v = new Vector( count );
		NameSpec t = ass.first( category );

		boolean still = !skipCheck;
		int i = 0;
		while( true )
		{
			if( still )
			{
				if( i >= count )
				{
					break;
				}
				still = false;
			}

			//Connect all elements
			v.add( t.toString() );

			//Counter advance
			t = ass.next( category );
			// i counts added members; the check at the top of the loop stops it once count have
			// been read.
			i++;
			
			still = true;
		}

		if( property != null )
		{
			ass.reset();
		}

		return v;
	}

	public Vector values( String property )
		throws IOException
	{
		return values( property, category );
	}
}
