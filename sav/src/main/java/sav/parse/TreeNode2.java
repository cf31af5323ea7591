package sav.parse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import sav.outfit.DataList;
import sav.outfit.Int1;

/**
 * A node of the persistent key tree. Children are decoded lazily from packed
 * byte data and written back to the owner's block store.
 */
class TreeNode2 implements Cloneable
{ byte[] data;
  int size;
  int offset;
  boolean dirty;
  
  int key;
  int flagBits;
  int firstIndex;
  int lastIndex;
  int level;
  int kind=0;// 0== leaf,1==only child,>1==children,-1==not loaded
  TreeNode2 parent;
  TreeNode2 onlyChild;
  TreeNode2[] children;
  int address=-1;
  Buffer owner;
  TreeNode2 overflow; 
  long weight;
  
  TreeNode2(Buffer owner,int k){
    this.owner=owner;
    key=k;
    if (k>31) level=k;
  }
  TreeNode2(int k){
    key=k;
    if (k>31) level=k;
  }
  TreeNode2(){key=39;}
  TreeNode2(Buffer owner){
    this.owner=owner;
    level=39;
    key = 39;
  }
  TreeNode2(byte[]data,int offset,int size){
    if (size==0) {kind=0;}else{
      kind=-1;
      this.size=size;
      this.offset=offset;
      this.data=data;
    }
  }
  TreeNode2 findNode(int mode,int count,TreeNode2 end)throws IOException{
    TreeNode2 node = this;
    while (node != end){
      TreeNode2 parent = node.parent;
      if (node.key ==56){
        if (parent.matchesFlags(mode,count,64)) return parent;
        else node = parent;continue;
        }
      if (node.key != parent.firstIndex){// check the prior siblings
        int k2 = (node.key)&31;
        int k1=(parent.firstIndex)&31;
        for (int i=k2-1;i>=k1;i--){
          TreeNode2 sibling = parent.children[i];
          if (sibling == null) continue;
          if (sibling.loadChildCount() == 0) continue;
          sibling = sibling.descendTo(mode);
          if (sibling.matchesFlags(mode,count,64)) return sibling;
          else
            return sibling.findNode(mode,count,end);
          }
        }
      TreeNode2 startNode = null;
      if (parent.flagBits>0){
        startNode= parent.childAt(56);
        }
      if ((startNode != null) && (startNode.loadChildCount() != 0)){
        startNode = startNode.descendTo(mode);
        if (startNode.matchesFlags(mode,count,64)) return startNode;
        }
      if (parent.matchesFlags(mode,count,64)) return parent;
      else node = parent;
      }
    return null;
    }
  TreeNode2 messagesNode()throws IOException{
    if ((firstIndex > 36) || (lastIndex < 36)) return null;
    TreeNode2 nameNode;
    if (kind == 1) nameNode = onlyChild;
    else nameNode = children[4];
    int nameNodeLen= nameNode.loadChildCount();
    if ((nameNodeLen == 0) || (nameNode.firstIndex >= 45)){
      return null;
      }
    return nameNode;
    }
  boolean decodeInto(TreeNode2 sourceNode,int startKind,int endKind,int nextLen)throws IOException{
    return new PairWalker(this,sourceNode,startKind,endKind,nextLen).done;
    }
  boolean decodeAt(int startKind,int nextLen)throws IOException{
    return new PairWalker(this,startKind,nextLen).done;
    }
  boolean seekAndDecode(ValueChain localKey,TreeNode2 root,int startKind, int endKind,int nextLen)throws IOException{
    if (!isLoaded()) return false;
    TreeNode2 tmp=this;
    if ((localKey != null) && (localKey.next != null)){
      tmp = walkDefault(localKey);
      if (tmp == null) return false;
      }
    boolean rtn;
    if (root==null) {rtn=tmp.decodeAt(startKind,nextLen);
      }else{rtn=tmp.decodeInto(root,startKind,endKind,nextLen);}
    if (tmp.kind == 0) descend(localKey);
    if (kind == 0){
      if (address >= 0){
        owner.store.free(address);
        address = -1;
        }
      }
    return rtn;
    }
  boolean removeLast()throws IOException{
    if (!hasTrailer()) return false;
    TreeNode2 child= childAt(57);
    if (child.loadChildCount()!= 0){
      child.clearSubtree();
      if (child.address >= 0){
        owner.store.free(child.address);
        child.address = -1;
        }
      }
    removeChildAt(57);
    markDirty();
    return true;
    }
  boolean updateChild(int key,ValueChain localKey,TreeNode2 root,int startKind,
      int endKind,int nextLen)throws IOException{
    TreeNode2 child= childIfPresent(key);
    if (child==null) return false;
    child.seekAndDecode(localKey,root,startKind,endKind,nextLen);
    if ((child.kind == 0) && (key != 57)) removeAt(key);
    return true;
    }
  boolean removeChild(int key)throws IOException{
    TreeNode2 child= childIfPresent(key);
    if (child==null) return false;
    child.clearSubtree();
    if (child.address >= 0){
      owner.store.free(child.address);
      child.address = -1;
      }
    if (key != 57){
      return removeAt(key);
      }
    return true;
    }
  boolean pruneChildren()throws IOException{
    boolean rtn = false;
    if ((loadChildCount()==0) || (lastIndex<=45)) return false;
    if (kind == 1){
      TreeNode2 child= childAt(lastIndex);
      rtn=child.clearSubtree();
      if (child.address >= 0){
        owner.store.free(child.address);
        child.address = -1;
        }
      if (lastIndex != 57){
        return removeAt(lastIndex);
        }
      return rtn;
      }
    int k1;
    if (firstIndex <= 45) k1=15 -1;
    else{
      firstIndex = 0;
      k1=firstIndex&31;
      }
    int k2 = lastIndex&31;int preserve=57-32;
    lastIndex=0;
    for (int i=k1;i<=k2;i++){
      TreeNode2 child= children[i];
      if (child== null) continue;
      rtn|=child.clearSubtree();
      if (child.address >= 0){
        owner.store.free(child.address);
        child.address = -1;
        }
      if (i == preserve) {lastIndex=57;
      }else{kind-=1;children[i]=null;rtn=true;}
      }
    if (kind == 0){
      children = null;
      }else if (kind == 1){
      if (firstIndex == 0) firstIndex=lastIndex;
      else lastIndex=firstIndex;
      onlyChild = children[lastIndex&31];
      children = null;
      }else if (lastIndex == 0){
      for (int i=k1-1; ; i--)
        if (children[i] != null){lastIndex=i|32;break;}
      }
    return rtn;
    }
  boolean mergeFrom(TreeNode2 sourceNode,int startKind,int endKind,int nextLen,
      DataList dataList)throws IOException{
    return new MergeNode(this,sourceNode,startKind,endKind,nextLen,
        dataList).modified;
    }
  boolean mergeAt(int nextLen,int nextKind,DataList dataList)throws IOException{
    return new MergeNode(this,nextLen,nextKind,dataList).modified;
    }
  boolean collectTo(TreeNode2 sourceNode,int startKind,int endKind,int nextLen,
      DataList dataList)throws IOException{
    return new MergeNode(this,sourceNode,startKind,endKind,nextLen,
        dataList,true).modified;
    }
  boolean collectIn(int nextLen,int nextKind,DataList dataList)throws IOException{
    return new MergeNode(this,nextLen,nextKind,dataList,true).modified;
    } 
  boolean isAfterText()throws IOException{
    if (loadChildCount()==0) return false;
    if (flagBits == 0) return level > 37;
    if ((lastIndex > 37) && (firstIndex <= 45)) return true;
    return false;
    }
  boolean isBeforeText()throws IOException{
    if (loadChildCount()==0) return false;
    if (flagBits == 0) return level <=37;
    if (firstIndex > 37) return false;
    return true;
    }
  boolean reset()throws IOException{
    detachAll();
    data = null;size=offset=0;
    address=-1;
    dirty = false;
    return true;
    }
  void linkChild(int childKey,TreeNode2 childNode){
    childNode.parent = this;
    childNode.owner=owner;
    childNode.key = childKey;
    if (childKey > 45) childNode.level=39;
    else if (childKey > 31) childNode.level = childKey;
    else childNode.level = level;
    }
  void pushDown(int childKey){
    TreeNode2 t1 = new TreeNode2();
    t1.kind = kind;
    t1.flagBits = flagBits;
    t1.firstIndex = firstIndex;
    t1.lastIndex = lastIndex;
    t1.onlyChild = onlyChild;
    t1.children=children;
    t1.dirty = dirty;
    t1.offset = offset;
    t1.size = size;
    t1.data = data;
    if ((address == 0) && (parent == null)) t1.address = -1;
    else{
      t1.address = address;
      address = -1;
      }
    if (kind != 1){

      int i1 = firstIndex&31;
      int limit = lastIndex&31;
      for (int i=i1;i<=limit;i++){
        TreeNode2 child= children[i];
        if (child != null) child.parent = t1;
        }
      children=null;
      }else onlyChild.parent = t1;
    kind = 0;
    putChild(childKey,t1);
    }

