/*
 * Relates the current positions of one or two Expressions so that tree operations can run on them.
 * anchor is the first expression's node and cursor its path; moved is the second node when the two
 * differ. Each operation that takes a range falls back to its shorter overload when moved is null,
 * and those overloads return false, zero, or an empty Expression or list when anchor is null.
 * Successful changes end with first.commitQuietly or first.bumpVersion, and node results are
 * placed at cursor in their owner's tree by replaceNode.
 */
package sav.parse;

import java.io.IOException;

import sav.outfit.DataList;

class Splice
{ 
  Expression first ;
  Expression second ;
  
  /**
   * Result of anchor.relationTo(moved). A value of 0 clears moved, so the single-node overloads
   * are used.
   */
  int shift ;
  /**
   * Node that every operation starts from; null means the splice can do nothing.
   */
  TreeNode2 anchor ;
  /**
   * Path to anchor from the first expression's root, used by replaceNode and descend.
   */
  ValueChain cursor ;
  /**
   * Second node, brought level with anchor; only the two-expression constructor sets it.
   */
  TreeNode2 moved ;
  
  Splice( Expression first, 
          Expression second
        ) throws IOException
  { boolean skipCheck = Session.skipCheck ;
    this.first = first ;
    this.second = second ;
    // If either expression has not started, all three position fields stay null and every
    // operation reports failure.
    if ( ! first.hasStarted() )
    { return ;
    }
    if ( ! second.hasStarted() )
    { return ;
    }
    ValueChain firstPath = first.current ;
    TreeNode2 firstNode = first.currentNode ;
    ValueChain secondPath = second.current ;
    TreeNode2 secondNode = second.currentNode ;
    //
    if ( firstNode == secondNode )
    { this.cursor = firstPath ;
      this.anchor = firstNode ;
      return ;
    }
    // Incompatible nodes leave the splice empty.
    if ( ! firstNode.isCompatible( secondNode ) )
    { return ;
    }
    ValueChain firstRest = new ValueChain() ;
    ValueChain secondRest = new ValueChain() ;
    //
    if ( ! firstPath.splitCommonPrefix( secondPath, firstRest, secondRest ) )
    { return ;
    }
    // The side whose rest has more steps decides the result. If it is the first side, the second
    // node is walked down by firstRest; if it is the second side, the first node is walked down by
    // secondRest and secondPath becomes the cursor. Otherwise the cursor is a new empty chain.
    // With Session.skipCheck set, every branch runs and the last one wins.
    choose:
    { if ( firstRest.next != null )
      { this.cursor = firstPath ;
        this.anchor = firstNode ;
        //
        this.moved = secondNode.walkDefault( firstRest ) ;
        //
        if ( ! skipCheck )
        { break choose ;
        }
      }
      if ( secondRest.next != null )
      { this.cursor = secondPath ;
        this.anchor = firstNode.walkDefault( secondRest ) ;
        this.moved = secondNode ;
        //
        if ( ! skipCheck )
        { break choose ;
        }
      }
      this.cursor = new ValueChain() ;
      this.anchor = firstNode ;
      this.moved = secondNode ;
    }
    //
    if ( this.anchor == null
    ||   this.moved == null
       )
    { this.anchor = null ;
      this.moved = null ;
      this.cursor = null ;
      return ;
    }
    this.shift = this.anchor.relationTo( this.moved ) ;
    //
    if ( this.shift == 0 )
    { this.moved = null ;
    }
  }
  
  /**
   * Single-expression form: moved and second stay null, so only the short overloads do real work.
   */
  Splice( Expression p
        ) throws IOException
  { this.first = p ;
    //
    if ( ! p.hasStarted() )
    { return ;
    }
    ValueChain q = p.current ;
    TreeNode2 a = p.currentNode ;
    //
    this.cursor = q ;
    this.anchor = a ;
  }
          
