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
  File folder ;
  
  Vector header ;
  Vector columns ;
  Vector rows ;
  
  CsvTable( File p,
            Vector q
          )
  { this.folder = p ;
    this.columns = (Vector) q.clone() ;
    this.rows = new Vector() ;
    this.header = new Vector() ;
  }
      
  abstract int addRecord( String p, 
                          String q, 
                          Attributes r
                        ) ;
  
  abstract String buildFileName() ;
  
  abstract String buildHeaderName() ;
             
  void parse( char[] p )
  { boolean skip_check = Session.skipCheck ;
    boolean retry_check = skip_check ;
    int q = 0 ;
    this.rows = new Vector() ;
    int s = p.length ;
    int a1 = 0 ;
    while ( retry_check || a1 < s )
    { retry_check = false ;
      //
      Vector y = new Vector() ;
      int a = a1 ;
      boolean b_check = skip_check ;
      while ( b_check || a1 < s )
      { b_check = false ;
        //
        field:
        { if ( p[ a1 ] == ';' )
          { y.addElement( new String( p, a, a1 - a ) ) ;
            a = a1 + 1 ;
            //
            if ( ! skip_check )
            { break field ; 
            }
          }
          if ( p[ a1 ] == '\n' )
          { y.addElement( new String( p, a, a1++ - a ) ) ;
            //
            if ( ! skip_check )
            { break ;
            }
          }
          if ( p[ a1 ] == '\r' )
          { q = a1++ ;
            //
            if ( a1 < s && p[ a1 ] == '\n' )
            { a1++ ;
            }
            y.addElement( new String( p, a, q - a ) ) ;
            //
            if ( ! skip_check )
            { break ;
            }
          }
        }
        //
        a1++ ;
      }
      if ( p[ a1 - 1 ] != '\n' && p[ a1 - 1 ] != '\r' )
      { y.addElement( new String( p, a, a1 - a ) ) ;
      }
      this.rows.addElement( y ) ;
    }
    //
    this.header = (Vector) this.rows.elementAt( 0 ) ;
  }
   
  int rowCount()
  { int p = this.rows.size() ;
    //
    return p ;
  }
  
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
    w.close() ;
  }
  
  int headerCount()
  { int s = this.header.size() ;
    //
    return s ;
  }
}