  void pushDownN(int n){
    if (n<=0) return;
    for (int i=0;i<n;i++){
      pushDown(0);
      }
    nextN(n-1).markDirty();
    }

  void copyFrom(TreeNode2 sourceNode)throws IOException{
    sourceNode.loadChildCount();
    if (sourceNode.address >= 0){
      if (address >= 0){
        owner.store.free(sourceNode.address);
        sourceNode.address = -1;
        }else
        address = sourceNode.address;
      }
    if ((sourceNode.kind == 1) && (sourceNode.firstIndex == sourceNode.level)){
        copyFrom(sourceNode.onlyChild);
      return;
      }
    if (!sourceNode.dirty){
      size = sourceNode.size;
      offset = sourceNode.offset;
      data = sourceNode.data;
      }
    kind = sourceNode.kind;
    dirty = sourceNode.dirty;
    flagBits = sourceNode.flagBits;
    firstIndex = sourceNode.firstIndex;
    lastIndex = sourceNode.lastIndex;
    onlyChild = sourceNode.onlyChild;
    children = sourceNode.children;
    if (kind != 1){
      int cIndex = firstIndex&31;
      int limit = lastIndex&31;
      for (int i=cIndex;i<=limit;i++) if (children[i] != null) children[i].parent = this;
      }else onlyChild.parent = this;
    }
  TreeNode2 topmostLeaf()throws IOException{
    TreeNode2 r = this;
    while ((r.kind == 0) && (r.parent != null) && (r.key != 57)){
      if (r.address >= 0){
        owner.store.free(r.address);
        r.address = -1;
        }
      int k = r.key;r = r.parent;r.removeAt(k);
      }
    return r;
    }

