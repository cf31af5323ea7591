/*
 * A pair processor that measures source.computeWeight and starts counting work: a CountTask for a
 * single node with children, or a CountStep for a compatible pair in which both nodes have
 * children. weight keeps the computed value only when run starts neither, and drops to 0 once
 * processing starts.
 */
package sav.parse;

import java.io.IOException;

class TimedBlock extends PairProcessor
{
  /**
   * Result of run: the source's weight, or 0 once a node or pair was handed on.
   */
  long weight ;
  
  TimedBlock( TreeNode2 p,
              TreeNode2 q,
              int mode, 
              int size,
              int count
            ) throws IOException
  { super( p, q, mode, size, count ) ;
    this.run() ;
  }
  
  /**
   * Single-node form, with no target.
   */
  TimedBlock( TreeNode2 p,
              int mode, 
              int count
            ) throws IOException
  { super( p, mode, count ) ;
    this.run() ;
  }

  void processPair( TreeNode2 p, 
                    TreeNode2 q
                  ) throws IOException
  { if ( p.loadChildCount() != 0
    &&   q.loadChildCount() != 0 
       )
    { new CountStep( this, p, q ) ;
    }
  }
  
  void processSingle( TreeNode2 p
                    ) throws IOException
  { if ( p.loadChildCount() != 0 )
    { new CountTask( this, p ) ;
    }
  }
  
  /**
   * With no target, or the target equal to the source, a mode of 56 or more with count 0 returns
   * keeping the weight. For example, mode 60, count 0 and a computed weight of 5 leave weight at
   * 5. Otherwise the weight is cleared and processSingle runs. For a pair, only compatible nodes
   * are processed; incompatible ones keep the computed weight.
   */
  void run() throws IOException
  { this.weight = this.source.computeWeight() ;
    //
    if ( this.weight == 0 )
    { return ;
    }
    //
    if ( this.target == null
    ||   this.target == this.source
       )
    { if ( this.mode >= 56
      &&   this.count == 0
         )
      { return ;
      }
      //
      this.weight = 0 ;
      //
      this.processSingle( this.source ) ;
      //
      if ( ! Session.skipCheck )
      { return ;
      }
    }
    //
    if ( this.source.isCompatible( this.target ) )
    { this.weight = 0 ;
      //
      this.processPair( this.source,
                        this.target
                      ) ;
    }
    return ;
  }
  
}
