/*
 * Swing tree node whose display text is a fixed name; defn joins the names from the root down to
 * this node.
 */
package sav.outfit;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class Node extends DefaultMutableTreeNode{

  String name;
  
  public Node(String name){
  	this.name = name;
  }

  /**
   * For root "a" with child "b", defn(":") on the child gives "a:b"; each ancestor contributes its
   * own toString.
   */
  public String defn(String sep){
    TreeNode[] path = getPath();
    StringBuffer sb = new StringBuffer();

    for (int i=0; i<path.length; i++){
    	if (i > 0) sb.append(sep);
    	sb.append(path[i].toString());
    }

    return sb.toString();
  }

  public String defn(){
  	return defn(":");
  }

  public String toString(){
  	return name;
  }

}