  /**
   * Runs decodeInto from moved into anchor, then commits the first expression.
   */
  boolean splice( int p, 
                  int q, 
                  int a
                ) throws IOException
  { if ( this.moved == null )
    { return this.splice( p, a ) ;
    }
    if ( this.shift > 0 )
    { Buffer a1 = new Buffer() ;
      a1.node.compareFrom( this.moved, p, q, a ) ;
      this.moved = a1.node ;
    }
    if ( ! this.anchor.decodeInto
             ( this.moved, p, q, a
             )
       )
    { return false ;
    }
    // When anchor.kind is 0 and cursor has more than one link, the first expression's root is
    // moved down along cursor before the commit.
    if ( this.anchor.kind == 0
    &&   this.cursor.next != null
       )
    { this.first.rootNode.descend
          ( this.cursor
          ) ;
    }
    //
    this.first.commitQuietly() ;
    //
    return true ;
  }
  
  /**
   * Uses anchor.decodeAt with no second node.
   */
  boolean splice( int p, int q ) throws IOException
  { if ( this.anchor == null )
    { return false ;
    }
    if ( ! this.anchor.decodeAt( p, q ) )
    { return false ;
    }
    if ( this.anchor.kind == 0
    &&   this.cursor.next != null
       )
    { this.first.rootNode.descend
          ( this.cursor
          ) ;
    }
    //
    this.first.commitQuietly() ;
    //
    return true ;
  }
  
  /**
   * Merges moved into anchor with list b, then commits.
   */
  boolean spliceWithList( int p, 
                          int q, 
                          int a, 
                          DataList b
                        ) throws IOException
  { if ( this.moved == null )
    { return this.spliceWithList( p, a, b ) ;
    }
    if ( ! this.anchor.mergeFrom( this.moved, p, q, a, b ) )
    { return false ;
    }
    //
    this.first.commitQuietly() ;
    //
    return true ;
  }
  
  /**
   * Uses anchor.mergeAt with no second node.
   */
  boolean spliceWithList( int p, int q, DataList r ) throws IOException
  { if ( this.anchor == null )
    { return false ;
    }
    if ( ! this.anchor.mergeAt( p, q, r ) )
    { return false ;
    }
    //
    this.first.commitQuietly() ;
    //
    return true ;
  }
  
  /**
   * Wraps replacement's owner in a new Expression and puts replacement at cursor in that owner's
   * tree. A null replacement gives an empty Expression.
   */
  Expression replaceNode( TreeNode2 replacement 
                        ) throws IOException
  { boolean skipCheck = Session.skipCheck ;
    if ( replacement == null )
    { return new Expression() ;
    }
    Expression result = new Expression( replacement.owner ) ;
    TreeNode2 root = replacement.owner.node ;
    //
    if ( this.cursor.next == null )
    { root.owner.node = replacement ;
      replacement.address = root.address ;
      return result ;
    }
    // Otherwise the cursor is walked from the root to the node being replaced, and the replacement
    // is stored under that node's key in its parent.
    TreeNode2 replaced = root.walkDefault
         ( this.cursor
         ) ;
    int key = replaced.key ;
    TreeNode2 parent = replaced.parent ;
    //
    parent.putChild( key, replacement ) ;
    parent.markDirty() ;
    //
    TreeNode2 ancestor = replacement.parent ;
    // Recomputes weights from replacement.parent up to the top, so every ancestor's total includes
    // the new subtree.
    while ( skipCheck || ancestor != null )
    { skipCheck = false ;
      //
      ancestor.sumWeights() ;
      ancestor = ancestor.parent ;
    }
    return result ;
  }
  
  /**
   * Builds a new list with one entry for each node of p, in order: an Expression over the node's
   * owner, or an empty one for a null node, each added with p.getTypes().
   */
  DataList copyList( DataList p, 
                     DataList q
                   )
  { DataList q1 = new DataList() ;
    //
    TreeNode2 q2 = (TreeNode2) p.getFirst() ;
    //
    Expression a = null ;
    //
    while ( p.hasCurrent() )
    { if ( q2 == null )
      { a = new Expression() ;
      }
      else
      { a = new Expression( q2.owner ) ;
      }
      if ( q2 == null )
      { q1.add( p.getTypes(), a ) ;
      }
      else
      { q1.add( p.getTypes(), a ) ;
      }
      q2 = (TreeNode2) p.getNext() ;
    }
    return q1 ;
  }
  
