package sav.parse;

import java.io.IOException;

class SelectedBlock extends PairProcessor
{
  boolean selected ;
  
  int mode2 ;
  
  SelectedBlock( TreeNode2 p, 
                 TreeNode2 q,
                 int a1, 
                 int a2,
                 int a3,
                 int a4
               ) throws IOException
  { super( p, q, a1, a3, a4 ) ;
    this.mode2 = a2 ;
    if ( ( a2 & 63 ) == 56
    &&   a3 == 64
    &&   a4 == 0
       )
    { this.source = q ;
      this.target = p ;
      this.size = a2 ;
      this.mode2 = a3 ;
    }
    //
    this.run() ;
  }
    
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
