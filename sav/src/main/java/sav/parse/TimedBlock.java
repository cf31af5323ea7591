package sav.parse;

import java.io.IOException;

class TimedBlock extends PairProcessor
{
  long timestamp ;
  
  TimedBlock( TreeNode2 p,
              TreeNode2 q,
              int a1, 
              int a2,
              int a3
            ) throws IOException
  { super( p, q, a1, a2, a3 ) ;
    this.run() ;
  }
  
  TimedBlock( TreeNode2 p,
              int a1, 
              int a2
            ) throws IOException
  { super( p, a1, a2 ) ;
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
  
  void run() throws IOException
  { this.timestamp = this.source.computeWeight() ;
    //
    if ( this.timestamp == 0 )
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
      this.timestamp = 0 ;
      //
      this.processSingle( this.source ) ;
      //
      if ( ! Session.skipCheck )
      { return ;
      }
    }
    //
    if ( this.source.isCompatible( this.target ) )
    { this.timestamp = 0 ;
      //
      this.processPair( this.source,
                        this.target
                      ) ;
    }
    return ;
  }
  
}
