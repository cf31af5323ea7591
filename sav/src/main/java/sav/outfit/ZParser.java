package sav.outfit;

/**
 * Recursive parser of bracketed paths; subclasses receive the parse events.
 */
public abstract class ZParser {

    protected String text;
    protected int pos;
    protected int length;

    Fielder fielder;

    public int parse(String data,int begPos) {
       text = data;
       length = data.length();
       pos = begPos;
       fielder = new Fielder(data);
       startClass();
       parseLevel();
       endClass();
       text = null;
       fielder = null;
       return pos;
    }
    public int parse(String data) {
      return parse(data,0);
    }

    void parseBranch() {
      boolean loopFlag = Fielder.loopFlag;
      pos = fielder.passSpace(pos);

      int nextPos = Fielder.passTerm(text,pos);
      if(nextPos > pos) {
        String term = text.substring(pos,nextPos);
        pos = nextPos;
        element(term);
      }
      pos = fielder.passSpace(pos);
      if(pos == length) {
        object();
        return;
      }
      do {
        char c = text.charAt(pos);
        if(c == '(') {
          startRelation();
          pos = new VainParser().parse(text,pos);
          endRelation();
        } else if(c == ':') {
          startClass();
          pos++;
          parseLevel();
          endClass();
          break;
        } else if(",]});".indexOf(c) < 0) {
          startMultiplication();
          pos++;
          parseLevel();
          endMultiplication();
        } else {
          // a terminator ends the branch
          object();
          break;
        }
        pos = fielder.passSpace(pos);
      } while(pos < length);
      if(DataList.enabled)
        Fielder.loopFlag = !loopFlag;
    }

    void parseLevel() {
      pos = fielder.passSpace(pos);
      if(pos == length)
        return; // nothing to parse

      char c = text.charAt(pos);
      if(!(c == '[' || c == '{' || c == '('))
        parseBranch();
      else { // [, { or (
        char endC;
        switch(c) {
          case '[':
            endC = ']';
            break;
          case '{':
            endC = '}';
            break;
          default:
            endC = ')';
            break;
        }
        do {
          pos++;
          parseBranch();
          pos = fielder.passSpace(pos);
          if(pos == length)
            return;
          c = text.charAt(pos);
        } while(c == ',');

        if(c == endC)
          pos++;
      }
    }
  /**
   * Called at the start of the parse and before a level opened with ':'.
   */
  protected abstract void startClass();
  /**
   * Ends the level begun by startClass.
   */
  protected abstract void endClass();
  /**
   * Called before a part in parentheses, which is read by a VainParser.
   */
  protected abstract void startRelation();
  /**
   * Called after the part in parentheses.
   */
  protected abstract void endRelation();
  /**
   * A term of the current branch.
   */
  protected abstract void element(String el);
  /**
   * Called when a branch ends at a terminator or at the end of the text.
   */
  protected abstract void object();
  void startMultiplication() {}
  void endMultiplication() {}
}