  /**
   * Gives a list as long as p in which every entry is an empty Expression.
   */
  DataList blankList( DataList p )
  { DataList q = new DataList() ;
    //
    p.getFirst() ;
    //
    while ( p.hasCurrent() )
    { q.add( p.getTypes(), new Expression() ) ;
      //
      p.getNext() ;
    }
    return q ;
  }

  /**
   * Uses anchor.collectTo between anchor and moved and commits on success.
   */
  boolean clearRange( int p, 
                      int q, 
                      int a, 
                      DataList b
                    ) throws IOException
  { if ( this.moved == null )
    { return this.clearRange( p, a, b ) ;
    }
    if ( ! this.anchor.collectTo( this.moved, p, q, a, b ) )
    { return false ;
    }
    this.first.commitQuietly() ;
    return true ;
  }
  
  boolean clearRange( int p, int q, DataList r ) throws IOException
  { if ( this.anchor == null )
    { return false ;
    }
    if ( ! this.anchor.collectIn( p, q, r ) )
    { return false ;
    }
    this.first.commitQuietly() ;
    return true ;
  }
                
  /**
   * A true p commits the first expression, while false only bumps its version.
   */
  boolean setFlag( boolean p, 
                   int q, 
                   int a
                 ) throws IOException
  { if ( this.moved == null )
    { return this.setFlag( p ) ;
    }
    boolean r = this.anchor.advanceWith( p, this.moved, q, a ) ;
    //
    if ( ! r )
    { return false ;
    }
    if ( p )
    { this.first.commitQuietly() ;
    }
    else
    { this.first.bumpVersion() ;
    }
    return true ;
  }
  
  boolean setFlag( boolean p ) throws IOException
  { if ( this.anchor == null )
    { return false ;
    }
    boolean q = this.anchor.advance( p ) ;
    //
    if ( ! q )
    { return false ;
    }
    if ( p )
    { this.first.commitQuietly() ;
    }
    else
    { this.first.bumpVersion() ;
    }
    return true ;
  }
  
  /**
   * Arguments q, a and c are used only when moved is set. second is then non-null, because only
   * the two-expression constructor sets moved.
   */
  Expression getNode( int p, 
                      int q, 
                      int a, 
                      int b, 
                      int c
                    ) throws IOException
  { if ( this.anchor == null )
    { Expression b1 = new Expression() ;
      return b1 ;
    }
    if ( this.moved == null )
    { return this.replaceNode
                 ( this.anchor.locate
                      ( p, b 
                      )
                 ) ;
    }
    TreeNode2 c1 = this.anchor.findFor
                          ( this.moved, p
                          , q, a, b
                          , c 
                          , this.first.ready
                          , this.second.ready
                          ) ;
    return this.replaceNode( c1 ) ;
  }
  
  /**
   * Uses anchor.findFrom between anchor and moved and places the result with replaceNode.
   */
  Expression find( int p, 
                   int q, 
                   int a, 
                   DataList s
                 ) throws IOException
  { if ( this.moved == null )
    { return this.find( p, a, s ) ;
    }
    TreeNode2 q1 = this.anchor.findFrom( this.moved, p, q, a, s ) ;
    //
    return this.replaceNode( q1 ) ;
  }
  
  Expression find( int p, int q, DataList r ) throws IOException
  { if ( this.anchor == null )
    { Expression p1 = new Expression() ;
      return p1 ;
    }
    TreeNode2 s = this.anchor.findAt( p, q, r ) ;
    //
    return this.replaceNode( s ) ;
  }
  
