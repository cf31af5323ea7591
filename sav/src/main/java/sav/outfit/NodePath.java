package sav.outfit;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A path of nodes in a tree, kept as a stack
 */
class NodePath {
  Node root;
  /** a very simple stack-like list */
  Vector stack;
  NodePath(String name) {
     root = new Node(name);
     stack = new Vector();
     stack.add(root);
  }

  Node getRoot() {
    return root;
  }

  void enterChild(String name) {
     Node node = null;
     for(Enumeration e = ((Node)stack.lastElement()).children();
       e.hasMoreElements();
     ) {
        node = (Node)e.nextElement();
        if(node.toString().equals(name))
          break;
     }
     // if no child matches, the last child (or null) is added
     stack.add(node);
  }
  /**
   * list of all child names
   */
  Vector listChildren() {
     Vector children = new Vector();
     for(Enumeration e = ((Node)stack.lastElement()).children();
        e.hasMoreElements();
     )
     children.add(((Node)e.nextElement()).toString());
     return children;
  }

  void buildPath(String path,Node endPoint) {
    try {
      NodesCreator creator = new NodesCreator();
      int nameStart = creator.create(root,path);
      int pathLen = path.length();
      while(++nameStart < pathLen)
          nameStart = creator.create(root,path,nameStart);
    } catch(StringIndexOutOfBoundsException e) {}
  }

  void addPath(String path) {
     buildPath(path,root);
  }
  /**
   * the names along the current path joined with ':'
   */
  String pathKey() {
    Object[] path = ((Node)stack.lastElement()).getPath();
    StringBuffer key = new StringBuffer();
    for(int j=1;j < path.length; j++) { // exclude root
        String s = path[j].toString();
        if(j>1)
          key.append(":");
        key.append(s);
    }
    return key.toString();
  }

  void setRoot(Node root) {
    this.root = root;
  }

  void truncatePath(int depth) {
    if(depth == 0) {
      stack = new Vector();
      stack.add(root);
      return;
    }
    for(int k=stack.size()-1;k >=depth;k--)
      stack.remove(k);
  }
}
