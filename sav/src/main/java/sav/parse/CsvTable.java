/*
 * Holds a table of string rows backed by a semicolon-separated text file in folder, whose name the
 * subclass supplies through buildHeaderName. load reads the whole file and hands its characters to
 * parse, which splits them into rows of fields and takes the first row as the header. save writes
 * the rows back in the same format, or deletes the file when there are no rows. Subclasses add
 * rows through addRecord and supply both names.
 */
package sav.parse;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Vector;

import org.xml.sax.Attributes;

abstract class CsvTable
{
  /**
   * Directory in which the table's file is looked up and written.
   */
  File folder ;
  
  /**
   * Column names; after parse this is the very Vector stored as row 0, so changes to it also show
   * in rows.
   */
  Vector header ;
  /**
   * The table's own copy of the column list, from which subclasses build the file names.
   */
  Vector columns ;
  /**
   * Each element is a Vector of field strings; row 0 is the header.
   */
  Vector rows ;
  
  CsvTable( File folder,
            Vector columns
          )
  { this.folder = folder ;
    // Vector.clone is shallow, so later changes to the caller's Vector do not alter this list,
    // though the elements themselves are shared.
    this.columns = (Vector) columns.clone() ;
    this.rows = new Vector() ;
    this.header = new Vector() ;
  }
      
  abstract int addRecord( String text, 
                          String name, 
                          Attributes attributes
                        ) ;
  
  abstract String buildFileName() ;
  
  abstract String buildHeaderName() ;
             
  /**
   * Splits text into rows at "\n", "\r" or "\r\n", and each row into fields at ';', then takes row
   * 0 as the header; for example "a;b\nc" gives rows [a, b] and [c]. When Session.skipCheck is
   * set, each loop makes its first pass without testing its bound, and the breaks below fall
   * through.
   */
  void parse( char[] text )
  { boolean skipCheck = Session.skipCheck ;
    boolean skipRowTest = skipCheck ;
    int lineEnd = 0 ;
    // Replacing rows drops anything added before parsing.
    this.rows = new Vector() ;
    int length = text.length ;
    int pos = 0 ;
    while ( skipRowTest || pos < length )
    { skipRowTest = false ;
      //
      Vector row = new Vector() ;
      // A field runs from fieldStart up to, but not including, the separator that closes it.
      int fieldStart = pos ;
      boolean skipCharTest = skipCheck ;
      while ( skipCharTest || pos < length )
      { skipCharTest = false ;
        //
        field:
        { if ( text[ pos ] == ';' )
          { row.addElement( new String( text, fieldStart, pos - fieldStart ) ) ;
            // The next field starts after the ';'. break field skips the line-end tests, and the
            // pos++ below steps past the separator.
            fieldStart = pos + 1 ;
            //
            if ( ! skipCheck )
            { break field ; 
            }
          }
          // The post-increment keeps the '\n' out of the field and leaves pos past it. The break
          // ends the row without running the pos++ below.
          if ( text[ pos ] == '\n' )
          { row.addElement( new String( text, fieldStart, pos++ - fieldStart ) ) ;
            //
            if ( ! skipCheck )
            { break ;
            }
          }
          // lineEnd keeps the field's end before pos moves on, and a '\n' right after the '\r' is
          // consumed, so "\r\n" counts as one line end.
          if ( text[ pos ] == '\r' )
          { lineEnd = pos++ ;
            //
            if ( pos < length && text[ pos ] == '\n' )
            { pos++ ;
            }
            row.addElement( new String( text, fieldStart, lineEnd - fieldStart ) ) ;
            //
            if ( ! skipCheck )
            { break ;
            }
          }
        }
        //
        pos++ ;
      }
      // When the inner loop ends at the end of the text rather than at a line end, the last field
      // has no terminator and is added here; in "a;b\nc" that field is "c".
      if ( text[ pos - 1 ] != '\n' && text[ pos - 1 ] != '\r' )
      { row.addElement( new String( text, fieldStart, pos - fieldStart ) ) ;
      }
      this.rows.addElement( row ) ;
    }
    //
    this.header = (Vector) this.rows.elementAt( 0 ) ;
  }
   
  int rowCount()
  { return this.rows.size() ;
  }
  
  /**
   * A missing file returns early and leaves rows as they were, which may be empty.
   */
  void load() throws IOException
  { String s = this.buildHeaderName() ;
    //
    File p = new File( this.folder, s ) ;
    //
    if ( ! p.exists() )
    { return ;
    }
    FileReader q = new FileReader( p ) ;
    //
    int x = (int) p.length() ;
    // The buffer is sized from the file's length in bytes. Decoding can give fewer chars than
    // bytes, so reading also stops at end of stream, and copyOf trims the buffer to the n chars
    // actually read.
    char[] a = new char[ x ] ;
    int n = 0 ;
    int k ;
    try
    { while ( n < x && ( k = q.read( a, n, x - n ) ) > 0 )
      { n += k ;
      }
    }
    finally
    { q.close() ;
    }
    //
    this.parse( Arrays.copyOf( a, n ) ) ;
  }
       
  /**
   * Writes each row as its fields joined by ';', with a null field written as nothing between the
   * separators. println ends each row with the platform line separator, and parse accepts both
   * "\n" and "\r\n".
   */
  void save() throws IOException
  { String p = this.buildHeaderName() ;
    //
    File s = new File( this.folder, p ) ;
    //
    int v = this.rowCount() ;
    //
    if ( v == 0 )
    { if ( s.exists() )
      { s.delete() ;
      }
      // With no rows the file is removed rather than left holding older data, so a later load
      // finds no file.
      return ;
    }
    FileWriter p1 = new FileWriter( s ) ;
    BufferedWriter q = new BufferedWriter( p1 ) ;
    PrintWriter w = new PrintWriter( q ) ;
    //
    for ( int a1 = 0;
              a1 < v;
              a1++
        )
    { Vector a = (Vector) this.rows.elementAt( a1 ) ;
      //
      int k = a.size() ;
      //
      for ( int g = 0;
                g < k;
                g++
          )
      { String y = (String) a.elementAt( g ) ;
        //
        if ( g > 0 )
        { w.print( ";" ) ;
        }
        //
        if ( y != null )
        { w.print( y ) ;
        }
      }
      w.println() ;
    }
    // Closing the PrintWriter flushes the buffered text and closes the writers under it.
    w.close() ;
  }
  
  /**
   * Number of cells in the header row.
   */
  int headerCount()
  { return this.header.size() ;
  }
}
