/*
 * Parses names and numbered specs into a linked chain of five-bit data values and marker codes,
 * and turns such chains back into text. parseName sends '#' forms and '$' followed by a digit to
 * parseSpec and parseDotted, which store a number after an ordinal marker plus an optional digit
 * remainder; all other text goes through parseText and buildTree, which store characters as
 * five-bit groups under type markers. connect joins two names with a ':' or blank connector, and
 * normalize keeps the count of ':' connectors in the head node, which depth mirrors. computeBounds
 * lazily splits a chain at its first and last ':' for getLeft, getRight, getPrev and getNext,
 * compareTo orders names segment by segment, and toText rebuilds the string that toString caches.
 */
package sav.parse;

import java.util.StringTokenizer;

import sav.exception.NonRecognizableConnectException;
import sav.exception.NonRecognizableNameException;
import sav.exception.NonRecognizableNumberException;

class NameSpec implements Cloneable
{ 
  
  /**
   * Number of ':' connectors in the chain, kept equal to the head value that normalize writes;
   * zero means a single segment.
   */
  int depth;
  /**
   * Text form of the name, filled by parseText, connect or toString and returned as is once set.
   */
  String cachedString;
  /**
   * Minus one until setNumber or computeNumber stores the ordinal value.
   */
  int cachedNumber = -1;
  /**
   * Digits after the dot of a numbered spec, with trailing zeros dropped.
   */
  String nameText;
  /**
   * tree is the head node; the other four are views built on demand by computeBounds or set by
   * connect.
   */
  ValueChain tree, prefixNode, lastNode,
             endNode, firstNode;

  /**
   * Splits on the single separator, parses the first token and folds each later token on from the
   * left, so "a:b:c" becomes (a:b):c with depth 2.
   */
  NameSpec(String text, char separator)
  { 
    String sep = new String(new char[] {separator});
    int connector;
    if (separator==' ') connector = ValueChain.N_SPACE;
    else if (separator==':') connector = ValueChain.N_SSPEC;
    else throw new NonRecognizableNameException();
    StringTokenizer st = new StringTokenizer(text, sep);
    if (st.hasMoreTokens())
    {
      parseName(st.nextToken());
      for (;st.hasMoreTokens();)
      {
        connect(this, connector, new NameSpec(st.nextToken()));
      }
    }
    
  }
  
  NameSpec(NameSpec left, int connector, NameSpec right)
  {
    connect(left, connector, right);
  }
  
  NameSpec(String text, boolean spec)
  { 
    parse(text, spec);
  }

  NameSpec(int number, String base)
  { 
    setNumber(number, base);
  }

  NameSpec(int number)
  { this(number, ""); }

  NameSpec(String text)
  { parseName(text); }

  /**
   * With takeOwnership the caller's chain is used and normalized in place; otherwise a clone is
   * normalized.
   */
  NameSpec(ValueChain tree, boolean takeOwnership)
  {
    if (takeOwnership) this.tree = tree;
    else this.tree = (ValueChain) tree.clone();
    normalize(this.tree);
    depth = getSegmentCount(this.tree);
  }
  
  NameSpec(ValueChain tree)
  {
    this.tree = (ValueChain) tree.clone();
    normalize(this.tree);
    depth = getSegmentCount(this.tree);
  }

  NameSpec()
  { tree = new ValueChain(0); }
    
  /**
   * Looked up by index: 0 carries the length limit, 1 is the text for a lone quote, 2 is for a
   * leading dot, 3 comes before Integer.MAX_VALUE after a parse failure, 4 is for an empty number
   * and 5 for a bad number.
   */
  static private String[] messages = {
    decode(""), decode(""), decode(""),
    decode(""), decode(""), decode("")
  };