  /**
   * Unlike find, the result is not placed with replaceNode; only its owner is wrapped.
   */
  Expression findNode( int p, 
                       int q, 
                       int a, 
                       DataList s
                     ) throws IOException
  { if ( this.moved == null )
    { return this.findNode( p, a, s ) ;
    }
    TreeNode2 q1 = this.anchor.searchFrom( this.moved, p, q, a, s ) ;
    //
    Expression r ;
    //
    if ( q1 == null )
    { r = new Expression() ;
    }
    else
    { r = new Expression( q1.owner ) ;
    }
    return r ;
  }
  
  Expression findNode( int p, int q, DataList r ) throws IOException
  { if ( this.anchor == null )
    { Expression p1 = new Expression() ;
      return p1 ;
    }
    TreeNode2 s = this.anchor.searchAt( p, q, r ) ;
    //
    Expression p1 ;
    //
    if ( s == null )
    { p1 = new Expression() ;
    }
    else
    { p1 = new Expression( s.owner ) ;
    }
    return p1 ;
  }
  
  DataList listAll( int p, 
                    int q, 
                    int a, 
                    DataList b
                  ) throws IOException
  { if ( this.moved == null )
    { return this.listAll( p, a, b ) ;
    }
    DataList r = this.anchor.listFrom( this.moved, p, q, a, b ) ;
    //
    DataList r1 = this.copyList( r, b ) ;
    return r1 ;
  }
  
  DataList listAll( int p, int q, DataList r ) throws IOException
  { if ( this.anchor == null )
    { DataList p1 = this.blankList( r ) ;
      return p1 ;
    }
    DataList s = this.anchor.listAt( p, q, r ) ;
    //
    DataList s1 = this.copyList( s, r ) ;
    return s1 ;
  }
  
  /**
   * A single node always matches; a pair is checked with matchRange.
   */
  boolean matches( int p, int q, int a, int b ) throws IOException
  { if ( this.anchor == null )
    { return false ;
    }
    if ( this.moved == null )
    { return true ;
    }
    return this.anchor.matchRange( this.moved, p, q, a, b ) ;
  }
  
  boolean fill( int p, 
                int q, 
                int a, 
                DataList b
              ) throws IOException
  { if ( this.moved == null )
    { return this.fill( p, a, b ) ;
    }
    return this.anchor.fillFrom( this.moved, p, q, a, b ) ;
  }
     
  boolean fill( int p, int q, DataList r ) throws IOException
  { if ( this.anchor == null )
    { return false ;
    }
    return this.anchor.fillAt( p, q, r ) ;
  }
    
  /**
   * Uses anchor.computeSize with moved, or the two-argument overload when moved is null.
   */
  long weight( int p, int q, int a ) throws IOException
  { if ( this.moved == null )
    { return this.weight( p, a ) ;
    }
    long q1 = this.anchor.computeSize( this.moved, p, q, a ) ;
    //
    return q1 ;
  }
  
  /**
   * Gives 0 when there is no anchor.
   */
  long weight( int p, int q ) throws IOException
  { if ( this.anchor == null )
    { return 0 ;
    }
    long r = this.anchor.sizeOf( p, q ) ;
    //
    return r ;
  }
       
  /**
   * A successful update bumps the first expression's version instead of committing it.
   */
  boolean scan( int p, 
                int q, 
                int a, 
                DataList b
              ) throws IOException
  { if ( this.moved == null )
    { return this.scan( p, a, b ) ;
    }
    boolean r = this.anchor.updateFrom( this.moved, p, q, a, b ) ;
    //
    if ( ! r )
    { return false ;
    }
    this.first.bumpVersion() ;
    return true ;
  }
  
  boolean scan( int p, int q, DataList r
              ) throws IOException
  { if ( this.anchor == null )
    { return false ;
    }
    boolean s = this.anchor.updateAt( p, q, r ) ;
    //
    if ( ! s )
    { return false ;
    }
    this.first.bumpVersion() ;
    return true ;
  }
}
