/*
 * Builds a CsvTable one record at a time from XML elements. addRecord gives each record a number,
 * its text or name, and its attribute values, and widens the header when an attribute name is new.
 * The header row, created with the first record, holds the file name, SafeText.suffix and
 * SafeText.prefix, then one attribute name per column. The file name comes from the column list
 * and the two strings in texts. load restores lastIndex from the last saved row so that numbering
 * continues.
 */
package sav.parse;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.xml.sax.Attributes;

class XmlCsvTable extends CsvTable
{ static int headerIndex ;
  
  /**
   * A positive value is used once as the next record number and then reset to 0.
   */
  int pendingIndex ;
  /**
   * Number given to the most recent record; the next automatic number is built from it.
   */
  int lastIndex ;
  
  /**
   * Two strings used by buildHeaderName: the first stands for a null sole column, and the second
   * ends every name.
   */
  private static String[] texts ;

  /**
   * Each string is run through an XOR with a repeating five-value key and then interned.
   */
  static
  { String[] p = new String[ 2 ] ;
    //
    char[] q = "".toCharArray() ;
    int a = q.length ;
    int r = 0 ;
    if ( a > 0 ) do
    { int k ;
      switch ( r % 5 )
      { case 0:  k = 123 ; break ;
        case 1:  k = 2 ; break ;
        case 2:  k = 121 ; break ;
        case 3:  k = 19 ; break ;
        default: k = 29 ; break ;
      }
      q[ r ] = (char) ( q[ r ] ^ k ) ;
      r++ ;
    }
    while ( r < a ) ;
    p[ 0 ] = new String( q ).intern() ;
    //
    char[] q1 = "".toCharArray() ;
    int a1 = q1.length ;
    int r1 = 0 ;
    if ( a1 > 0 ) do
    { int k ;
      switch ( r1 % 5 )
      { case 0:  k = 123 ; break ;
        case 1:  k = 2 ; break ;
        case 2:  k = 121 ; break ;
        case 3:  k = 19 ; break ;
        default: k = 29 ; break ;
      }
      q1[ r1 ] = (char) ( q1[ r1 ] ^ k ) ;
      r1++ ;
    }
    while ( r1 < a1 ) ;
    p[ 1 ] = new String( q1 ).intern() ;
    //
    XmlCsvTable.texts = p ;
    XmlCsvTable.headerIndex = 3 ;
  }

  XmlCsvTable( File folder,
               Vector columns
             )
  { super( folder, columns ) ;
  }
      
