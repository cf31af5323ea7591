package sav.parse;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.xml.sax.Attributes;

class XmlCsvTable extends CsvTable
{ static int headerIndex ;
  
  int pendingIndex ;
  int lastIndex ;
  
  private static String[] texts ;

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

  XmlCsvTable( File p,
               Vector q
             )
  { super( p, q ) ;
  }
      
  int addRecord( String p, 
                 String q, 
                 Attributes r
               )
  { int s ;
    //
    boolean skip_check = Session.skipCheck ;
    boolean retry_check = skip_check ;
    //
    if ( this.pendingIndex > 0 )
    { s = this.pendingIndex ;
      this.pendingIndex = 0 ;
      if ( skip_check )
      { s = this.lastIndex + SafeText.flags ;
      }
    }
    else
    { s = this.lastIndex + SafeText.flags ;
    }
    this.lastIndex = s ;
    //
    Vector a1 = new Vector() ;
    a1.addElement( s+"" ) ;
    a1.addElement( p ) ;
    if ( p == null )
    { a1.addElement( q ) ;
    }
    else
    { a1.addElement( null ) ;
    }
    if ( this.rows.size() == 0 )
    { this.header = new Vector() ;
      //
      String a2 = this.buildFileName() ;
      this.header.addElement( a2 ) ;
      this.header.addElement( SafeText.suffix ) ;
      this.header.addElement( SafeText.prefix ) ;
      //
      this.rows.addElement( this.header ) ;
      this.rows.addElement( a1 ) ;
      //
      if ( r == null )
      { return s ;
      }
      int a4 = r.getLength() ;
      int a5 = 0 ;
      while ( retry_check || a5 < a4 )
      { retry_check = false ;
        //
        String a6 = r.getLocalName( a5 ) ;
        if ( a6.length() == 0 )
        { a6 = r.getQName( a5 ) ;
        }
        String a7 = r.getValue( a5 ).replace( '\'', '"' ) ;
        a7 = "" + a7 + "" ;
        this.header.addElement( a6 ) ;
        a1.addElement( a7 ) ;
        a5++ ;
      }
      return s ;
    }
    this.rows.addElement( a1 ) ;
    //
    if ( r == null )
    { return s ;
    }
    int a4 = this.header.size() ;
    int a8 = XmlCsvTable.headerIndex ;
    while ( retry_check || a8 < a4 )
    { retry_check = false ;
      //
      a1.addElement(null) ;
      a8++ ;
    }
    a8 = XmlCsvTable.headerIndex ;
    int a9 = r.getLength() ;
    int a5 = 0 ;
    retry_check = skip_check ;
    //
    while ( retry_check || a5 < a9 )
    { retry_check = false ;
      //
      String a6 = r.getLocalName( a5 ) ;
      if ( a6.length() == 0 )
      { a6 = r.getQName( a5 ) ;
      }
      String a7 = r.getValue( a5 ).replace( '\'', '"' ) ;
      a7 = "" + a7 + "" ;
      int a5A = a8 ;
      retry_check = skip_check ;
      while ( retry_check || a5A < a4 )
      { retry_check = false ;
        //
        if ( this.header.elementAt( a5A ).equals( a6 ) )
        { break ;
        }
        a5A++ ;
      }
      if ( a5A == a4 )
      { a4++ ;
        this.header.addElement( a6 ) ;
        a1.addElement( a7 ) ;
        if ( skip_check )
        { a1.setElementAt( a7, a5A ) ;
        }
      }
      else
      { a1.setElementAt( a7, a5A ) ;
      }
      if ( a5A == a8 )
      { a8 += 1 ;
      }
      a5++ ;
    }
    return s ;
  }
          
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
  
  void setPendingIndex( int p
                      )
  { if ( p > 0 )
    { this.pendingIndex = p ;
    }
  }
  
  int getLastIndex()
  { return this.lastIndex ;
  }
  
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