  boolean hasPathTo(int localKey)throws IOException{
    if (loadChildCount()==0) return false;
    if (flagBits < (localKey&32)){
        if (level == localKey) return true;
      else return false;
      }else if (flagBits > (localKey&32)){
      TreeNode2 localKeyNode= childAt(level);
      if (localKeyNode==null) return false;
      else return localKeyNode.hasPathTo(localKey);
      }else return hasKeyChild(localKey);
    }
  TreeNode2 descend(ValueChain localKey)throws IOException{
    TreeNode2 child= null;
    int nextKey;
    ValueChain nextPath = localKey.next;
    if (loadChildCount() == 0) return this;
    if (nextPath == null) return this;
    int tmpKey =(nextPath.value&32);
    if (flagBits < tmpKey){
      if (level == nextPath.value)
        return descend(nextPath);
      else return this;
      }else if (flagBits > tmpKey){
      nextKey = level;
      nextPath = localKey;
      }else nextKey = nextPath.value;
    child = childAt(nextKey);
    if (child == null) return this;
    if (nextPath.value == 37){
      int k1= child.depth();
      int k2=countPrefix(nextPath);
      if (k1 < k2){
        nextPath = skipPath(nextPath,k2-k1);
        if (nextPath == null) return this;// not reachable
        }else if (k1 > k2){k1=k1-k2;
        child = child.nextN(k1);
        if (child == null) return this;// not reachable
        }
      }
    TreeNode2 result = child.descend(nextPath);
    if (child.kind != 0) return result;// keep node
    if (child.address >= 0){
      owner.store.free(child.address);
      child.address = -1;
      }
    removeAt(nextKey);
    return this;
    }
  Object copyUnder(TreeNode2 newParent){
    TreeNode2 copy = null;
    try {
      copy = (TreeNode2) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    if (kind == 1) copy.onlyChild = (TreeNode2) onlyChild.copyUnder(copy);
    else if (kind > 1){
      int limit = lastIndex&31;
      copy.children = new TreeNode2[32];
      for (int i=firstIndex&31;i<=limit;i++){
        if (children[i] != null) copy.children[i] = (TreeNode2) children[i].copyUnder(copy);
        }
      }
    copy.parent = newParent;
    return copy;
    }

  void dump(PrintWriter w)throws IOException{w.print(messages[2]);
    dumpHeader(w);w.println();dumpTree(w,0,1000);
    w.println();w.flush();
    }
    void dumpToStdout()throws IOException {dump(new PrintWriter(System.out));}

  boolean hasKeyChild(int localKey)throws IOException{
    if (kind == 0) return false;
    int n2 =lastIndex;
    if (n2 == localKey) return true;
    if (kind == 1) return false;
    return children[localKey&31] != null;
    }
  boolean hasChildAfter(int localKey)throws IOException{
    if (loadChildCount() == 0) return false;
    return (lastIndex > localKey)
        ||((localKey ==57)&&hasPathTo(57));
    }
  boolean hasTrailer()throws IOException{
    return hasPathTo(57);
    }
  boolean isLoaded()throws IOException{
    return loadChildCount() != 0;
    }
  TreeNode2 childAt(int localKey){
    if (kind == 0) return null;
    else if (kind == 1){
      if (localKey == firstIndex) return onlyChild;
      else return null;
      }
    return children[localKey&31];
    }  
  void invalidate(){
    TreeNode2 current=this;
    do{
      if (current.data != null) {
        current.kind=-1;
        current.onlyChild=null;
        current.children=null;
        return;
      }
      current=current.onlyChild;
    }while(current != null);
  }
  void markDirty(){
    TreeNode2 current=this;
    do{
      if ( (!current.dirty)||(current.size != 0)){
        current.dirty=true;
        current.offset=current.size=0;
        current.data=null;
        current=current.parent;
      }else break;
    }while (current != null);
  }
  
  TreeNode2 advanceN(int depth){
    if (depth==0) return this;
    TreeNode2 child = childAt(0);
    if (child == null){
      child = new TreeNode2();
      putChild(0,child);
      return child.advanceN(depth-1);
      }
    return child.advanceN(depth-1);
    }
  boolean addChildIfAbsent(int key)throws IOException{
    TreeNode2 child = new TreeNode2();
    return attachChildIfAbsent(key, child);}
  boolean attachChildIfAbsent(int key,TreeNode2 valNode)throws IOException{
    if (findDescendant(key) != null) return false;
    if ((kind == 0) || ((key &32)==flagBits)){
      putChild(key,valNode);
      }else if ((key & 32)<flagBits){
      TreeNode2 tmpNode=new TreeNode2();
      putChild(level,tmpNode);
      tmpNode.putChild(key,valNode);
      }else{pushDown(level);putChild(key,valNode);}
    return true;
    }

  void putChild(int keyChild, TreeNode2 newChild){
    int cIndex=firstIndex&31;
    int limit=  lastIndex&31;
    int nKey=keyChild&31;
    if (kind == 0) {
      if (keyChild>56) incrementWeight();
      kind = 1;
      flagBits = keyChild & 32;
      firstIndex = keyChild;
      lastIndex = keyChild;
      onlyChild = newChild;
      linkChild(keyChild,newChild);
      return;
      }else if (kind == 1) {
      if (cIndex == nKey){
        onlyChild = newChild;
        linkChild(keyChild,newChild);
        return;
        }
      children=new TreeNode2[32];
      children[cIndex] = onlyChild;
      onlyChild = null;
      }
    if (children[nKey] != null){
      children[nKey] = newChild;
      linkChild(keyChild,newChild);return;
      }
    if ((keyChild > 56) && (lastIndex <= 56)) incrementWeight();
    kind++;
    if (nKey < cIndex) firstIndex = nKey|flagBits;
    else if (nKey > limit) lastIndex = nKey | flagBits;
    children[nKey] = newChild;
    linkChild(keyChild,newChild);
    }

  TreeNode2 ensureCompatible(TreeNode2 sourceNode)throws IOException{
    if (isCompatible(sourceNode)) return this;
    TreeNode2 child = new TreeNode2();
    putChild(sourceNode.level,child);
    return child;
    }
    
  TreeNode2 descendTo(int nKey)throws IOException{
    TreeNode2 child;
    int loadLength=loadChildCount();
    if (loadLength == 0) return null;
    if (firstIndex  > nKey) return this;
    if (kind == 1) child= onlyChild;
    else if (lastIndex <= 45){
      child= children[lastIndex&31];
      }else if (firstIndex != nKey){
      child = null;// last child below index 14
      int k1=firstIndex&31;
      for (int i=13;i>=k1;i--){
        child = children[i];if (child != null) break;
        }
      }else child= children[firstIndex&31];
    if (child == null) return null;
    return child.descendTo(nKey);
    }
  boolean hasHighChildren()throws IOException{
    if (loadChildCount() == 0) return false;
    if (lastIndex <= 45) return false;
    if (kind > 1){
      for (int i=46;i<=60;i++){
        TreeNode2 child= children[i& 31];
        if ((child != null) && (child.loadChildCount() != 0)) return true;
        }
      return false;
      }else{
      TreeNode2 tmpNode= onlyChild;
      if (tmpNode.loadChildCount() != 0) return true;
      return false;
      }
    } 
  int depth()throws IOException{
    TreeNode2 cwd;
    if (key ==37) cwd=this;
    else cwd=findDescendant(37);
    if (cwd== null) return -1;
    int depth = 0;
    while ((cwd.loadChildCount() > 0)&&(cwd.flagBits == 0)){
      cwd= cwd.childAt(cwd.firstIndex);
      depth++;
      }
    return depth;
    }
  TreeNode2 nextN(int n){
    TreeNode2 child =this;
    for (int i=0;i<n;i++){
      child= child.childAt(0);
      if (child == null) return null;
      }
    return child;}
  TreeNode2 findDescendant(int key)throws IOException{
    if (loadChildCount()==0) return null;
    if (flagBits < (key&32)){
      if (level == key) return this;
      return null;// not found
      }else if (flagBits > (key&32)){
      TreeNode2 child= childAt(level);
      if (child == null) return null;
      return child.findDescendant(key);
      }
    return childAt(key);
    }
  TreeNode2 findFirstLeaf()throws IOException{
    if (hasChildAfter(56)) return this;
    if (kind != 1) return null;
    TreeNode2 leaf=onlyChild.findFirstLeaf();
    if ((leaf == null) && hasKeyChild(56)) return this;
    return leaf;
    }
  TreeNode2 findAtOrAfter(int localKey)throws IOException{
    if (hasChildAfter(localKey)) return this;
    if (kind == 0) return null;
    if (kind == 1) return onlyChild.findAtOrAfter(localKey);
      return this;
    }
  TreeNode2 walkTo(ValueChain localKey)throws IOException{
    TreeNode2 r = this;
    ValueChain nextPath = localKey.next;
    while (nextPath != null){
      if (r.loadChildCount() == 0) break;
      TreeNode2 child = r.findDescendant(nextPath.value);
      if (child==null) break;
      r=child;
      if ((nextPath.value == 37) && (nextPath.next != null)){
        int k1 = r.depth();
        int k2=countPrefix(nextPath);
        if (k1 < k2){
          nextPath = skipPath(nextPath,k2-k1);
          if (nextPath == null) break;// not reachable
          }
        else if (k1 > k2){k1=k1-k2;
          r = r.nextN(k1);
          if (r == null) return null;// not reachable
          }
        }
      nextPath=nextPath.next;
      }
    return r;
    }
  TreeNode2 createPath(ValueChain localKey)throws IOException{
    ValueChain nextPath = localKey.next;
    if (nextPath == null) return this;
    if (level == nextPath.value) return createPath(nextPath);
    if (loadChildCount() == 0){
      TreeNode2 child = new TreeNode2();
      putChild(nextPath.value,child);
      return child.createPath(nextPath);
      }
    int tmpKey = nextPath.value&32;
    if (flagBits < tmpKey) pushDown(level);
    int nextKey;
    if (flagBits > tmpKey){
      nextKey = level;
      nextPath = localKey;
      }else nextKey = nextPath.value;
    TreeNode2 child = childAt(nextKey);
    if (child == null){
      TreeNode2 newChild = new TreeNode2();
      putChild(nextKey,newChild);
      return newChild.createPath(nextPath);
      }
    if (nextKey == 37){
      int k1 = child.depth();
      int k2 = countPrefix(nextPath);
      if (k1 < k2) child.pushDownN(k2-k1);
      else if (k1 > k2) child = child.advanceN(k1-k2);
      }
    return child.createPath(nextPath);
    }
  TreeNode2 nextSibling(int localKey)throws IOException{
    if (kind<=1) return null;
    TreeNode2 sib = null;
    int k1 = localKey&31;
    int k2;
    if (lastIndex > 45) k2 = 13;
    else k2 = lastIndex&31;
    for (int k=k1+1; k <= k2; k++){
      sib = children[k];
      if (sib != null) break;
      }
    return sib;
    }

  TreeNode2 searchFrom(TreeNode2 sourceNode,int start,int next,int localKey,DataList dataList)throws IOException{
    NodeSearch search = new NodeSearch(this,sourceNode,start,next,localKey,dataList);
    if (search.result.kind == 0) return null;
    else return search.result;
    }
  TreeNode2 searchAt(int nextLen,int nextKind,DataList dataList)throws IOException{
    return new NodeSearch(this,nextLen,nextKind,dataList).result;
    }

  TreeNode2 findFrom(TreeNode2 sourceNode,int start,int next,int localKey,DataList dataList)throws IOException{
    return new FilterNode(this,sourceNode,start,next,localKey,dataList).result;
    }
  TreeNode2 findAt(int nextLen,int nextKind,DataList dataList)throws IOException{
    return new FilterNode(this,nextLen,nextKind,dataList).result;
    }
  TreeNode2 findFromFlagged(TreeNode2 sourceNode,int start,int next,int localKey,DataList dataList,
      boolean flag)throws IOException{
    return new FilterNode(this,sourceNode,start,next,localKey,dataList).result;
    }
  TreeNode2 findAtFlagged(int nextLen,int nextKind,DataList dataList,boolean flag)throws IOException{
    return new FilterNode(this,nextLen,nextKind,dataList).result;
    }

  TreeNode2 searchForward(int nextLen,int nextKind,TreeNode2 sourceNode)throws IOException{
    if (loadChildCount()>0){
      TreeNode2 child;
      if ((nextLen>=56)&&(flagBits > 0)){
        child = childAt(56);
        if((child!=null)&&(child.loadChildCount()!= 0)){
          if (child.matchesFlags(nextLen,nextKind,64)) return child;
          TreeNode2 successor = child.searchForward(nextLen,nextKind,sourceNode);
          if (successor!= null) return successor;
          }
        }
      if (firstIndex <= nextLen){
        if (kind == 1) child=onlyChild;
        else child = children[firstIndex&31];
        if (child.loadChildCount()!= 0){
          if (child.matchesFlags(nextLen,nextKind,64)) return child;
          TreeNode2 successor = child.searchForward(nextLen,nextKind,sourceNode);
          if (successor != null) return successor;
          }
        }
      }
    TreeNode2 startNode = this;
    TreeNode2 endNode;
    while (startNode != sourceNode){// check the following siblings of each ancestor
      int k2 = startNode.key;
      startNode = startNode.parent;endNode=startNode;
      if ((endNode.firstIndex <= 45)&&(endNode.kind != 1)){
        int k1;
        if (k2 == 56) k1=endNode.firstIndex&31;
        else k1 =(k2&31)+1;
        int k32;
        if (endNode.lastIndex > 45) k32 = 13;
        else k32 = endNode.lastIndex&31;
        for (int k = k1; k <= k32; k++){
          TreeNode2 peerNode= endNode.children[k];
          if ((peerNode==null)||(peerNode.loadChildCount()==0) ) continue;
          if (peerNode.matchesFlags(nextLen,nextKind,64)) return peerNode;
          TreeNode2 successor= peerNode.searchForward(nextLen,nextKind,sourceNode);
          if (successor != null) return successor;
          }
        }
      }
    return null;
    }
  TreeNode2 searchBackward(int nextLen,int nextKind,TreeNode2 sourceNode)throws IOException{
    TreeNode2 startNode = this;
    TreeNode2 endNode;
    while (startNode != sourceNode){// check the following siblings of each ancestor
      int k2 = startNode.key;
      startNode = startNode.parent;endNode=startNode;
      if ((endNode.firstIndex <= 45)&&(endNode.kind != 1)){
        int k1;
        if (k2 == 56) k1=endNode.firstIndex&31;
        else k1 =(k2&31)+1;
        int k32;
        if (endNode.lastIndex > 45) k32 = 13;
        else k32 = endNode.lastIndex&31;
        for (int k = k1; k <= k32; k++){
          TreeNode2 peerNode= endNode.children[k];
          if ((peerNode==null)||(peerNode.loadChildCount() == 0)) continue;
          if (peerNode.matchesFlags(nextLen,nextKind,64)) return peerNode;
          TreeNode2 successor= peerNode.searchForward(nextLen,nextKind,sourceNode);
          if (successor != null) return successor;
          }
        }
      }
    return null;
    }

  DataList listFrom(TreeNode2 sourceNode,int start,int next, int localKey,
      DataList dataList)throws IOException{
    return new NodeLister(this,sourceNode,start,next,localKey,dataList).result;
    }
  DataList listAt(int nextLen,int nextKind,DataList dataList)throws IOException{
    return new NodeLister(this,nextLen,nextKind,dataList).result;
    }
  boolean fillFrom(TreeNode2 sourceNode,int start,int localKey,int next,DataList dataList)throws IOException{
    return new MergeStep(this,sourceNode,start,localKey,next,dataList).changed;
    }
  boolean fillAt(int nextLen,int nextKind,DataList dataList)throws IOException{
    return new MergeStep(this,nextLen,nextKind,dataList).changed;
    }
  boolean updateFrom(TreeNode2 sourceNode,int start,int localKey,int next,DataList dataList)throws IOException{
    return new ValidateStep(this,sourceNode,start,localKey,next,dataList).changed;
    }
  boolean updateAt(int nextLen,int nextKind,DataList dataList)throws IOException{
    return new ValidateStep(this,nextLen,nextKind,dataList).changed;
    }
  void collectNodes(ValueChain localKey,Vector results, int ancestor)throws IOException{
    if (loadChildCount() == 0)
      return;
    if (localKey.next == null){
      results.add(this);return;
      }
    if ((localKey.next.value >= 38) && (localKey.next.value <= 41)){
      ancestor = localKey.next.value;
      localKey = localKey.next;
      }
    if ((this.flagBits > 0) && (ancestor >= 38) && (ancestor <= 41)){// visit both keys of the pair
      ancestor = (ancestor/2)*2;
      int sn=ancestor+1;
      TreeNode2 child= childAt(ancestor);
      if (child != null) child.collectNodes(localKey,results,ancestor);
      child= childAt(sn);
      if (child != null) child.collectNodes(localKey,results,sn);
      return;
      }
    ValueChain nextPath = localKey.next;
    if (nextPath.value ==37){
      if (nextPath.next!= null){
        int k1 = depth();
        int k2 =countPrefix(nextPath);
        if (k1 < k2){
          nextPath = skipPath(nextPath,k2-k1);
          if (nextPath == null) return;// not reachable
          }
        else if (k1 > k2){k1=k1-k2;
          TreeNode2 child = nextN(k1);
          if (child != null) child.collectNodes(nextPath, results, ancestor);
          return;
          }
        }
      }
    TreeNode2 child= findDescendant(nextPath.value);
    if (child != null) child.collectNodes(nextPath, results, ancestor);
    }
  boolean iterateInto(TreeNode2 sourceNode,int start,int next,DataList dataList)throws IOException{
    return new TreeMatcher(this,sourceNode,start,next,dataList).changed;
    }

  void incrementWeight(){
    if ((key>=56)||(parent==null)){
      computeWeight();overflow=null;
      weight+=1;
      }
    if ((key<=56)&&(parent!=null)) parent.incrementWeight();
    }

  void decrementWeight () {
    if ((key>=56)||(parent==null)){
      computeWeight();overflow=null;
      weight-=1;
      }
    if ((key<=56)&&(parent!=null)) parent.decrementWeight();
    }

  void sumWeights(){
    if ((firstIndex > 56) || (kind == 0)) return;
    if (kind == 1){
      weight += onlyChild.weight;
      if (lastIndex < 56) onlyChild.weight = 0L;
      return;
      }
    int k1 = firstIndex&31;
    int k2;
    if (lastIndex < 56) k2 = lastIndex&31;
    else{
      int memberIndex = 24;
      k2 = memberIndex-1;
      TreeNode2 child = children[memberIndex];
      if (child != null) weight += child.weight;
      }
    for (int i=k1;i<=k2;i++){
      TreeNode2 child = children[i];
      if (child != null){
        weight += child.weight;
        child.weight = 0L;
        }
      }
    }
    
  TreeNode2 seekRange(int nextLen,int nextKind)throws IOException{
    if (flagBits == 0){
      if (level <= 37) return null;
      return searchForward(nextLen,nextKind,this);
      }
    if ((firstIndex > 45) || (lastIndex <= 37)) return null;
    if (kind==1) return searchForward(nextLen,nextKind,this);
    TreeNode2 child= null;
    int k1=6;
    int k2=13;
    for (int k=k1;k<k2;k++){
      child= children[k];
      if (child == null) continue;
      else return child.searchForward(nextLen,nextKind,this);
      }
    return null;
    }
  char peekNextChar()throws IOException{
    TreeNode2 nameNode=messagesNode();
    if (nameNode == null) return '\u0000';
    ValueChain localKey = new ValueChain();
    TreeNode2 child = null;
    if (nameNode.kind == 1) child = nameNode.onlyChild;
    else child= nameNode.children[nameNode.firstIndex&31];
    if (child.loadChildCount() == 0)return '\u0000';
    localKey.next = new ValueChain(child.key);
    localKey.next.next = new ValueChain(child.firstIndex);
    return NameSpec.toText(localKey).charAt(0);
    }
  char peekChildChar()throws IOException{
    if (firstIndex>=56) return '\u0000';
    ValueChain localKey=new ValueChain();TreeNode2 child;
    if (kind == 1) child=onlyChild;
    else child= children[firstIndex&31];
    if (child.key<=31){
      localKey.next=new ValueChain(child.level);
      localKey.next.next=new ValueChain(child.key);
    }else if ((child.key == 34)||(child.key==36)||(child.key==45)){
      localKey.next=new ValueChain(child.key);
    }else{
      localKey.next=new ValueChain(child.key);
      child.loadChildCount();
      localKey.next.next=new ValueChain(child.firstIndex);
      }
    return NameSpec.toText(localKey).charAt(0);
    }
  ValueChain pathTo(TreeNode2 target){
    ValueChain localKey = new ValueChain();
    TreeNode2 n1 = this;
    while (n1 != target){
      localKey.value=n1.key;n1=n1.parent;
      ValueChain k2= localKey;
      localKey=new ValueChain();
      localKey.next=k2;
      }
    ValueChain k1=localKey.next;
    if ((k1 != null) && (k1.value <= 31)){
      localKey.value=n1.level;
      ValueChain k2= localKey;
      localKey=new ValueChain();
      localKey.next=k2;
      }
    return localKey;
    }
  ValueChain path(){
    return pathTo(null);
    }
  int relationTo(TreeNode2 other){
    if (this == other) return 0;
    if (owner != other.owner){
      String name = owner.getName();
      String otherName = other.owner.getName();
      if ((name.length() == 0) || (otherName.length() == 0)) return -1;
      if (!name.equals(otherName)) return -1;
      }
    ValueChain path1 = path();
    ValueChain path2 = other.path();
    NameSpec.normalize(path1);
    NameSpec.normalize(path2);
    ValueChain rest1 = new ValueChain();
    ValueChain rest2 = new ValueChain();
    if (!path1.splitCommonPrefix(path2,rest1,rest2)) return -1;
    if (rest1.next == rest2.next) return 0;
    if (rest2.next != null) return 1;
    return 2;
    }
  char prevCharFor(char ch)throws IOException{
    TreeNode2 nameNode=messagesNode();
    if (nameNode == null) return '\u0000';
    ValueChain localKey = new NameSpec(""+ch+"").tree.next;
    TreeNode2 child = nameNode.findDescendant(localKey.next.value);
    if ((child == null)||(child.loadChildCount()==0))return '\u0000';
    TreeNode2 match=null;
    if (child.kind > 1){
      int k = localKey.next.next.value;int k1=child.lastIndex;
      for (int i=k+1;i<=k1;i++)
        {match = child.children[i];if (match != null) break;}
      }
    if (match == null){
      child = null;
      if (nameNode.kind > 1){
        int k=localKey.next.value&31;
        int k1;
        if (nameNode.lastIndex>45) k1=13;
        else k1=nameNode.lastIndex&31;
        for (int i=k+1;i<=k1;i++){
          child = nameNode.children[i];
          if ((child != null)&& (child.loadChildCount()!= 0)) {
            match=child.findDescendant(child.firstIndex);
            break;
            }
          }
        }
      }
    if (child == null) return '\u0000';
    ValueChain result = new ValueChain();
    result.next = new ValueChain(child.key);
    result.next.next = new ValueChain(match.key);
    return NameSpec.toText(result).charAt(0);
    }
  char charAfter(char ch)throws IOException{
    ValueChain localKey = new NameSpec(""+ch+"").tree.next;
    ValueChain next = new ValueChain();
    TreeNode2 child = findDescendant(localKey.next.value);
    if ((localKey.next.next == null)||
        ((child== null)&&(flagBits >0))){
      child=nextSibling(localKey.next.value);
      if (child==null) return '\u0000';
      if ((child.key ==34)||(child.key ==36)||
        (child.key ==33)){
        next.next=new ValueChain(child.key);
        }else return child.peekChildChar();
        return NameSpec.toText(next).charAt(0);
      }
    if ((child == null) ||(child.loadChildCount() == 0)) return '\u0000';
    TreeNode2 sibling = child.nextSibling(localKey.next.next.value);
    if (sibling == null){
        if (child == this) return '\u0000';
      sibling = nextSibling(localKey.next.value);
      if (sibling == null) return '\u0000';
      if ((sibling.key ==34)||(sibling.key ==36)||
          (sibling.key ==33)){
        next.next=new ValueChain(sibling.key);
        }else return sibling.peekChildChar();
      return NameSpec.toText(next).charAt(0);
      }
    next.next = new ValueChain(child.key);
    next.next.next = new ValueChain(sibling.key);
    return NameSpec.toText(next).charAt(0);
    }
  char peekPreviousChar()throws IOException{
    TreeNode2 nameNode = messagesNode();
    if (nameNode == null) return '\u0000';
    ValueChain localKey = new ValueChain();
    TreeNode2 child=null;
    if (nameNode.kind == 1) child = nameNode.onlyChild;
    else if (nameNode.lastIndex > 45){
      int k=nameNode.firstIndex&31;
      for (int k1=13;k1>=k;k1--)
        {child = nameNode.children[k1]; if (child != null) break;
        }
      }else child = nameNode.children[nameNode.lastIndex&31];
    if (child.loadChildCount() == 0) return '\u0000';
    localKey.next = new ValueChain(child.key);
    localKey.next.next = new ValueChain(child.lastIndex);
    return NameSpec.toText(localKey).charAt(0);
    }
  long computeWeight(){
    if (weight>0) return weight;
    if (overflow==null) {
      return 0;
    }
    TreeNode2 tmp=overflow;
    try{while(tmp.loadChildCount()!=0){tmp=tmp.onlyChild;
        weight=(weight<<5)|tmp.key;
    }}catch (IOException e){e.printStackTrace();return -1;}
    return weight;
    }
  void buildOverflow(){
    overflow = new TreeNode2(32);
    overflow.owner = owner;
    ValueChain weightPath = new ValueChain(weight,31,5);
    try {
      overflow.createPath(weightPath);
      overflow.compact();
    } catch (IOException e) {
      e.printStackTrace();
    }
    }

  // packs this node and its children into data and computes size
  void compact()throws IOException{
    boolean flag = Session.skipCheck;
    if (kind <= 0) return;
    if (size > 0) return;
    if ((weight > 0L) && (overflow == null)) buildOverflow();
    if ((overflow != null) && (flagBits == 0)) pushDown(level);
    if ((kind == 1) && (overflow == null)){
      TreeNode2 last = onlyChild;
      int chain = 1;
      if (flagBits == 0){
        while (true){
          if ((last.kind == 1) && (last.firstIndex == last.level)) last.copyFrom(last.onlyChild);
          if ((last.address < 0) && (last.flagBits == 0) && (last.kind == 1)){
            last = last.onlyChild;
            if (++chain <= 31) continue;
            }
          if (chain == 2){
            last = onlyChild;
            chain = 1;
            }
          break;
          }
        }
      header: {
        if (chain == 1){
          size = 1;
          data = new byte[size];
          data[0] = (byte) last.key;
          if (!flag) break header;
          }
        // chain of single children packed as 5-bit keys
        size = (int) Math.ceil(chain * 5.0 / 8.0) + 1;
        data = new byte[size];
        data[0] = (byte) (0x40 | flagBits | chain - 1);
        int pos = 1;
        int bitCount = 0;
        int bits = 0;
        TreeNode2 node = onlyChild;
        while (true){
          bits |= (node.key & 0x1f) << bitCount;
          bitCount += 5;
          if (bitCount > 7){
            data[pos++] = (byte) bits;
            bits >>= 8;
            bitCount -= 8;
            }
          if (node != last){
            if (!node.dirty){
              node.dirty = true;
              node.size = 0;
              node.data = null;
              node.offset = 0;
              }
            node = node.onlyChild;
            if (!flag) continue;
            }
          if (bitCount > 0) data[pos++] = (byte) bits;
          break;
          }
        }
      last.compact();
      if (last.address >= 0){
        if (size + last.size <= 4095){
          owner.store.free(last.address);
          last.address = -1;
          size += last.size;
          if (!flag) return;
          }
        size += 4;
        if (!flag) return;
        }
      if (size + last.size > 8190){
        last.address = owner.store.allocate();
        if ((address >= 0) && (parent != null)){
          owner.store.free(address);
          address = -1;
          }
        last.dirty = true;
        size += 4;
        if (!flag) return;
        }
      size += last.size;
      return;
      }
    int mask = 0;
    int smallest = -1;
    int smallestSize = 8190;
    int first = firstIndex & 0x1f;
    int limit = lastIndex & 0x1f;
    if (overflow != null){
      mask = 1;
      int overflowSize = overflow.size;
      if (overflowSize > 127){
        size = overflowSize + 2;
        if (flag) size = overflowSize + 1;
        }else size = overflowSize + 1;
      }
    if (kind != 1){
      for (int i = first; i <= limit; i++){
        TreeNode2 child = children[i];
        if (child == null) continue;
        mask |= 1 << i;
        child.compact();
        int childSize;
        if (child.address >= 0){
          if ((child.size <= 4095) && (child.size < smallestSize)){
            smallest = i;
            smallestSize = child.size;
            }
          childSize = 4;
          if (flag) childSize = child.size;
          }else childSize = child.size;
        if (childSize > 127){
          size += childSize + 2;
          if (!flag) continue;
          }
        size += childSize + 1;
        }
      }else{
      TreeNode2 child = onlyChild;
      mask |= 1 << (child.key & 0x1f);
      child.compact();
      int childSize;
      inline: {
        if (child.address >= 0){
          if (child.size <= 4095){
            owner.store.free(child.address);
            child.address = -1;
            childSize = child.size;
            if (!flag) break inline;
            }
          childSize = 4;
          if (flag) childSize = child.size;
          }else childSize = child.size;
        }
      if (childSize > 127){
        size += childSize + 2;
        if (flag) size += childSize + 1;
        }else size += childSize + 1;
      }
    // header byte followed by the non-empty bytes of the child bitmap
    int headerSize = 1;
    int header = 0x80 | flagBits;
    int byteMask = 255;
    for (int b = 0; b < 4; b++){
      if ((mask & byteMask) != 0){
        headerSize++;
        header |= 1 << b;
        }
      byteMask <<= 8;
      }
    size += headerSize;
    data = new byte[headerSize];
    data[0] = (byte) header;
    int pos = 1;
    for (int b = 0; b < 4; b++){
      byteMask = mask & 0xff;
      if (byteMask != 0) data[pos++] = (byte) byteMask;
      mask >>>= 8;
      }
    // pull small stored children back inline while the block has room
    while ((smallest >= 0) && (size - 2 + smallestSize <= 8190)){
      TreeNode2 child = children[smallest];
      owner.store.free(child.address);
      child.address = -1;
      size -= 4;
      size += smallestSize;
      if (smallestSize > 127) size++;
      smallest = -1;
      smallestSize = 8190;
      if (size <= 4095){
        for (int i = first; i <= limit; i++){
          TreeNode2 candidate = children[i];
          if ((candidate != null) && (candidate.address >= 0) && (candidate.size < 4095)
              && (candidate.size < smallestSize)){
            smallestSize = candidate.size;
            smallest = i;
            }
          }
        }
      }
    // move the largest inline children to blocks of their own until this one fits
    while (size > 8190){
      int largestSize = 0;
      TreeNode2 largest;
      pick: {
        if (kind == 1){
          largest = onlyChild;
          largestSize = largest.size;
          if (!flag) break pick;
          }
        for (int i = first; i <= limit; i++){
          TreeNode2 candidate = children[i];
          if ((candidate != null) && (candidate.kind != 0) && (candidate.address < 0)
              && (candidate.size > largestSize)){
            byteMask = i;
            largestSize = candidate.size;
            }
          }
        largest = children[byteMask];
        }
      largest.address = owner.store.allocate();
      largest.dirty = true;
      size -= largestSize;
      if (largestSize > 127) size--;
      size += 4;
      }
    }

  int loadChildCount()throws IOException{
    if (kind >= 0) return kind;
    Int1 holder = new Int1(0);
    int pos = offset;
    if (data == null){
      kind = 0;
      return kind;
      }
    int header = data[pos++] & 0xff;
    if (header >= 192){// the node is stored in a block of its own
      PN.readAddress(data,offset,holder);
      address = holder.value;
      if ((address == 0) && (owner.store.file == null)) owner.store.open();
      data = owner.store.read(address);
      if (data == null){
        kind = 0;
        address = -1;
        return kind;
        }
      pos = PN.readSize(data,0,holder);
      size = holder.value;
      offset = pos;
      header = data[pos++] & 0xff;
      }
    flagBits = header & 0x20;
    if (header >= 128){// bitmap of the present child keys
      int bits = 0;
      firstIndex = 3;
      for (int b = 0; b < 4; b++){
        if ((header & 1 << b) != 0){
          bits |= (data[pos++] & 0xff) << (b << 3);
          if (firstIndex > b) firstIndex = b;
          lastIndex = b;
          }
        }
      lastIndex = (lastIndex << 3) + 7;
      for (int bit = 1 << lastIndex; (bits & bit) == 0; bit >>>= 1) lastIndex--;
      firstIndex <<= 3;
      int bit;
      for (bit = 1 << firstIndex; (bits & bit) == 0; bit <<= 1) firstIndex++;
      if ((flagBits > 0) && (firstIndex == 0)){// bit 0 marks an overflow entry
        int start = PN.readSize(data,pos,holder);
        int length = holder.value;
        overflow = new TreeNode2(data,start,length);
        pos = start + length;
        firstIndex++;
        bit <<= 1;
        for (; (bits & bit) == 0; bit <<= 1) firstIndex++;
        if (firstIndex == lastIndex){
          kind = 1;
          int childStart = PN.readSize(data,pos,holder);
          int childLength = holder.value;
          onlyChild = new TreeNode2(data,childStart,childLength);
          linkChild(flagBits | firstIndex,onlyChild);
          firstIndex |= flagBits;
          lastIndex |= flagBits;
          return kind;
          }
        }
      kind = 0;
      children = new TreeNode2[32];
      int index = firstIndex;
      while (index <= lastIndex){
        if ((bits & bit) != 0){
          kind++;
          int start = PN.readSize(data,pos,holder);
          int length = holder.value;
          children[index] = new TreeNode2(data,start,length);
          pos = start + length;
          linkChild(flagBits | index,children[index]);
          }
        index++;
        bit <<= 1;
        }
      firstIndex |= flagBits;
      lastIndex |= flagBits;
      return kind;
      }
    int start = pos;
    TreeNode2 node = this;
    int childKey;
    TreeNode2 leaf;
    if (header >= 64){// chain of single children packed as 5-bit keys
      int count = header & 0x1f;
      int keyBits = data[pos++] & 0xff;
      int available = 8;
      while (true){
        childKey = flagBits | keyBits & 0x1f;
        keyBits >>= 5;
        available -= 5;
        if (count-- == 0){
          leaf = new TreeNode2(data,pos,size - 1 - (pos - start));
          break;
          }
        TreeNode2 next = new TreeNode2();
        node.kind = 1;
        node.flagBits = flagBits;
        node.firstIndex = childKey;
        node.lastIndex = childKey;
        node.onlyChild = next;
        node.linkChild(childKey,next);
        node = next;
        if (available < 5){
          keyBits |= (data[pos++] & 0xff) << available;
          available += 8;
          }
        }
      }else{
      childKey = flagBits | header & 0x1f;
      leaf = new TreeNode2(data,pos,size - 1);
      }
    node.kind = 1;
    node.flagBits = flagBits;
    node.firstIndex = childKey;
    node.lastIndex = childKey;
    node.onlyChild = leaf;
    node.linkChild(childKey,leaf);
    return 1;
    }

  void writeTo(byte[] data,int offset)throws IOException {
    if (kind == 0) return;
    if (this.data == null){
      System.out.println(messages[1]);
      dumpToStdout();
      return;
      }
    if (this.offset > 0){
      System.arraycopy(this.data,this.offset,data,offset,size);
      this.data = data;
      this.offset = offset;
      return;
      }
    System.arraycopy(this.data,0,data,offset,this.data.length);
    this.offset = offset;
    offset += this.data.length;
    this.data = data;
    if ((kind == 1) && (overflow == null)){
      TreeNode2 child= onlyChild;
      while ((child.kind == 1) && (child.size == 0)){
        child.dirty = false;
        child=child.onlyChild;
        }
      if (child.address >= 0){
        child.flushBlock();
        PN.writeAddress(child.address,data,offset);
      }else child.writeTo(data,offset);
      dirty = false;
      }else{
      if (overflow != null) offset = overflow.writeEntry(data,offset);
      if (kind == 1){
        onlyChild.writeEntry(data,offset);
        dirty = false;
        return;
        }
      int cIndex = firstIndex&31;
      int limit = lastIndex&31;
      for (int i=cIndex; i<=limit;i++){
        TreeNode2 child= children[i];
        if (child != null) offset = child.writeEntry(data,offset);
        }
      dirty = false;
      }
    }

  int writeEntry(byte[] data,int offset)throws IOException{
    if (address >= 0) {// stored elsewhere: write its block address
      offset=PN.writeSize(4,data,offset);
      flushBlock();
      return PN.writeAddress(address,data,offset);
      }else{
      offset=PN.writeSize(size,data,offset);
      writeTo(data,offset);
      return offset+size;
      }
    }

  void flushBlock()throws IOException{
    if (!dirty) return;
    if(address==0)address=owner.store.allocate();
    byte[] data= new byte[BlockStore.BLOCK_SIZE];
    int end=PN.writeSize(size,data,0);
    writeTo(data,end);
    owner.store.write(data,address);
    }
  void writeOut()throws IOException{
    compact();
    owner.store.prepareWrite();
    byte[] data;
    if(address>=0){
      if(address==0){
        address=owner.store.allocate();}
        data= new byte[BlockStore.BLOCK_SIZE];
      }else data= new byte[size+2];
    int end=PN.writeSize(size,data,0);
    writeTo(data,end);if (address>=0) owner.store.write(data,address);
    detachAll();
    }
  
  boolean rewriteAddress()throws IOException{
    if (!dirty) return false;
    if (address<0) return false;
    dirty = false;
    detachAll();
    data=new byte[4];offset=0;
    size = PN.writeAddress (address,data,0);
    address=-1;
    return true;
    }
  void saveToStore()throws IOException{
    if (!dirty) return;
    if (owner.store.file == null)
      owner.openStore();
    owner.store.lock();
    if (address < 0) address = owner.store.allocate();
    compact();
    owner.store.prepareWrite();
    byte[] data = new byte[BlockStore.BLOCK_SIZE];
    int end=PN.writeSize(size,data,0);
    writeTo(data, end);
    if (address == 0){
      Int1 holder= new Int1(0);
      int newLength=PN.readSize(data,0,holder)+holder.value;
      if (newLength+3<BlockStore.BLOCK_SIZE)
        PN.writeAddress(BlockStore.MAGIC,data,newLength);
      }
    owner.store.write(data,address);
    owner.store.unlock();
    }
  boolean flushIfPossible ()throws IOException {
    if (kind<=0) return false;
    int k1=firstIndex&31,k2=lastIndex&31;
    if (this == owner.node){
      saveToStore();
      if (kind == 1){
        onlyChild.detachAll();
        return true;
        }
      for(int i=k1;i<=k2;i++){
        if (children[i]!=null) children[i].detachAll();
        }
      return true;
      }else return reserveRange(k1,k2);
    }
  boolean reserveRange(int from,int to)throws IOException{
      if (kind <= 0) return false;
    if (from > (lastIndex&31) || ( to< (firstIndex&31))) return false;
    if (!dirty){
      if (kind != 1){
        for(int i=from;i<=to;i++){
          if (children[i] != null) children[i].detachAll();
          }
        return true;
        }
      onlyChild.invalidate();
      return true;
      }
    if(owner.store.file==null)owner.openStore();
    owner.store.lock();
    if (kind != 1){
      for(int i=from;i<=to;i++){
        if (children[i] != null) children[i].writeOut();
        }
      }else onlyChild.writeOut();
    owner.store.unlock();
    return true;
    }
  void detachAll(){kind = -1;onlyChild = null;children=null;}

  boolean advance(boolean comparison)throws IOException {
    return new LinkNode(comparison,this).done;
    }
  boolean advanceWith(boolean check,TreeNode2 sourceNode,int start,int next)throws IOException{
    return new LinkNode(check,this,sourceNode,start,next).done;
    }
  TreeNode2 findChildWith(int key,ValueChain localKey,TreeNode2 sourceNode,
      int start,int next,int nextLen,int nextKind,int last,boolean detail,
      boolean replace)throws IOException{
    TreeNode2 child= childIfPresent(key);
    if (child == null) return null;
    return child.locateWith(localKey,sourceNode,start,next,nextLen,nextKind,last,detail,replace);
    }
  TreeNode2 findWithPath(int nextLen,int nextKind,TreeNode2 sourceNode,ValueChain localKey)throws IOException{
    if  (loadChildCount() == 0) throw new IndexOutOfBoundsException(messages[0]);
    if (localKey.next == null) return findNode(nextLen,nextKind,sourceNode);
    if (flagBits < (localKey.next.value&32)){
      if (level != localKey.next.value) return findNode(nextLen,nextKind,sourceNode);
      else return findWithPath(nextLen,nextKind,sourceNode,localKey.next);
      }else{
      TreeNode2 child;
      if (flagBits > (localKey.next.value&32))
        {child= childAt(level);}
      else
        {child= childAt(localKey.next.value);}
      if (child==null) return findNode(nextLen,nextKind,sourceNode);
        return child.findWithPath(nextLen,nextKind,sourceNode,localKey.next);
      }
    }

  TreeNode2 searchWithPath(int nextLen,int nextKind,TreeNode2 sourceNode,ValueChain localKey)throws IOException{
    TreeNode2 child= null;
    if  (loadChildCount() == 0) throw new IndexOutOfBoundsException(messages[0]);
    if (localKey.next == null) return searchForward(nextLen,nextKind,sourceNode);
    if (flagBits < (localKey.next.value&32)){
      if (localKey.next.value == 56) return searchForward(nextLen,nextKind,sourceNode);
      if (level > localKey.next.value) return searchForward(nextLen,nextKind,sourceNode);
      else if (level == localKey.next.value) return searchWithPath(nextLen,nextKind,sourceNode,localKey.next);
      return null;
      }else{
      int childKey;
      if (flagBits > (localKey.next.value&32)) childKey=level;
      else childKey=localKey.next.value;
      child = childAt(childKey);
      if (child != null) return child.searchWithPath(nextLen,nextKind,sourceNode,localKey.next);
      if (childKey > lastIndex) return searchBackward(nextLen,nextKind,sourceNode);
      if (kind != 1){
        int k1=childKey&31;
        int k2;
        if (lastIndex > 45) k2 = 13;
        else k2 = lastIndex&31;
        for (int k=k1+1;k<=k2;k++){
          child= children[k];
          if (child != null) break;
          }
        }else if (lastIndex != 56) child=onlyChild;
      if (child == null) return searchBackward(nextLen,nextKind,sourceNode);
      if (child.matchesFlags(nextLen,nextKind,64)) return child;
      else return child.searchForward(nextLen,nextKind,sourceNode);
      }
    }

  TreeNode2 skipPathNode(ValueChain localKey,int nextLen)throws IOException{
    TreeNode2 cwd = this;
    ValueChain nextPath = localKey.next;
    while (nextPath != null){
      if (cwd.loadChildCount() == 0) return null;
      if (nextPath.value > nextLen) return cwd;
      cwd= cwd.findDescendant(nextPath.value);
      if (cwd==null) return null;
      if ((nextPath.value == 37) && (nextPath.next != null)){
        int k1 = cwd.depth();
        int k2=countPrefix(nextPath);
        if (k1 < k2){
          nextPath = skipPath(nextPath,k2-k1);
          if (nextPath == null) return null;// not reachable
          }
        else if (k1 > k2){
          cwd= cwd.nextN(k1-k2);
          if (cwd==null) return null;
          }
        }
      nextPath=nextPath.next;
      }
    return cwd;
    }

  TreeNode2 walkDefault(ValueChain localKey)throws IOException{
    return skipPathNode(localKey,60);
    }
  int countPrefix(ValueChain localKey){
    ValueChain nextPath = localKey.next;
    int count = 0;
    while (nextPath != null){
      if (nextPath.value > 31) return count;
      else {count ++;nextPath = nextPath.next;}
      }
    return count;
    }
  ValueChain skipPath(ValueChain localKey,int k2){
    ValueChain nextPath = localKey;
    for (int i=0;i<k2;i++){
      nextPath = nextPath.next;
      if ((nextPath == null) || (nextPath.value != 0))
        return null;
      }
    return nextPath;
    }

  TreeNode2 locate(int nextLen,int nextKind)throws IOException{
    return new TreeMerger(this,nextLen,nextKind).merged;
    }
  TreeNode2 findFor(TreeNode2 sourceNode,int start,int localKey,
      int nextLen,int nextKind,int last,boolean detail,boolean replace)throws IOException{
    return new TreeMerger(this,sourceNode,start,localKey,
        nextLen,nextKind,last,detail,replace).merged;
    }
  TreeNode2 locateWith(ValueChain localKey,TreeNode2 sourceNode,int start, int next,
      int nextLen,int nextKind,int last,boolean detail,boolean replace)throws IOException{
    TreeNode2 tmp= this;
    if (!isLoaded())return null;
    if ((localKey != null) && (localKey.next != null)){
      tmp = skipPathNode(localKey,start);
      if (tmp == null) return null;
      }
    if (sourceNode ==null)return tmp.locate(start,last);
    else
      return tmp.findFor(sourceNode,start,next,nextLen,nextKind,last,detail,replace);
    }
  boolean isWithinDepth(int localKey)throws IOException{
    if (loadChildCount() == 0)return false;
    if (firstIndex  > localKey)  return false;
    return true;
    }
  int dumpTree(PrintWriter w,int indent,int lines)throws IOException{
    int k1=firstIndex&31,k2=lastIndex&31;
    if ((indent > 80) || (lines <= 0)) return lines;
    boolean needSeparator=false;
    String localKey = String.valueOf(key);
    if(indent != 0){
      w.print(localKey);
      indent += localKey.length();
      lines -= localKey.length();
      }
    if ((loadChildCount() <= 0)) return lines;
    w.print(':');
    indent ++;
    lines --;
    if (onlyChild== null){
      for (int i=k1;i<=k2;i++){
        TreeNode2 child= children[i];
        if (child == null) continue;
        if (needSeparator == false) needSeparator = true;
        else lines = printIndent(w,indent,lines);
        lines=child.dumpTree(w,indent,lines);
        }
      return lines;
      }
    return onlyChild.dumpTree(w,indent,lines);
    }

  void dumpHeader(PrintWriter w)throws IOException{
    if(parent != null){parent.dumpHeader(w);w.print(':');}
    w.print(key);
    }
  int printIndent(PrintWriter w,int indent,int lines)throws IOException{
    w.println();
    lines -= indent;
    for (int i=0;i<indent;i++) w.print(' ');
    return lines;
    }

  boolean hasLoadedChild(int localKey)throws IOException{
    if (loadChildCount()== 0) return false;
    if (lastIndex < localKey) return false;
    TreeNode2 child= childAt(localKey);
    if ((child == null) || (child.loadChildCount()== 0)) return false;
    return true;
    }
  boolean matchesKey(int localKey,String keyPath){
    if (key!= localKey) return false;
    return matchesPath(keyPath,keyPath.length());
    }
  boolean matchesPath(String keyPath,int end){
    int k=keyPath.lastIndexOf(':',end-1);
    if (k < 0) return true;
    int parentKey=Integer.parseInt(keyPath.substring(k+1,end));
    TreeNode2 curNode= parent;
    if (curNode == null) return false;
    if (curNode.key != parentKey) return false;
    return curNode.matchesPath(keyPath,k);
    }
  boolean matchesKeySuffix(int localKey,String keyPath)throws IOException{
    if (key!= localKey) return false;
    return matchesSuffix(keyPath,0);
    }
  boolean matchesSuffix(String keyPath,int start)throws IOException{
    TreeNode2 child= null;
    if (kind == 1 && level == firstIndex) return onlyChild.matchesSuffix(keyPath,start);
    int k=keyPath.indexOf(':',start);
    if (k < 0) return true;
    String keyText= keyPath.substring(start,k);
    int nextStart = k+1;
    int childKey = Integer.parseInt(keyText);
    if (kind < 0) loadChildCount();
    if (kind == 1)child= onlyChild;
    else if (kind > 1)  child= children[childKey&31];
    if (child == null) return false;
    if (child.key != childKey) return false;
    return child.matchesSuffix(keyPath,nextStart);
    }
  boolean isMatch(int mode,int count)throws IOException{
    return matchesFlags(mode,count,64);
    }

  boolean matchesFlags(int mode,int count,int size)throws IOException{
    if (!hasChildAfter(45)) return false;
    if ((count == -1) || (mode == 45)) return true;
    if (!hasChildAfter(mode)) return false;
    if (hasLoadedChild(56)){
      if (count == 0) return true;
      return false;
      }
    if ((size & 64) != 0) return true;
    return false;
    }
  boolean matchAndCheck(TreeNode2 sourceNode,int start,int next,int localKey)throws IOException{
    return matchesFlags(start,0,64) && sourceNode.matchesFlags(start,next,localKey);
    }
  boolean matchesBoth(TreeNode2 sourceNode,int start,int next,int sourceNext,int flags,
      int sourceFlags)throws IOException{
    return matchesFlags(start,next,flags) && sourceNode.matchesFlags(start,sourceNext,sourceFlags);
    }
  boolean matchRange(TreeNode2 sourceNode,int start,int localKey,int next,int depth)throws IOException{
    return new SelectedBlock(this,sourceNode,start,localKey,next,depth).selected;
    }

  boolean matchPath(ValueChain localKey,TreeNode2 sourceNode,int start,int localKey2,int next,int depth)throws IOException{
    TreeNode2 tmp= this;
    if (!isLoaded()) return false;
    if ((localKey != null) && (localKey.next != null)){
      tmp = skipPathNode(localKey,start);
      if (tmp == null) return false;
      }
    if (sourceNode == null) return true;
    return tmp.matchRange(sourceNode,start,localKey2,next,depth);
    }
  boolean compareWith(TreeNode2 sourceNode,int start,int next,int localKey,boolean flag)throws IOException{
    return new Unifier(this,sourceNode,start,next,localKey,flag).changed;
    }
  boolean compareFrom(TreeNode2 sourceNode,int start,int next,int localKey)throws IOException{
    return new Unifier(this,sourceNode,start,next,localKey).changed;
    }
  boolean commitAt(ValueChain localKey,TreeNode2 sourceNode,int start,int next,int localKey2)throws IOException{
    TreeNode2 tmp;
    loadChildCount();
    if ((localKey != null) && (localKey.next != null))
      tmp= createPath(localKey);
    else tmp= this;
    if (sourceNode == null) return tmp.appendEmpty();
    return tmp.compareFrom(sourceNode,start,next,localKey2);
    }
  boolean appendEmpty()throws IOException{
    if (hasTrailer()) return false;
    attachChildIfAbsent(57,new TreeNode2());
    markDirty();
    return true;
    }
  boolean setChildPath(int key,ValueChain localKey,TreeNode2 sourceNode,int start,int next,int localKey2)throws IOException{
      TreeNode2 tmpChild= findDescendant(key);
      if (tmpChild == null){
        tmpChild= new TreeNode2();
        attachChildIfAbsent(key,tmpChild);
        }
      return tmpChild.commitAt(localKey,sourceNode,start,next,localKey2);
      }
  boolean updateAndPrune(int key,ValueChain localKey,TreeNode2 root,int startKind,
      int endKind,int nextLen)throws IOException{
    TreeNode2 child= childIfPresent(key);
    if (child==null) return false;
    child.seekAndDecode(localKey,root,startKind,endKind,nextLen);
    if (child.kind == 0) removeAt(key);
    return true;
    }
  boolean removeChildOnly(int key)throws IOException{
    TreeNode2 child= childIfPresent(key);
    if (child == null) return false;
    child.clearSubtree();
    if (child.address >= 0){
      owner.store.free(child.address);
      child.address = -1;
      }
    return removeAt(key);
    }
  boolean removeAt(int key)throws IOException{
    TreeNode2 last= findDescendant(key);
    if (last == null) return false;
    last.clearSubtree();
    if ((key & 32) == flagBits)
      removeChildAt(key);
    else if (((key & 32) < flagBits) &&(childAt(level).kind == 0))
      removeChildAt(level);
    markDirty();
    return true;
    }
  boolean pruneAll()throws IOException{
    boolean rtn = false;
    if ((loadChildCount()==0) || (lastIndex<=45)) return rtn;
    if (kind == 1){
      TreeNode2 child= childAt(lastIndex);
      rtn=child.clearSubtree();
      if (child.address >= 0){
        owner.store.free(child.address);
        child.address = -1;
        }
      if (lastIndex != 57){
        return removeAt(lastIndex);
        }
      return rtn;
      }
    int k1=0;int k2=0;
    if (firstIndex <= 45){
      k1 = 15 -1;
    }else{
      firstIndex = 0;
      k1=firstIndex&31;
      }
    k2=lastIndex&31;
    lastIndex=0;
    for (int i=k1;i<=k2;i++){
      TreeNode2 child= children[i];
      if (child== null) continue;
      rtn|=child.clearSubtree();
      if (child.address >= 0){
        owner.store.free(child.address);
        child.address = -1;
        }
      kind-=1;
      children[i]=null;rtn=true;
      }
    if (kind==0)
      children = null;
    else if (kind==1){
      if (firstIndex==0)firstIndex=lastIndex;
      else lastIndex=firstIndex;
      onlyChild = children[lastIndex&31];
      children = null;
      return rtn;
    }else if (lastIndex==0) {
      int i=k1-1;
      while ((children[i]==null)){i --;}
      lastIndex=i|32;
    }
    return rtn;
  }
  boolean clearSubtree()throws IOException{
    if (loadChildCount()==0) return false;
    dropContents();
    markDirty();
    return true;
    }
  void dropContents()throws IOException{
    TreeNode2 child;
    if (loadChildCount()==0) return;
    if (lastIndex>56) decrementWeight();
    if (kind==1){
        child= onlyChild;
        child.dropContents();
        if (child.address>=0){
          owner.store.free(child.address);
          child.address=-1;}
        kind=0;
        onlyChild=null;
        return;
        }
    int i2 = firstIndex&31;
    int limit = lastIndex&31;
    for (int i=i2;i<=limit;i++){
      child= children[i];
      if (child == null) continue;
      child.dropContents();
      if (child.address >= 0){
        owner.store.free(child.address);
        child.address = -1;
        }
      }
      kind=0;
    children=null;
  }
  
  boolean matchChild(int key,ValueChain localKey,TreeNode2 sourceNode,int start,int next,int last,int nextLen)throws IOException{
    TreeNode2 child= childIfPresent(key);
    if (child == null) return false;
    return child.matchPath(localKey,sourceNode,start,next,last,nextLen);
    }
  TreeNode2 childIfPresent(int key)throws IOException{
    if (hasLoadedChild(key) == false) return null;
    return childAt(key);
  }  

  boolean removeChildAt(int key)throws IOException{
    if (kind == 0) return false;
    if (kind == 1){
      if (firstIndex != key) return false;
      if (key > 56) decrementWeight();
      kind = 0;
      onlyChild = null;
      return true;
      }
    int first= firstIndex&31;
    int limit=  lastIndex&31;
    int slot=key&31;
    if (children[slot] == null) return false;
    kind--;
    if (kind==1){
      if (slot==first) firstIndex=lastIndex;
      else lastIndex=firstIndex;
      onlyChild=children[firstIndex&31];
      children=null;
    }else{
      children[slot]=null;
      if (slot==first){
        int i;
        for(i=first+1;children[i]==null;i++) ;
        firstIndex=flagBits|i;
      }else if (slot==limit){
        int i;
        for(i=limit-1;children[i]==null;i--) ;
        lastIndex=flagBits|i;
      }
    }
    if ((key > 56) && (lastIndex <= 56)) decrementWeight();
    return true;
    }

  boolean isCompatible(TreeNode2 sourceNode)throws IOException{
    if (loadChildCount()==0||sourceNode.loadChildCount()==0) return true;
    if ((this.flagBits==0)&&(sourceNode.flagBits==0)&&this.level!=sourceNode.level) return false;
    return true;
    }

  long sizeOf(int start,int next)throws IOException{
    return new TimedBlock(this,start,next).weight;
    }
  long computeSize(TreeNode2 sourceNode,int start,int localKey,int next)throws IOException{
    return new TimedBlock(this,sourceNode,start,localKey,next).weight;
    }

  private static String[] messages;

  static {
    messages = new String[] { decode(""), decode(""), decode("") };
  }

  // reverses the repeating five-value XOR applied to the message literals
  private static String decode(String text){
    char[] chars = text.toCharArray();
    for (int i=0;i<chars.length;i++){
      int mask;
      switch (i % 5){
        case 0: mask = 68; break;
        case 1: mask = 22; break;
        case 2: mask = 63; break;
        case 3: mask = 57; break;
        default: mask = 121; break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }
}