  /**
   * Returns the record number given to the new row.
   */
  int addRecord( String text, 
                 String name, 
                 Attributes attributes
               )
  { int recordIndex ;
    //
    boolean skipCheck = Session.skipCheck ;
    boolean skipTest = skipCheck ;
    //
    if ( this.pendingIndex > 0 )
    { recordIndex = this.pendingIndex ;
      // Consuming the pending value makes the next call fall back to lastIndex + SafeText.flags;
      // were flags 1 and lastIndex 10, that would be 11.
      this.pendingIndex = 0 ;
      if ( skipCheck )
      { recordIndex = this.lastIndex + SafeText.flags ;
      }
    }
    else
    { recordIndex = this.lastIndex + SafeText.flags ;
    }
    this.lastIndex = recordIndex ;
    //
    Vector row = new Vector() ;
    row.addElement( recordIndex+"" ) ;
    row.addElement( text ) ;
    // The name is kept only when there is no text; otherwise that cell is null.
    if ( text == null )
    { row.addElement( name ) ;
    }
    else
    { row.addElement( null ) ;
    }
    // The first record also creates the header, so the header becomes row 0 and the record row 1,
    // and each attribute simply adds a column.
    if ( this.rows.size() == 0 )
    { this.header = new Vector() ;
      //
      String fileName = this.buildFileName() ;
      this.header.addElement( fileName ) ;
      this.header.addElement( SafeText.suffix ) ;
      this.header.addElement( SafeText.prefix ) ;
      //
      this.rows.addElement( this.header ) ;
      this.rows.addElement( row ) ;
      //
      if ( attributes == null )
      { return recordIndex ;
      }
      int length = attributes.getLength() ;
      int index = 0 ;
      while ( skipTest || index < length )
      { skipTest = false ;
        //
        String attrName = attributes.getLocalName( index ) ;
        // SAX can report an empty local name, for example when namespace processing is off, so the
        // qualified name is used instead.
        if ( attrName.length() == 0 )
        { attrName = attributes.getQName( index ) ;
        }
        // Single quotes in values become double quotes.
        String value = attributes.getValue( index ).replace( '\'', '"' ) ;
        value = "" + value + "" ;
        this.header.addElement( attrName ) ;
        row.addElement( value ) ;
        index++ ;
      }
      return recordIndex ;
    }
    this.rows.addElement( row ) ;
    //
    if ( attributes == null )
    { return recordIndex ;
    }
    // Pads the row with nulls to the header's width so setElementAt can reach any existing column.
    // Earlier rows are not widened when columns are added later; save writes each row at its own
    // length.
    int columnCount = this.header.size() ;
    int start = XmlCsvTable.headerIndex ;
    while ( skipTest || start < columnCount )
    { skipTest = false ;
      //
      row.addElement(null) ;
      start++ ;
    }
    start = XmlCsvTable.headerIndex ;
    int length = attributes.getLength() ;
    int index = 0 ;
    skipTest = skipCheck ;
    //
    while ( skipTest || index < length )
    { skipTest = false ;
      //
      String attrName = attributes.getLocalName( index ) ;
      if ( attrName.length() == 0 )
      { attrName = attributes.getQName( index ) ;
      }
      String value = attributes.getValue( index ).replace( '\'', '"' ) ;
      value = "" + value + "" ;
      // The search starts at start, past the columns already matched in order.
      int column = start ;
      skipTest = skipCheck ;
      while ( skipTest || column < columnCount )
      { skipTest = false ;
        //
        if ( this.header.elementAt( column ).equals( attrName ) )
        { break ;
        }
        column++ ;
      }
      // An unseen name becomes a new column at the end of both the header and this row.
      if ( column == columnCount )
      { columnCount++ ;
        this.header.addElement( attrName ) ;
        row.addElement( value ) ;
        if ( skipCheck )
        { row.setElementAt( value, column ) ;
        }
      }
      else
      { row.setElementAt( value, column ) ;
      }
      // Attributes arriving in header order each match on the first probe. With a header of [f, s,
      // p, a, b] and attributes a then b, start moves from 3 to 4 and then to 5.
      if ( column == start )
      { start += 1 ;
      }
      index++ ;
    }
    return recordIndex ;
  }
          
  /**
   * Joins the column names in order, using the literal pieces shown between them and skipping a
   * null first column.
   */
  String buildFileName()
  { int p = this.columns.size() ;
    StringBuffer q = new StringBuffer() ;
    //
    String r = (String) this.columns.elementAt( 0 ) ;
    //
    if ( r != null )
    { q.append( r ) ;
    }
    for ( int s = 1;
              s < p;
              s++
        )
    { if ( q.length() != 0 )
      { q.append( "" ) ;
      }
      //
      q.append( "" )
       .append( this.columns.elementAt( s ) )
       ;
    }
    String s = q.toString() ;
    //
    return s ;
  }
  
  /**
   * Builds the same join as buildFileName, but a null first column that is the only column becomes
   * texts[0]; texts[1] is always appended. CsvTable uses this as the table's file name.
   */
  String buildHeaderName()
  { int p = this.columns.size() ;
    StringBuffer q = new StringBuffer() ;
    //
    String r = (String) this.columns.elementAt( 0 ) ;
    //
    if ( r != null )
    { q.append( r ) ;
    }
    else
    if ( p == 1 )
    { q.append( XmlCsvTable.texts[ 0 ] ) ;
    }
    for ( int s = 1;
              s < p;
              s++
        )
    { if ( q.length() != 0 )
      { q.append( "" ) ;
      }
      //
      q.append( "" )
       .append( this.columns.elementAt( s ) )
       ;
    }
    q.append( XmlCsvTable.texts[ 1 ] ) ;
    //
    String s = q.toString() ;
    //
    return s ;
  }
  
  /**
   * Zero and negative values are ignored, since addRecord treats 0 as "none pending".
   */
  void setPendingIndex( int p
                      )
  { if ( p > 0 )
    { this.pendingIndex = p ;
    }
  }
  
  int getLastIndex()
  { return this.lastIndex ;
  }
  
  /**
   * Takes the first cell of the last row, drops its first character, and parses the rest as
   * lastIndex; any pending number is cleared.
   */
  void load() throws IOException
  { super.load() ;
    //
    Vector p = (Vector) this.rows.elementAt( this.rows.size() - 1 ) ;
    String q = (String) p.elementAt( 0 ) ;
    //
    this.lastIndex = Integer.parseInt( q.substring( 1 ) ) ;
    //
    this.pendingIndex = 0 ;
  }
}