  // messages are stored xor-ed with a repeating five-value key
  private static String decode(String text)
  {
    // XOR is its own inverse, so the same routine turns stored text into readable text; each char
    // uses the key chosen by its position modulo five.
    char[] buf = text.toCharArray();
    for (int i = 0; i < buf.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0: key = 23; break;
        case 1: key = 86; break;
        case 2: key = 16; break;
        case 3: key = 100; break;
        default: key = 106;
      }
      buf[i] = (char) (buf[i] ^ key);
    }
    return new String(buf).intern();
  }
  
  /**
   * Walks the connectors and stops at the last ':' (depth equal to this.depth). At the first one
   * it builds firstNode and endNode, and at the stopping node it builds prefixNode and lastNode.
   */
  void computeBounds()
  { 
    if (depth==0)
    {
      lastNode = firstNode = tree;
      return;
    }
    
    // This local counter shadows the field; the field is read only as this.depth.
    int depth = 0;
    ValueChain node = tree;
    for (; node.next!=null; node = node.next)
    { 
      if (node.next.value != ValueChain.N_SSPEC) continue;
      depth++;
      if (depth==1)
      {
        // The chain is cut at the connector so that attachTail only takes the part before it, then
        // relinked so the tree is left unchanged.
        ValueChain tail = node.next;
        node.next = null;
        firstNode = new ValueChain(0);
        firstNode.attachTail(tree);
        endNode = new ValueChain();
        endNode.attachTail(tail);
        node.next = tail;
      }
      if (depth == this.depth) break;
    }
    
    ValueChain tail = node.next;
    node.next = null;
    // The prefix has one ':' fewer than the whole name, so its head gets tree.value-1.
    prefixNode = new ValueChain(tree.value-1);
    prefixNode.attachTail(tree);
    node.next = tail;
    tail = node.next;
    lastNode = new ValueChain(0);
    lastNode.next = tail.next;
  }

  int countSegments()
  { return getSegmentCount(tree); }

  /**
   * Compares the left parts of both names numerically and moves right through their ':' segments.
   * When all shared segments match, the name with fewer segments ranks first.
   */
  int compareTo(NameSpec spec)
  {
    NameSpec te1 = this, te2 = spec;
    for (; te1 != null; )
    {
      if (te2 == null) return 1;
      int d1 = te1.countSegments(),
          d2 = te2.countSegments();
      if (d1==0 && d2==0) return compareNumeric(spec);
      int result = te1.getLeft().compareNumeric(te2.getLeft());
      if (result!=0) return result;
      te1 = te1.getRight(); te2 = te2.getRight();
    }
    return -1;
  }
  
  /**
   * A name with an ordinal is split into the part before it and its version. The parts before are
   * compared first; if they are equal, a name without a version ranks below one with a version.
   * Otherwise longer chains rank higher, and chains of equal length are compared in order, e.g.
   * lengths 3 and 4 give -1.
   */
  int compareNumeric(NameSpec spec)
  {
    ValueChain tree1 = this.tree,
               tree2 = spec.tree;
    
    ValueChain version1 = tree1.findBefore(ValueChain.N_ORDINAL);
    ValueChain version2 = tree2.findBefore(ValueChain.N_ORDINAL);
    if (version1 !=null || version2!=null)
    { 
      if (version1 != null) 
        tree1 = tree1.copyUpTo(version1);
      if (version2 != null) 
        tree2 = tree2.copyUpTo(version2);
      int result = tree1.compareChains(tree2);
      if (result==0)
      {
        // Both are null here, since they are equal references and at most one can be null.
        if (version1 == version2) return 0;
        if (version1!=null && version2==null) return 1;
        if (version1==null && version2!=null) return -1;     
        //here both have versions and previous segments match
        tree1 = version1; tree2 = version2;
      }
      else
      {
         return result;
      }
    }
    
    int l1 = tree1.length(), l2 = tree2.length();
    
    int result;
    
    if (l1==l2) result=tree1.compareChains(tree2);
    else if (l1<l2) result=-1;
    else result=1;
    
    if (result==0)
    { 
      if (version1 == version2) return 0;
      if (version1!=null && version2==null) return 1;
      if (version1==null && version2!=null) return -1;     
      //here both have versions    
      return version1.compareChains(version2);
    }
    else return result;
  }

  /**
   * Builds a new head whose value is the sum of both ':' counts, copies the left chain, links the
   * connector node, then attaches the right chain. The cached text is joined only when both sides
   * already have it.
   */
  void connect(NameSpec left, int op, NameSpec right)
  { 
    String sep;
    // A ':' adds no separator text to the cached string and a blank adds one space; any other
    // connector throws.
    if (op == ValueChain.N_SSPEC) sep = "";
    else if (op == ValueChain.N_SPACE) sep = " ";
    else throw new NonRecognizableConnectException();
    if (left.cachedString!=null && right.cachedString!=null)
    { 
      cachedString = left.cachedString+sep+right.cachedString;
    }
    
    ValueChain copy = new ValueChain(left.tree.value+right.tree.value);
    ValueChain lastLeft = copy.attachTail(left.tree);
    lastLeft.next = new ValueChain(op);
    ValueChain lastOp = lastLeft.next;
    lastOp.attachTail(right.tree);

    depth = left.depth + right.depth;
    tree = copy;
    // A ':' connector adds one to both the head count and depth, e.g. depth 1 joined to depth 0
    // gives 2.
    if (op==ValueChain.N_SSPEC)
    {
      tree.value++;
      depth++;
      if (tree.value == 0) 
      {
        firstNode = tree;
        endNode = right.tree;
      }  
      // When the right side has no ':', it is the last segment and everything before the connector
      // becomes the prefix.
      if (right.tree.value == 0)
      {
        lastNode = right.tree;
        prefixNode = copy.copyUpTo(lastOp);
        prefixNode.value--;
      }
    }
    return;
  }
  
  void parse(String text, boolean spec)
  {
    // The length check runs before either branch, so over-long text throws
    // NonRecognizableNameException in both modes.
    if (text.length() > PN.MAX_NAME_LENGTH) throw 
       new NonRecognizableNameException(messages[0]+PN.MAX_NAME_LENGTH+"");

    if (spec)
    { 
      parseSpec(text);
      return;
    }
    else
    { 
      parseText(text);
      return;
    }
  }
  
  void parseName(String text)
  {
    // Null or empty text gives an empty chain with head value 0.
    if ((text==null) || (text.equals(""))) 
    { 
      tree = new ValueChain(0);
      return;
    }
    
    int len = text.length();
    
    if (len > PN.MAX_NAME_LENGTH) throw 
       new NonRecognizableNameException(messages[0]+PN.MAX_NAME_LENGTH+"");
    
    boolean spec = false;
    char firstChar = text.charAt(0);
    // "$12" and "#x" take the spec path; "$abc", a lone "$" and a lone "#" are parsed as text.
    if (firstChar=='$' && len > 1)
    { 
      char ch = text.charAt(1);
      spec = (ch>='0' && ch<='9');
    }
    else if (firstChar=='#' && len > 1)
      spec = true;
    if (spec) parseSpec(text);
    else parseText(text);
  }
  
  /**
   * Normalizes in place before reading the head, so the count is current even for a chain with a
   * negative head.
   */
  static int getSegmentCount(ValueChain tree)
  {
    normalize(tree);
    return tree.value;
  }
  
  boolean sameTree(NameSpec spec)
  { return tree.sameAs(spec.tree); }
  
  /**
   * Stores the number as an ordinal node and the cleaned digit remainder after a 35 marker;
   * nameText and cachedNumber are set here, so computeNumber returns at once.
   */
  void setNumber(int number, String remainder)
  { 
    int len = remainder.length();    
    char[] buf = new char[len];
    remainder.getChars(0, len, buf, 0);
    
    if (len > 0)
    {
      // trailing zeros of the remainder are dropped
      while (len > 0)
      { 
        char ch = buf[len-1];
        if (ch!='0') break;
        len--;
      }
      
      // For example "1200" is trimmed to "12", and "000" becomes empty, so no remainder node is
      // added.
      if (len > 0)
      {
        // After trimming, the remainder may hold at most six chars, all ASCII digits.
        if (len > 6) throw 
           new NonRecognizableNumberException(messages[5]);
        for (int i=0; i<len; i++)
        {
          if (buf[i] < '0' || buf[i]>'9') throw 
             new NonRecognizableNumberException(messages[5]);
        }
        remainder = new String(buf, 0, len);
      }
      else remainder = "";
    }
    
    if (number<0 || number>Integer.MAX_VALUE)
        throw new NonRecognizableNumberException(messages[5]);
    
    cachedNumber = number;
    nameText = remainder;
    tree = new ValueChain(0);
    // The node built from the number is relabelled as the ordinal marker; computeNumber reads it
    // back with readBits using the same 31 and 5 arguments.
    tree.next = new ValueChain(number, 31, 5);
    tree.next.value = ValueChain.N_ORDINAL;
    if (len > 0) tree.last().next = 
                    new ValueChain(35, buf, len, 31);
  }

  void parseSpec(String text)
  { 
    char firstChar = '\0';
    if (text.length() > 0) firstChar = text.charAt(0);
    
    if (firstChar=='$')
    { 
      parseDotted(text.substring(1));
      // For '$' a new head is put in front and the old head becomes the N_PARAM marker, so the
      // chain reads head, N_PARAM, ordinal, and so on.
      ValueChain node = new ValueChain(0);
      node.next = tree;
      tree = node;
      tree.next.value = ValueChain.N_PARAM;
      return;
    }
    
    if (firstChar=='#')
    { 
      parseDotted(text.substring(1));
      return;
    }
    parseDotted(text);
  }
  
  /**
   * Splits at the last dot: "12.5" gives number 12 with remainder "5", "12" gives remainder "",
   * ".5" throws, and "1.2.3" fails in parseInt on "1.2".
   */
  void parseDotted(String text)
  { 
    int len = text.length();
   
    if (len ==0) throw new NonRecognizableNumberException(messages[4]);
    
    int dot = text.lastIndexOf('.');
    if (dot==0) throw new NonRecognizableNumberException(messages[2]);
    
    String remainder;
    if (dot > 0) 
    { 
      remainder = text.substring(dot+1);
    }
    else 
    { 
      remainder = "";
      dot = len;
    }
    int number;
    try
    { 
      number = Integer.parseInt(text.substring(0, dot));
    }
    catch (NumberFormatException ex)
    { 
      throw new NonRecognizableNumberException(
        ex.getMessage()+messages[3]+Integer.MAX_VALUE+"");
    }
    
    setNumber(number, remainder);
  }

  /**
   * Appends a type marker for each token the Tokenizer scans, then the token's chars in a form
   * matching that type, which toText later reverses.
   */
  void buildTree(int prepend, String text)
  {
    tree = new ValueChain(0);
    ValueChain curNode = tree;
    
    Tokenizer tokenizer = 
        new Tokenizer(text, prepend);

    while (tokenizer.hasNext())
    { 
      int type = tokenizer.scanToken();
      curNode.next = new ValueChain(type);
      curNode = curNode.next;
      
      int i = tokenizer.tokenStart;
      switch (type)
      { 
        case 35:
        case 38:
        case 39:
          // runs of blanks keep only their first char
          char prev = '!';
          for (; i< tokenizer.pos; )
          { 
            char ch = text.charAt(i);
            i++;
            // prev starts as '!', so a leading blank is kept; in "a  b" only the first of the two
            // blanks is stored.
            if (ch <= ' ' && prev <= ' ') continue;
            prev = ch;
            // Only the low five bits are kept; toText restores the rest from the type, e.g. 0x60
            // for type 39.
            curNode.next = new ValueChain(ch & 0x1f);
            curNode = curNode.next;
          }
          break;
        case 40:
        case 41:
          // cyrillic letters are stored relative to the start of their case
          int offset;
          // Unicode lowercase Cyrillic starts at 1072 and uppercase at 1040, so each letter is
          // stored as its index within its case.
          if (type==41) offset = 1072;
          else offset = 1040;
          for (; i< tokenizer.pos; )
          { 
            int value = text.charAt(i) - offset;
            i++;
            curNode.next = new ValueChain(value);
            curNode = curNode.next;
          }
          break;
        case 42:
        case 43:
        case 44:
        case 45:
          for (; i< tokenizer.pos; )
          { 
            char ch = text.charAt(i);
            i++;
            
            // Cases fall through: type 45 stores four five-bit groups starting from bit 15, 44
            // stores three, 43 two; 42 breaks at once, so only the low group below is stored.
            switch (type)
            { 
              case 42:
                break;
              case 45:
                curNode.next = new ValueChain((ch>>15)&0x1f);
                curNode = curNode.next;
              case 44:
                curNode.next = new ValueChain((ch>>10)&0x1f);
                curNode = curNode.next;
              case 43:
                curNode.next = new ValueChain((ch>>5)&0x1f);
                curNode = curNode.next;
                break;
              default:
                continue;
            }
            curNode.next = new ValueChain(ch&0x1f);
            curNode = curNode.next;
          }
          break;
        default:
      }
    }    
  }
  
  void parseText(String text)
  { 
    cachedString = text;
    int type = 0;

    char firstChar = '\0';
    int len = text.length();
    if (len > 0) firstChar = text.charAt(0);
    
    // "'abc" is cached as "'abc'"; for "'abc'" the chain is built from "'abc" while the cached
    // text keeps both quotes.
    if (firstChar=='\'')
    { //put single quote back if user did not
      if (len==1)
      { //user passed '
        cachedString = messages[1];
      }
      else if (text.charAt(len-1) != '\'')
      {//append the final quote
        cachedString=text+'\'';
      }
      else
      { //drop the final quote
        text = text.substring(0, len-1);
      }
      type = ValueChain.N_QUOTED;
    }
    else if (firstChar == '$')
    {
      int i = 1;
      for (; i < len; i++)
      {
        char ch = text.charAt(i);
        // The '$' type applies only when every char after it is an ASCII letter, e.g. "$ab" but
        // not "$a1".
        if (ch < 'A' || ch > 'Z' && ch < 'a' || ch > 'z') break;
      }
      if (i==len) type = ValueChain.N_PARAM;
    }
    
    buildTree(type, text);
  }
  
  /**
   * Marker nodes map straight to their symbol; otherwise the first two nodes are copied into a
   * small chain and rendered, and its first char is returned.
   */
  static char getLeadChar(ValueChain tree)
  { 
    tree = tree.next;
    if (tree == null) return '\0';
    switch (tree.value)
    { 
      case ValueChain.N_PARAM       : return '$';
      case ValueChain.N_QUOTED      : return '\'';
      case ValueChain.N_ORDINAL     : return '#';
      case ValueChain.N_SSPEC       : return ':';
      default:
    }
    
    ValueChain copy = new ValueChain(0);
    copy.next = new ValueChain(tree.value);
    copy.next.next = new ValueChain(tree.next.value);
    return toText(copy).charAt(0);
  }
  
  char firstChar()
  { 
    // Cached text is used when present, which avoids rebuilding a chain.
    if (cachedString!=null && cachedString.length() > 0) return cachedString.charAt(0);
    return getLeadChar(tree);
  }
  
  /**
   * getRight and getPrev return null for a name with no ':', while getLeft and getNext return
   * this; all four build bounds lazily on first use.
   */
  NameSpec getRight()
  {
    if (depth==0) return null;
    if (endNode == null) { computeBounds(); }
    return new NameSpec(endNode);
  }
  
  NameSpec getLeft()
  { 
    if (depth==0) return this;
    if (firstNode == null) computeBounds();
    return new NameSpec(firstNode);
  }
  
  /**
   * Counts every node from the first after the head and returns the latest marker value (above 31)
   * seen up to that position, or -1 past the end.
   */
  int getNumberAt(int position)
  { 
    int number = -1;
    
    int depth = 0;
    ValueChain node = tree.next;
    for (; node!=null; node = node.next)
    {
      if (node.value > 31) number = node.value;
      if (depth++ == position) return number;
    }
    return -1;
  }
  
  int getFirstNumber()
  { return getNumberAt(0); }
  
  NameSpec getPrev()
  {
    if (depth == 0) return null;
    if (prefixNode==null) computeBounds();
    return new NameSpec(prefixNode);
  }
  
  NameSpec getNext()
  {     
    if (depth == 0) return this;
    if (lastNode == null) computeBounds();
    return new NameSpec(lastNode);
  }
  
  boolean isNotNumeric() { return !isNumeric(); }
  /**
   * True when the first node's value is at most N_ORDINAL, which covers the ordinal marker and any
   * lower codes.
   */
  boolean isNumeric()
  { return (tree.next!= null && tree.next.value <= ValueChain.N_ORDINAL); }
  boolean isEmpty()
  { return tree.next ==null; }
  
  /**
   * For "#12" the spec path gives a leading ordinal, so normalizeName returns "12"; "$5" starts
   * with N_PARAM and gives null.
   */
  static boolean isValid(String text)
  { return normalizeName(text)!=null; }
  boolean hasVersion()
  { return tree.next != null && tree.next.value==ValueChain.N_ORDINAL; }
  
  boolean hasPrefix()
  { 
    // toString fills cachedString, so startsWith always has text to test.
    if (cachedString==null) toString();
    return (cachedString.startsWith(ScriptValue.prefix+" "));
  }
  boolean isQuoted()
  { return tree.next != null && tree.next.value==ValueChain.N_QUOTED; }

  /**
   * Accepts '$' followed by one or more ASCII letters only: "$ab" is valid, while "$", "$a1" and
   * "ab" are not.
   */
  static boolean isValidVariable(String variable)
  { 
    int len = variable.length(); 
    if (len==0) return false;
    char ch = variable.charAt(0);
    if (ch != '$' || len==1) return false;
    ch = variable.charAt(1);
    for (int i=1; i < len; i++)
    {
      ch = variable.charAt(i);
      if (ch < 'A') return false;
      if (ch > 'Z' && ch < 'a') return false;
      if (ch > 'z') return false;      
    }
    return true;
  }
  
  boolean isDollarPrefixed()
  { return tree.next != null && tree.next.value==ValueChain.N_PARAM; }
  /**
   * Also true when a 35 marker comes first and is directly followed by N_PARAM.
   */
  boolean isDollarLike()
  { 
    return (tree.next != null && tree.next.value==ValueChain.N_PARAM) ||
           (tree.next != null && tree.next.value==35 && 
                   tree.next.next != null && tree.next.next.value==ValueChain.N_PARAM);
  }

  //drops repeated type markers, puts a type marker between a connector
  //and following data and stores the number of ':' connectors in the head
  static void normalize(ValueChain tree)
  {
    // A head of zero or more is taken as already normalized; only negative heads are recounted.
    if (tree.value>=0) return;
    int numDepth = 0, lastSegment=-1;
    ValueChain node = tree.next, prevNode = tree;    
    for (; node != null; node = prevNode.next)
    {
      
      // Only marker values can match lastSegment, since data values stay at or below 31.
      if (node.value == lastSegment)
      {
         prevNode.next = node.next;
         continue;
      }
      prevNode = node;
      if (node.value > 31)
      {
        if (node.value <= 45)
        {
           lastSegment = node.value;
        }
        else
        {
          if (node.value == ValueChain.N_SSPEC) 
          { 
            numDepth++;
          }
          if (node.next == null) 
          {           
            break;
          }
          // Data right after a connector gets a 39 marker inserted, so every data run has a type.
          if (node.next.value <= 31)
          {
            lastSegment=39;
            ValueChain tail = node.next;
            prevNode.next = 
                   new ValueChain(lastSegment);
            prevNode = prevNode.next;
            prevNode.next =tail;
          }
          else
          {
            lastSegment=-1;
          }
        }
      }
    }
    tree.value = numDepth;
    return;
  }
  
  static String normalizeName(String text)
  { 
    NameSpec x = new NameSpec(text);
    if (x.hasVersion()) return x.toString();
    return null;
  }

  /**
   * Only number errors are caught and give null; a NonRecognizableNameException from the length
   * check still propagates.
   */
  static String tryNormalize(String base, boolean permitSpec)
  {
    try
    {
      NameSpec x = new NameSpec(base, permitSpec);
      if (!x.hasVersion()) return null;
      return x.toString();
    }
    catch (NonRecognizableNumberException ex)
    { return null; }    
  }
  
  String getNameText()
  { computeNumber(); return nameText; }
  
  String getRawText()
  { 
    StringBuffer path = new StringBuffer();
    ValueChain node = tree.next;
    for (; node != null;)
    { 
      path.append(node.value);
      node = node.next;
      if (node != null) path.append("");
    }
    return path.toString();
  }
  
  /**
   * Reads the ordinal value from the first node, then skips to the 35 marker and collects the
   * digit remainder into nameText; it returns -1 without an ordinal.
   */
  int computeNumber()
  { 
    if (cachedNumber>=0) return cachedNumber;
    
    nameText = "";
    ValueChain node = tree.next;
    if (node==null || node.value != ValueChain.N_ORDINAL) 
    { 
      return -1;
    }
    cachedNumber = node.readBits(31, 5);
    
    for (node = node.next;; node = node.next)
    { 
      if (node == null) return cachedNumber;
      if (node.value == 35) break;
    }
    
    StringBuffer num = new StringBuffer();
    node = node.next;

    for (; node != null && node.value<=31; node = node.next)
    {
      // ORing 0x20 rebuilds a digit from its low five bits, e.g. '7' (0x37) stored as 23 comes
      // back as 0x37.
      num.append((char) (node.value | 0x20));
    }
    
    nameText = num.toString();
    return cachedNumber;
  }
  
  /**
   * First sizes the buffer: each ordinal reserves PN.MAX_NUMBER_LENGTH+1 chars for digits and a
   * dot, and quoted or 35 markers reserve one more for a closing quote. Then it writes each
   * segment according to the latest type marker.
   */
  static String toText(ValueChain tree)
  {
    // When Session.skipCheck is set, the continue and break statements guarded by it are skipped
    // and control falls through into the following steps or cases.
    boolean skipCheck = Session.skipCheck;
    
    if (tree.next == null) return "";
    
    int len=0;
    for (ValueChain node = tree.next; 
                      node!=null; node = node.next)
    {    
      if (node.value == ValueChain.N_ORDINAL)
      {
        while (node.next != null && node.next.value<=31)
          node = node.next;
        len+=PN.MAX_NUMBER_LENGTH+1;
        if (!skipCheck) continue;
      }
      len++;
      if (node.value == ValueChain.N_QUOTED || 
          node.value == 35)
      {
        len++;
      }
    }
    char[] buf = new char[len];

    int c = 0;
    // Data with no marker before it is rendered as type 39.
    int prevType = 39;
    boolean singleQuoted = false, doubleQuoted = false;
    
    ValueChain ch = tree.next;
    for (; ch!=null; ch = ch.next)
    {
      if (ch.value > 31)
      {
        if (ch.value > 45)
        {
          // A connector closes any open quote before the ':' is written.
          closeQuotes:
          {
            if (doubleQuoted)
            {
              buf[c++] = '\"';
              doubleQuoted = false;
              if (!skipCheck) break closeQuotes;
            }
            
            if (singleQuoted)
            { 
              buf[c++] = '\'';
              singleQuoted = false;
            }
          }

          if (ch.value == ValueChain.N_SSPEC) 
          { 
            buf[c++] = ':';
          }
          prevType = 39;
          if (!skipCheck) continue;
        }
        
        marks:
        {
          if (ch.value == ValueChain.N_SPACE)
          {
            buf[c++] = ' ';
            if (!skipCheck) break marks;
          }
          if (ch.value == ValueChain.N_QUOTED)
          {
            buf[c++] = '\'';
            singleQuoted = true;
            if (!skipCheck) break marks;
          }
          if (ch.value == ValueChain.N_ORDINAL)
          {
            // '#' is written only when the previous char is a blank, so a leading ordinal renders
            // as plain digits.
            if (c<=0 || buf[c-1]!=' ') break marks;
            buf[c++] = '#';
            if (!skipCheck) break marks;
          }
          if (ch.value == ValueChain.N_PARAM)
          { 
            buf[c++] = '$';
          }
        }
        prevType = ch.value;
        if (!skipCheck) continue;
      }
      switch (prevType)
      { 
        case ValueChain.N_ORDINAL:
        {
          int value = ch.value;
          if (skipCheck)
          {
            ch = ch.next;
            value = (value << 5) | ch.value;
          }
          while (ch.next != null && ch.next.value <= 31)
          {
            ch = ch.next;
            value = (value << 5) | ch.value;            
          }
          // The five-bit groups are joined into one int and written in decimal; a dot follows when
          // more nodes come, e.g. 12 with remainder "5" becomes "12.5".
          String nameSegment = Integer.toString(value);
          len = nameSegment.length();
          
          nameSegment.getChars(0, len, buf, c);
          c+=len;
          if (ch.next != null)
          { 
            buf[c++] = '.';
          }
          if (ch.next == null || !skipCheck) continue;
        }
        case 35:
          // Type 35 restores chars from 0x20 to 0x3F; a single quote opens quoting unless double
          // quotes are open.
          buf[c] = (char) (0x20 | ch.value);
          if (buf[c++] != '\'' || doubleQuoted) continue;
          singleQuoted = true;
          if (!skipCheck) continue;
        // Types 39 and 38 restore chars by ORing 0x60 and 0x40 into the low five bits.
        case 39:
          buf[c++] = (char) (0x60 | ch.value);
          if (!skipCheck) continue;
        case 38:
          buf[c++] = (char) (0x40 | ch.value);
          if (!skipCheck) continue;
        case 41:
          buf[c++] = (char) (ch.value + 1072);
          if (!skipCheck) continue;
        case 40:
          buf[c++] = (char) (ch.value + 1040);
          if (!skipCheck) continue;
        // These cases fall through, ORing the five-bit groups back into one char in the order
        // buildTree stored them.
        case 45:
          buf[c] |= (char) (ch.value << 15);
          ch = ch.next;
        case 44:
          buf[c] |= (char) (ch.value << 10);
          ch = ch.next;
        case 43:
          buf[c] |= (char) (ch.value << 5);
          ch = ch.next;
        case 42:
          buf[c] |= (char) ch.value;
          c++;
        default:
      }
    }
    // Quotes still open at the end are closed.
    if (doubleQuoted) 
    { 
      buf[c++] = '\"';
      if (!skipCheck) return String.valueOf(buf, 0, c);
    }
    if (singleQuoted) 
    { buf[c++] = '\''; }    
    
    return String.valueOf(buf, 0, c);
  }
  
  /**
   * Renders the chain once and returns the same cached string on later calls.
   */
  public String toString()
  { 
    if (cachedString==null)
    { 
      cachedString = toText(tree);
    }
    return cachedString;
  }

}
