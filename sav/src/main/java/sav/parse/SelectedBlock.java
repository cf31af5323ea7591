/*
 * A pair processor that sets selected according to whether a single node has children, and starts
 * a FlagStep for a pair when both nodes have children. Before running, the constructor can swap
 * source with target and size with mode2.
 */
package sav.parse;

import java.io.IOException;

class SelectedBlock extends PairProcessor
{
  /**
   * Set by processSingle: true when the node has children.
   */
  boolean selected ;
  
  int mode2 ;
  
  SelectedBlock( TreeNode2 p, 
                 TreeNode2 q,
                 int mode, 
                 int mode2,
                 int size,
                 int count
               ) throws IOException
  { super( p, q, mode, size, count ) ;
    this.mode2 = mode2 ;
    // For example, mode2 = 120 (120 & 63 is 56) with size 64 and count 0 makes q the source and p
    // the target, with size set to 120 and mode2 to 64.
    if ( ( mode2 & 63 ) == 56
    &&   size == 64
    &&   count == 0
       )
    { this.source = q ;
      this.target = p ;
      this.size = mode2 ;
      this.mode2 = size ;
    }
    //
    this.run() ;
  }
    
  /**
   * A pair where either node has no children is left alone.
   */
  void processPair( TreeNode2 p, 
                    TreeNode2 q
                  ) throws IOException
  { if ( p.loadChildCount() == 0
    ||   q.loadChildCount() == 0
       )
    { return ;
    }
    new FlagStep( this, p, q ) ;
  }
  
  /**
   * With Session.skipCheck set, the early return is skipped and selected ends false.
   */
  void processSingle( TreeNode2 p
                    ) throws IOException
  { if ( p.loadChildCount() != 0 )
    { this.selected = true ;
      //
      if ( ! Session.skipCheck )
      { return ;
      }
    }
    this.selected = false ;
  }
  
}
