/*
 * Splits a string into trimmed fields separated by a delimiter character, ';' by default, stepping
 * over whitespace, quoted runs and comments bracketed by comm0 and comm1. hasNext skips leading
 * space and comments, next reads one field through nextPos, and pos carries the cursor between
 * calls. init rewinds to the start position, which lets fields and size scan without consuming
 * anything. The static helpers do the same skipping on any string using the class-wide comment
 * characters, and shrinkSpace builds on them to strip blanks and comments.
 */
package sav.outfit;

import java.util.StringTokenizer;
import java.util.Vector;

public class Fielder{
int length;
String text;
int pos;
int pos0;
char delimiter;
/**
 * Index of the first newline met by the last instance passSpace or passComment, or -1 if there was
 * none.
 */
public int nl = -1;
static char comment0;
static char comment1;
/**
 * Each instance copies the static comment characters ('<' and '>' from the static block) when it
 * is built; setComment changes them for that instance only.
 */
char comm0=comment0,comm1=comment1;
public static final String DEVS=decode("");
public boolean passComment = true;
public static boolean PASS_COMMENT = true;

static char DELIMITER =';';

public Fielder(String text,int firstPos,int length){
  this.text = text;
  this.pos = pos0 = firstPos;
  this.length = length;
}

/**
 * Delimiter constructors scan to the end of text; the first constructor leaves delimiter at '\0',
 * so there any control character ends a field.
 */
public Fielder(String text,int firstPos,char delimiter_){
  this.text = text;
  pos = pos0 = firstPos;
  delimiter = delimiter_;
  length = text.length();
}

public Fielder(String text,char delimiter_){
  this( text,0,delimiter_ );
}

public Fielder(String text,int firstPos){
  this( text,firstPos,DELIMITER );
}

public Fielder(String text){
  this( text,0,DELIMITER );
}

public Vector fields(){
Vector result = new Vector();
while( hasNext() )
   result.add( next() );
init();
return result;
}

public boolean hasNext(){
  int j = passSpace(pos);
  if( j!=pos ) pos=j;
  return pos<length;
}

public void init(){pos=pos0;

}

public String next(){
  int i=pos;
  int j=nextPos();
  // nextPos stops just past the delimiter, so the delimiter is cut off: for "a;b" from 0, j is 2
  // and the field is "a".
  if( j<=length && text.charAt(j-1)==delimiter )
     return text.substring(i,j-1).trim();
  else return text.substring(i,j).trim();
}

public String nextField(){
  return next();
}

public int nextPos(){
if( pos>=length )
throw new IndexOutOfBoundsException(messages[0]+pos+messages[1]+text);
// Space or control-character delimiters take a separate path that does not recognise comments.
if( delimiter<=' ' ) return nextPosAtBlankDelimiter();
char c;
pos= passSpace(pos);
while(pos<length){
c=text.charAt(pos);
if( c==delimiter ) return ++pos;
if(c==comm0&&passComment) pos=passComment(text,pos,comm1);
else if(c=='"'||c=='\'') pos= passQuote(text,pos,c);
else       pos++;
pos= passSpace(pos);
}
return pos;
}

int nextPosAtBlankDelimiter(){
char c;
pos= passSpace(pos);
while(pos<length){
  c=text.charAt(pos);
  // With a control-character delimiter such as '\t', any control character, including '\n', ends
  // the field.
  if( delimiter<' '&&c<' ' ) return ++pos;
  if( c==delimiter )       return ++pos;
  if( c=='"'||c=='\'' )      pos= passQuote(text,pos,c);
  else
     pos++;
}
return pos;
}

public static int passComment(String s,int pos,char comment1){
int pos0=pos;
int length=s.length();
char c;
for(pos++;pos<length;){
c=s.charAt(pos);
if(c==comment1){ pos++;  return pos; }
if(c=='\''||c=='"'){
   pos0=passQuote(s,pos,c);
   // A quote inside a comment is jumped over only when its end falls before the end of text;
   // otherwise it is stepped over as an ordinary character.
   if( pos0<length ){ pos=pos0;continue; }
}
pos++;
}
return pos;
}

public int passComment(int pos,char comment1){
nl=-1;
int pos0=pos;
char c;
for(pos++;pos<length;){
c=text.charAt(pos);
if(c=='\n') {if(nl<0) nl=pos;}
if(c==comment1) {pos++; return pos; }
if(c=='\''||c=='"'){
  pos0=passQuote(text,pos,c);
  if( pos0<length ){ pos=pos0;continue; }
}
pos++;
}
return pos;
}

/**
 * Returns the index just past the next delim after pos, or the text length when none follows: for
 * "'ab'c" from 0 it returns 4.
 */
public static int passQuote(String s,int pos,char delim){
int length=s.length();
for(pos++;pos<length;){
char c=s.charAt(pos);
++pos;
if(c==delim) break;
}
return pos;
}

/**
 * Skips characters up to ' ' and the non-breaking space, then any comment and the space after it,
 * recursively; with PASS_COMMENT off it stops on the comment opener.
 */
public static int passSpace(String s,int pos){
char c='\0';
int length=s.length();
int i=pos;
while(i<length){
  c=s.charAt(i);
  if(c>' ' && c!='\u00a0')
     break;
  i++;
}
if(i!=length&&c==comment0){
if(!PASS_COMMENT)return i;
return passSpace(s,passComment(s,i,comment1));
}
return i;
}

int passSpace(int pos){
nl=-1;
char c='\0';
int i=pos;
while(i<length){
  c=text.charAt(i);
  if(c=='\n') {if(nl<0) nl=i;}
  if(c>' ' && c!='\u00a0')
     break;
  i++;
}
if(i!=length&&c==comm0){
 if(!passComment)  return i;
  return passSpace(passComment(text,i,comm1));
}
return i;
}

public int passSpace(){
pos=passSpace(pos);
return pos;
}

public static int passTerm(String s,int pos){
int length=s.length();
if( pos>=length ) return pos;
char c=s.charAt(pos);
if( c==' ' ) return pos;
// Advances over characters that are not listed in DEVS and are not control characters; a quote
// ends the term just past its closing quote.
while(DEVS.indexOf(c)<0&&c>=' '){
if(c=='"'||c=='\''){pos= passQuote(s,pos,c);break;}
pos++;
if(pos==length) break;
c=s.charAt(pos);
}
return pos;
}

public void setComment(char comment0,char comment1){
  comm0=comment0;
  comm1=comment1;
}

public static String shrink(String text){
// StringTokenizer's default delimiters collapse each run of blanks into one space and drop leading
// and trailing ones; text with no tokens gives "".
StringTokenizer st=new StringTokenizer(text);
StringBuffer sb=null;
boolean first=true;
while( st.hasMoreTokens() ){
    if( first ){first=false;sb=new StringBuffer(st.nextToken());}
    else     sb.append(" ").append( st.nextToken() );
}
if( sb==null ) return "";
else       return sb.toString();
}

public static String shrinkSpace(String text){
char c;
int i=0,i0,len=text.length();
StringBuffer result=new StringBuffer(len);
while( i<len ){
     c=text.charAt(i);
     // Blanks between terms are dropped entirely, and whatever passTerm spans, including quoted
     // text, is copied unchanged.
     if( c<=' ' ){ i++;continue;}
     if(PASS_COMMENT&&c==comment0) i= passComment(text,i,comment1);
     else {
       i0= passTerm(text,i);
       if( i0>i ){
         result.append(text.substring(i,i0));
         i=i0;
       }
       else {
         result.append(c);
         i++;
       }
     }
}
return result.toString();
}

public int size(){
int res=0;
// Counts fields by advancing the cursor, then rewinds so that counting does not consume them.
while( hasNext() ){res++;nextPos();}
init();
return res;
}

// Restores an obfuscated string constant.
private static String decode(String s){
  char[] cs=s.toCharArray();
  for(int i=0;i<cs.length;i++){
    int key;
    switch(i%5){
      case 0: key=102; break;
      case 1: key=4; break;
      case 2: key=101; break;
      case 3: key=13; break;
      default: key=42; break;
    }
    cs[i]=(char)(cs[i]^key);
  }
  return new String(cs).intern();
}

static{
  comment0='<';comment1='>';
}
public static boolean loopFlag;
static{
   // This block runs before the declaration below, which has no initializer, so the assigned array
   // stays in place; nextPos builds its exception text from both entries.
   String[] strs={
      	decode(""),
      	decode("")
   };
   messages=strs;
}
private static String[] messages;
}
