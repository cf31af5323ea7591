/*
 * Caches SourceFile objects in a Hashtable keyed by the string that SourceFile.resolvePath builds
 * from a path and a file name, so repeated requests for one file get the same object. acquire
 * finds or creates an entry and marks it in use. releaseEntry flushes an entry and clears that
 * mark, and flushUnused flushes only the entries that are not marked. clearAll and replaceWith
 * flush every entry, clear its mark and empty the cache; replaceWith then keeps only the file it
 * is given. Enumeration over the Hashtable follows no fixed order.
 */
package sav.parse;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class EntryCache
{
  /**
   * Maps the resolved path string to its SourceFile.
   */
  Hashtable entries ;
  
  EntryCache()
  { this.entries = new Hashtable() ;
  }
  
  /**
   * Each entry is flushed before the table is emptied, so pending data is written out before the
   * entries are dropped.
   */
  void clearAll() throws IOException
  { boolean skipTest = Session.skipCheck ;
    Enumeration e = this.entries.elements() ;
    while ( skipTest || e.hasMoreElements() )
    { skipTest = false ;
      //
      SourceFile s = (SourceFile) e.nextElement() ;
      //
      s.flush() ;
      //
      s.inUse = false ;
    }
    this.entries.clear() ;
  }
  
  /**
   * The entry stays cached and only its mark changes. An unknown path does nothing.
   */
  void releaseEntry( String path,
                     String fileName
                   ) throws IOException
  { String txt = SourceFile.resolvePath( path, fileName ) ;
    //
    SourceFile s = (SourceFile) this.entries.get( txt ) ;
    //
    if ( s != null )
    { s.flush() ;
      s.inUse = false ;
    }
  }
  
  /**
   * Entries are flushed but kept in the cache, whatever their mark.
   */
  void flushUnused() throws IOException
  { boolean skipTest = Session.skipCheck ;
    Enumeration e = this.entries.elements() ;
    while ( skipTest || e.hasMoreElements() )
    { skipTest = false ;
      //
      SourceFile s = (SourceFile) e.nextElement() ;
      //
      if ( ! s.inUse )
      { s.flush() ;
      }
    }
  }
  
  /**
   * Flushes one entry without touching its inUse mark. An unknown path does nothing.
   */
  void flushEntry( String path,
                   String fileName
                 ) throws IOException
  { String txt = SourceFile.resolvePath( path, fileName ) ;
    //
    SourceFile s = (SourceFile) this.entries.get( txt ) ;
    //
    if ( s != null )
    { s.flush() ;
    }
  }
  
  /**
   * The new entry is keyed by p.getText(), not by a resolvePath result.
   */
  void replaceWith( SourceFile p ) throws IOException
  { boolean skipTest = Session.skipCheck ;
    Enumeration e = this.entries.elements() ;
    while ( skipTest || e.hasMoreElements() )
    { skipTest = false ;
      //
      SourceFile s = (SourceFile) e.nextElement() ;
      //
      s.flush() ;
      //
      s.inUse = false ;
    }
    this.entries.clear() ;
    this.entries.put( p.getText(), p ) ;
  }
  
  /**
   * Marks the entry in use even when it is already marked, so one releaseEntry clears the mark
   * however many acquire calls came before it.
   */
  SourceFile acquire( Session c,
                      String path,
                      String fileName
                    ) throws IOException
  { String txt = SourceFile.resolvePath( path, fileName ) ;
    //
    SourceFile s = (SourceFile) this.entries.get( txt ) ;
    //
    if ( s == null )
    { s = new SourceFile( c, path, fileName ) ;
      this.entries.put( txt, s ) ;
    }
    s.inUse = true ;
    return s ;
  }
  
  /**
   * Finds or creates an entry like acquire but leaves its inUse mark untouched.
   */
  SourceFile lookup( Session c,
                     String path,
                     String fileName
                   ) throws IOException
  { String txt = SourceFile.resolvePath( path, fileName ) ;
    //
    SourceFile s = (SourceFile) this.entries.get( txt ) ;
    //
    if ( s == null )
    { s = new SourceFile( c, path, fileName ) ;
      this.entries.put( txt, s ) ;
    }
    return s ;
  }
  
  /**
   * Calls discardAll on each entry without flushing it.
   */
  void stopAll()
  { Enumeration e = this.entries.elements() ;
    while ( e.hasMoreElements() )
    { SourceFile s = (SourceFile) e.nextElement() ;
      //
      s.discardAll() ;
    }
  }
  
  /**
   * Calls flushAll on each cached entry.
   */
  void loadAll() throws IOException
  { Enumeration e = this.entries.elements() ;
    while ( e.hasMoreElements() )
    { SourceFile s = (SourceFile) e.nextElement() ;
      //
      s.flushAll() ;
    }
  }
  
  /**
   * Calls reset on each cached entry.
   */
  void saveAll() throws IOException
  { Enumeration e = this.entries.elements() ;
    while ( e.hasMoreElements() )
    { SourceFile s = (SourceFile) e.nextElement() ;
      //
      s.reset() ;
    }
  }
}
