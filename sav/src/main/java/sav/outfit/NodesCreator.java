/*
 * Builds a Node tree by handling ZParser's callbacks: element adds a named child, startClass
 * pushes the parent and descends into the latest child, and endClass pops back. startRelation
 * parses comma-separated items with a nested creator and stores them in a relation node, which
 * becomes the current child's user object. State lives in parent, child and parentStack, so
 * startClass and endClass must be paired.
 */
package sav.outfit;

import java.util.Stack;

public class NodesCreator extends ZParser{

private static String defaultRelName = decode("");
public String relName = defaultRelName;

Stack parentStack = new Stack();
Node parent;
Node child;

public int create( Node parent, String s, int i ){
  
  this.parent = parent;
  child = parent;
  return parse(s,i);
}

public int create( Node parent, String s ){
  
  return create( parent, s, 0 );
}

protected void object(){}

protected void startClass(){
 
  parentStack.push( parent );
  parent = child;
  child = null;
}

protected void endClass(){
  
  child = parent;
  parent = (Node)parentStack.pop();
}

protected void element( String e ){
  
  child = new Node(e);
  parent.add( child );
}

protected void startRelation(){
  Node relation = new Node(relName);
  // A relation that comes before any element gets an empty-named child to carry it.
  if( child == null ){
    // Identifier is missing;
    child = new Node("");
    parent.add( child );
  }
  
  // The nested creator keeps the default relName, not this instance's value.
  NodesCreator nc = new NodesCreator();
  pos++;
  while( pos < text.length() ){
    pos = nc.create( relation, text, pos );
    if( text.charAt(pos) != ',' ) break;
    pos++;
  }
  
  if( relation.getChildCount() != 0 )
    child.setUserObject( relation );
}

protected void endRelation(){}

// Restores an obfuscated string constant.
private static String decode( String s ){
  char[] cs = s.toCharArray();
  for( int i = 0; i < cs.length; i++ ){
    int key;
    switch( i % 5 ){
      case 0: key = 13; break;
      case 1: key = 4; break;
      case 2: key = 75; break;
      case 3: key = 15; break;
      default: key = 115; break;
    }
    cs[i] = (char)(cs[i] ^ key);
  }
  return new String(cs).intern();
}

}
