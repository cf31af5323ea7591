/*
 * Runs one command clause in two phases. run checks and evaluates the argument clauses and keeps
 * the accepted ones in nodes. runCommand then binds the session database tree to out, takes the
 * report printer and calls dispatch, which does the work for the command code. The code is looked
 * up from the keyword table and picks both the collector used by run and the writer used by
 * dispatch. The writers share the line buffer, the printer and the line counter, and they walk
 * expressions with enter and popState pairs that must stay balanced.
 */
package sav.parse;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import sav.outfit.DataList;
import sav.outfit.Lexis;
import sav.outfit.Long1;

/**
 * Holds the state of one command between its collection phase and its dispatch phase, so the same
 * instance must go through run before runCommand.
 */
class CommandRunner implements Lexis {
	
	/**
	 * Maps keyword strings to Integer command codes, with several put calls per code. Both
	 * constructors unbox the lookup result directly, so a keyword that is not in the table throws
	 * NullPointerException there.
	 */
	static final Hashtable CODE_BY_KEYWORD;
    /**
     * Command codes used by both switches. Codes 10 and above mark the clause context as modified
     * in run, and codes 1 to 12 accept an optional leading file argument.
     */
    static final int CODE_ROWS = 1;
	static final int CODE_EXPORT = 10;
	static final int CODE_TRIPLES = 15;
	static final int CODE_PAIRS = 16;
	static final int CODE_REFS = 0;
	static final int CODE_BLOCKS = 13;
	static final int CODE_FIRST = 3;
	static final int CODE_ROW_LINES = 2;
	static final int CODE_CELL_ROWS = 4;
	static final int CODE_HEAD_ROWS = 5;
	static final int CODE_HEAD = 6;
	static final int CODE_TABLE_ROWS = 7;
	static final int CODE_DATA_TABLE = 8;
	static final int CODE_DATA_ROWS = 9;
	static final int CODE_SAVE_TEXT = 11;
	static final int CODE_SAVE_BINARY = 12;
	static final int CODE_CROSS = 14;

    /**
     * Argument clauses accepted by the collector, in source order; the writers read them back with
     * getFirst and getNext.
     */
    DataList nodes;
    /**
     * Database tree bound in runCommand; writers fall back to it as the row source when nodes is
     * empty, and link commands write into it.
     */
    Expression out;
    SourceFile database;
    /**
     * First accepted data item, set aside by collectHeader and parseLines instead of being added
     * to nodes.
     */
    Clause pending;
    /**
     * When true, rows with more than one entry get extra text around them in writeRow, and
     * writeFirst ignores a first node whose last item failed.
     */
    boolean compact;
	Clause node;
	Clause header;
	/**
	 * Evaluation flags passed to Clause.evaluate: 8 while the file argument is evaluated, 0
	 * afterwards, and 64 once collectHeader has taken its first data item.
	 */
	int flags;
	/**
	 * Target of the current output; a name without a dot turns it into a directory for codes 5 and
	 * above.
	 */
	File outputFile;
	/**
	 * Path resolved by run, kept apart so runCommand can put outputFile back after dispatch.
	 */
	File resolvedFile;
	/**
	 * Data line number reported to the session on each flushLine; dispatch restarts it at 1.
	 */
	int lineNo;
	int commandCode;
	/**
	 * True when the data table renderers must write into outputFile as a directory instead of
	 * through printer.
	 */
	boolean toFile;
	String keyword;
	OutTable table;
	Printer printer;
	PrintWriter writer;
	/**
	 * Text of the line being built; flushLine prints it and empties it.
	 */
	StringBuffer buffer;
	Session session;

    static {
    	// Fills the keyword table once when the class loads. Because Hashtable.put replaces the
    	// value of an existing key, a key given twice ends up with the code from its last put.
    	CODE_BY_KEYWORD=new Hashtable();
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(0));
    	CODE_BY_KEYWORD.put("",new Integer(0));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(1));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(1));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(2));
    	CODE_BY_KEYWORD.put("",new Integer(2));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(2));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(2));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(3));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(3));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(4));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(4));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(5));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(5));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(6));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(6));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(7));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(7));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(7));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(8));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(8));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(8));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(9));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(9));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(9));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(10));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(10));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(11));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(11));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(11));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(12));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(12));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(12));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(13));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(13));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(14));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(14));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(15));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(15));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(16));
    	CODE_BY_KEYWORD.put(decodeChars(charsOf("")),new Integer(16));
    }

    /**
     * Message texts chosen by index, both for error reports such as markInvalid and markFailed and
     * as fixed output text, for example index 15 between cells of one line and index 0 as a cell
     * marker.
     */
    private static String[] messages=new String[]{
        	decodeChars(charsOf("")),
        	decodeChars(charsOf("")),
        	decodeChars(charsOf("")),
        	decodeChars(charsOf("")),
        	decodeChars(charsOf("")),
        	decodeChars(charsOf("")),
        	decodeChars(charsOf("")),
        	decodeChars(charsOf("")),
        	decodeChars(charsOf("")),
        	decodeChars(charsOf("")),
        	decodeChars(charsOf("")),
        	decodeChars(charsOf("")),
        	decodeChars(charsOf("")),
        	decodeChars(charsOf("")),
        	decodeChars(charsOf("")),
        	decodeChars(charsOf("")),
        	decodeChars(charsOf("")),
        	decodeChars(charsOf("")),
        	decodeChars(charsOf(""))
        };

	CommandRunner(String keyword,Clause node) {
		this.keyword=keyword;
		// A missing keyword fails here with NullPointerException before any other field is set.
		commandCode=((Integer)CODE_BY_KEYWORD.get(keyword)).intValue();
		nodes=new DataList();
		// The command gets a fresh clause whose type is the command code, placed at the start of
		// the given clause, so errors reported on node point at the original source position.
		this.node=new Clause(node.context,commandCode,node.start);
		session=this.node.context.ss;
		this.node.text=keyword;
		// For every code except 0 the given clause becomes the first argument in nodes.
		if(commandCode!=0)
			nodes.add(node);
	}

	CommandRunner(Clause node) {
		// Uses the clause itself as the command node and its text as the keyword; nodes starts
		// empty and is filled by run.
		session=node.context.ss;
		keyword=node.text;
		commandCode=((Integer)CODE_BY_KEYWORD.get(keyword)).intValue();
		this.node=node;
		nodes=new DataList();
	}

	void joinTriples() throws IOException {
		// Needs at least three entries in nodes. If any of the first three has no expression it
		// returns without output; otherwise it writes one triple for each combination of '8'
		// entries, so 2, 1 and 3 entries give 6 writeTriple calls.
		Expression first=null;
		Expression second=null;
		Expression third=null;
		Clause node;
		node=(Clause)nodes.getFirst();
		if(node.hasExpr())
			first=node.expr;
		node=(Clause)nodes.getNext();
		if(node.hasExpr())
			second=node.expr;
		Clause thirdNode=(Clause)nodes.getNext();
		// The second clause is kept apart because node is reused for the third, and a size failure
		// must be reported on the second.
		Clause secondNode=node;
		node=thirdNode;
		if(node.hasExpr())
			third=node.expr;
		if(first==null || second==null || third==null)
			return;
		// The second argument may hold at most one entry; with two or more it fails with message
		// 3.
		if(second.sizeLong()>1){
			secondNode.markFailed(messages[3]);
			return;
		}
		// A third argument that shares entries with the first or second fails with message 18 and
		// nothing is written.
		if(third.overlaps(second) || third.overlaps(first)){
			node.markFailed(messages[18]);
			return;
		}
		NameSpec left=first.first('8');
		while(left!=null){
			for(NameSpec middle=second.first('8');middle!=null;middle=second.next('8')){
				for(NameSpec right=third.first('8');right!=null;right=third.next('8'))
					writeTriple(left,middle,right);
			}
			left=first.next('8');
		}
	}

	void writeTriple(NameSpec first,NameSpec second,NameSpec third) throws IOException {
		// Moves to the entry for first under the path named by messages 6 and 5 in the database
		// tree. The triple is skipped when first and third are the same tree, or when second is
		// neither listed there nor the same tree as first.
		out.addName(messages[6]);
		out.addChild('9',messages[5]);
		out.enter('8');
		out.enter(first).enter('9');
		out.addName(messages[5]).enter('8');
		if(first.sameTree(third) || !out.contains(second) && !first.sameTree(second)){
			out.reset();
			return;
		}
		// Records third under that path, then switches to the messages 1 branch under first's left
		// node to give third an order position.
		out.appendName(third);
		out.reset();
		out.addName(messages[1]);
		out.popState();
		out.enter('8');
		out.enter(first.getLeft());
		out.enter('8');
		// If third is already a child there, only its order is changed through writeOrdered.
		if(out.contains(third)){
			out.reset();
			writeOrdered(first,second,third);
			return;
		}
		// Position of second in the child group, read from its '9' number cell; 0 when it has
		// none. A number cell whose text is not an integer throws NumberFormatException, which
		// runCommand reports as a failure.
		int targetPosition=0;
		out.enter(second).enter('9');
		NameSpec numberCell=out.first('-');
		out.popState();
		out.popState();
		if(numberCell!=null)
			targetPosition=Integer.parseInt(numberCell.toString());
		// Shifts each child positioned after second by one to free the slot right after it. With
		// second at 2 and children at 1, 2 and 3, the child at 3 moves to 4 and third then gets 3.
		NameSpec cell=out.first('8');
		while(cell!=null){
			out.enter(cell).enter('9');
			numberCell=out.first('-');
			int position=0;
			if(numberCell!=null)
				position=Integer.parseInt(numberCell.toString());
			if(position>targetPosition){
				out.clear();
				NameSpec replacement=new NameSpec(1+position);
				out.appendName(replacement);
			}
			out.popState();
			out.popState();
			cell=out.next('8');
		}
		out.enter(third).enter('9');
		NameSpec positionCell=new NameSpec(1+targetPosition);
		out.appendName(positionCell);
		out.reset();
		// Increments the counter stored under first's left node: a stored 4 becomes 5, and a
		// missing counter becomes 1.
		out.addName(messages[1]).enter('8');
		out.enter(first.getLeft()).enter('9');
		numberCell=out.first('-');
		int nextPosition=0;
		if(numberCell!=null)
			nextPosition=Integer.parseInt(numberCell.toString());
		NameSpec replacement=new NameSpec(1+nextPosition);
		out.clear();
		out.appendName(replacement);
		out.reset();
	}

	void writeOrdered(NameSpec family,NameSpec parent,NameSpec item) throws IOException {
		// Builds a new child order of family in children2 with item left out of its old place and
		// put directly after parent, or at the front when family itself is the parent. Positions
		// are 1-based.
		NameSpec[] children=database.childrenOf(family);
		Vector children2=new Vector();
		int parentIndex=-1;
		int itemIndex=-1;
		if(family.sameTree(parent)){
			parentIndex=0;
			children2.add(item);
		}
		for(int index=0;index<children.length;index++){
			int position=index+1;
			NameSpec child=children[index];
			if(child.sameTree(item))
				itemIndex=position;
			else {
				children2.add(children[index]);
				if(children[index].sameTree(parent)){
					parentIndex=position;
					children2.add(item);
				}
			}
		}
		// Rewrites the numbering only when parent was found and item is not already right after
		// it. For children a, b, c with parent a and item c, parentIndex is 1 and itemIndex 3, so
		// the new order a, c, b is numbered 1, 2, 3; for a, c, b nothing is written.
		if(parentIndex+1!=itemIndex && parentIndex>=0){
			out.addName(messages[1]).enter('8');
			out.enter(family.getLeft());
			out.beginKind('8');
			out.enter('8');
			for(int index=0;index<children2.size();index++){
				NameSpec child=(NameSpec)children2.get(index);
				NameSpec label=new NameSpec(1+index);
				out.enter(child);
				out.addChild('9',label);
				out.popState();
			}
			out.reset();
		}
	}

	void run() throws IOException {
		// Codes 10 and above change stored data, so the clause context is flagged as modified
		// before any argument is looked at.
		if(commandCode>=10)
			node.context.modify=true;
		// Count taken before any removal, so a failed item is marked invalid only when the command
		// had more than one item.
		int handledCount=node.items.size();
		Clause first=(Clause)node.items.getFirst();
		// Removes every item whose type is -10 before the code-specific collection. The loop ends
		// with first set to null.
		while(first!=null){
			if(first.type==-10){
				if(handledCount>1)
					first.markInvalid(messages[12]);
				node.items.remove();
			}
			first=(Clause)node.items.getNext();
		}
		// Codes 1 to 12 may start with a file argument. It is evaluated with usage flag 8, plus
		// 0x80 for codes below 10, and when it turns into type -2 its text is corrected and made
		// absolute as the output path.
		if(commandCode>=1 && commandCode<=12){
			first=(Clause)node.items.getFirst();
			int usage=8;
			flags=usage;
			if(first!=null && first.type==0){
				if(commandCode<10)
					first.evaluate(null,usage|0x80);
				else
					first.evaluate(null,usage);
				if(first.type==-2){
					resolvedFile=new File(first.text);
					if(resolvedFile!=null){
						resolvedFile=Session.correctFile(resolvedFile);
						resolvedFile=session.absoluteFile(resolvedFile);
						outputFile=resolvedFile;
					}
				}
			}
			flags=0;
		}
		// For codes outside 1 to 12, first is still null from the loop, so the item cursor is
		// always reset. When the first item was a file, the cursor stays past it and the
		// collectors see only the remaining items.
		if(first==null || first.type!=-2)
			node.items.init();
		switch(commandCode){
		case CODE_REFS:
			collectRefs();
			break;
		case CODE_ROWS:
		case CODE_ROW_LINES:
		case CODE_FIRST:
		case CODE_CELL_ROWS:
			collectFrom();
			break;
		case CODE_HEAD_ROWS:
		case CODE_HEAD:
		case CODE_TABLE_ROWS:
			collectHeader();
			break;
		case CODE_DATA_TABLE:
		case CODE_DATA_ROWS:
			collectTwo();
			break;
		case CODE_EXPORT:
			parseLines();
			break;
		case CODE_SAVE_TEXT:
		case CODE_SAVE_BINARY:
			collectWithHeader();
			break;
		case CODE_BLOCKS:
			collectAll();
			break;
		case CODE_CROSS:
			keepThreeRows();
			break;
		case CODE_TRIPLES:
			keepThree();
			break;
		case CODE_PAIRS:
			keepTwo();
			break;
		}
	}

	void keepThree(){
		// Keeps the first three items that evaluate without failure, evaluating the third with
		// 0x80 added. Later items are still evaluated, then removed. With items a, b, c, d, only d
		// is removed; with only two valid items the node is marked invalid with message 2.
		Clause item=(Clause)node.items.getNext();
		int handled=1;
		while(item!=null){
			if(handled==3)
				item.evaluate(null,flags|0x80);
			else
				item.evaluate(null,flags);
			if(item.type==-10 || handled>3)
				node.items.remove();
			else {
				nodes.add(item);
				handled++;
			}
			item=(Clause)node.items.getNext();
		}
		if(handled<4)
			node.markInvalid(messages[2]);
	}

	void keepTwo(){
		// Same as keepThree for two arguments: the first two valid items are kept, extras are
		// removed, and fewer than two mark the node invalid.
		Clause item=(Clause)node.items.getNext();
		int handled=1;
		while(item!=null){
			item.evaluate(null,flags);
			if(item.type==-10 || handled>2)
				node.items.remove();
			else {
				nodes.add(item);
				handled++;
			}
			item=(Clause)node.items.getNext();
		}
		if(handled<3)
			node.markInvalid(messages[2]);
	}

	void collectRefs(){
		int handled=0;
		// A command with a single item is rejected with message 8 and every item is removed.
		if(node.items.size()==1){
			node.markInvalid(messages[8]);
			Clause item=(Clause)node.items.getNext();
			while(item!=null){
				node.items.remove();
				item=(Clause)node.items.getNext();
			}
			return;
		}
		Clause item=(Clause)node.items.getNext();
		while(item!=null){
			// After four kept items, any further item is marked invalid with message 7, and it and
			// all items after it are removed.
			if(handled>3){
				item.markInvalid(messages[7]);
				while(item!=null){
					node.items.remove();
					item=(Clause)node.items.getNext();
				}
				return;
			}
			// A type 6 wrapper holding a single item is replaced by that item, so a wrapped row or
			// column is accepted like a bare one.
			if(item.items.hasOne() && item.type==6)
				item.unwrap((Clause)item.items.getFirst());
			// Only type 3 items, made rows, and type 4 items, made columns, are kept; any other
			// item is marked invalid with message 9 and removed.
			if(item.type==3){
				handled++;
				item.asRow();
				nodes.add(item);
			} else if(item.type==4){
				handled++;
				item.asColumn();
				nodes.add(item);
			} else {
				item.markInvalid(messages[9]);
				node.items.remove();
			}
			item=(Clause)node.items.getNext();
		}
	}

	void collectAll(){
		// Like collectFrom, except that a command with no argument at all is marked invalid with
		// message 2.
		Clause item=(Clause)node.items.getNext();
		if(item==null)
			node.markInvalid(messages[2]);
		while(item!=null){
			item.evaluate(null,flags);
			if(item.type==-10)
				node.items.remove();
			else
				nodes.add(item);
			item=(Clause)node.items.getNext();
		}
	}

	void collectFrom(){
		// Keeps every item that evaluates without failure; with none kept, the writers use out
		// instead.
		Clause item=(Clause)node.items.getNext();
		while(item!=null){
			item.evaluate(null,flags);
			if(item.type==-10)
				node.items.remove();
			else
				nodes.add(item);
			item=(Clause)node.items.getNext();
		}
	}

	void collectHeader(){
		// The first item is the header. If it fails, the whole command node becomes type -10 and
		// returns early, so no OutTable is created.
		Clause item=(Clause)node.items.getNext();
		if(item!=null){
			item.evaluate(null,flags);
			if(item.type==-10){
				node.type=-10;
				return;
			}
			header=item;
			item=(Clause)node.items.getNext();
		}
		boolean first=true;
		while(item!=null){
			item.evaluate(null,flags);
			if(item.type==-10)
				node.items.remove();
			else if(first){
				first=false;
				pending=item;
				flags=64;
			} else
				nodes.add(item);
			item=(Clause)node.items.getNext();
		}
		table=new OutTable(this);
	}

	void collectTwo(){
		// Takes a header and at most one data item; every further item is marked invalid with
		// message 7 and removed.
		Clause item=(Clause)node.items.getNext();
		if(item!=null){
			item.evaluate(null,flags);
			if(item.type==-10){
				node.type=-10;
				return;
			}
			header=item;
			item=(Clause)node.items.getNext();
		}
		if(item!=null){
			item.evaluate(null,flags);
			if(item.type==-10)
				node.items.remove();
			else
				nodes.add(item);
			item=(Clause)node.items.getNext();
		}
		while(item!=null){
			item.markInvalid(messages[7]);
			node.items.remove();
			item=(Clause)node.items.getNext();
		}
	}

	void parseLines() throws IOException {
		// Session.skipCheck switches on immediate mode, in which the first loop pass runs
		// unchecked and failed items are not skipped with continue.
		boolean immediate=Session.skipCheck;
		int counter=0;
		boolean first=true;
		Clause item=(Clause)node.items.getNext();
		// with the session flag set the first pass runs without the end check
		boolean checkEnd=!immediate;
		for(;!checkEnd || item!=null;item=(Clause)node.items.getNext()){
			checkEnd=true;
			item.evaluate(null,flags);
			if(item.type==-10){
				node.items.remove();
				if(!immediate)
					continue;
			}
			boolean needsLabel=true;
			// Every item except type 2 needs a label of the form number, dot, then letters checked
			// by position: 1 must be C or N, 2 R, 3 Q, 4 O, and '-' is accepted at any position.
			// For example 12.CRQO and 12.N-QO pass, 12.XRQO fails at position 1, and abc.CRQO
			// fails on its prefix. Characters after position 4 are not checked.
			if(item.type!=2){
				String labelText=item.label.toString();
				int dotIndex=labelText.indexOf(46);
				String problem=null;
				// A dot at index 0 or no dot at all reports the whole label with message 17.
				if(dotIndex>0){
					String prefix=labelText.substring(0,dotIndex);
					try {
						Integer.parseInt(prefix);
					}
					catch(Exception e){
						problem=messages[17]+prefix+"";
					}
					int index=dotIndex+1;
					boolean checkChar=!immediate;
					while(!checkChar || problem==null && index<labelText.length()){
						checkChar=true;
						char c=labelText.charAt(index);
						// For the first item the second character after the dot is checked on its
						// own, and outside immediate mode the scan stops at the first such
						// mismatch.
						if(first && index==dotIndex+2 && c!='R'){
							problem=messages[16]+c+"";
							if(!immediate)
								break;
						}
						if(c!='-'){
							int position=index-dotIndex;
							if(position==1 && c!='C' && c!='N'
									|| position==2 && c!='R'
									|| position==3 && c!='Q'
									|| position==4 && c!='O')
								problem=messages[16]+c+"";
						}
						index++;
					}
				} else
					problem=messages[17]+labelText+"";
				if(problem==null)
					needsLabel=false;
				else {
					item.markInvalid(problem);
					node.items.remove();
					if(!immediate)
						continue;
				}
			}
			// Only items that went through without a label check can still lack a label; they are
			// numbered 1, 2, 3 in order of appearance.
			if(needsLabel && item.label==null)
				item.label=new NameSpec(++counter);
			// The first accepted item becomes pending; it is added to nodes as well only in
			// immediate mode.
			if(first){
				first=false;
				pending=item;
				if(immediate)
					nodes.add(item);
			} else
				nodes.add(item);
		}
		// Without an output file the export runs here during collection; dispatch runs
		// exportLinked later in every case.
		if(outputFile==null){
			new Exporter(this).exportAll();
		}
	}

	void collectWithHeader(){
		// Accepts one name argument, evaluated with 0x80 added; any further items are marked
		// invalid with message 7.
		Clause item=(Clause)node.items.getNext();
		if(item!=null){
			item.evaluate(null,flags|0x80);
			if(item.type==-10)
				node.items.remove();
			else
				nodes.add(item);
			item=(Clause)node.items.getNext();
		}
		while(item!=null){
			item.markInvalid(messages[7]);
			node.items.remove();
			item=(Clause)node.items.getNext();
		}
		// Saving needs an output file. Without one, message 10 is put on the first item, or on an
		// empty text added to the node when there is no item, and the node becomes type -10.
		if(outputFile==null){
			item=(Clause)node.items.getFirst();
			if(item!=null)
				item.markInvalid(messages[10]);
			else {
				int index=node.addText("");
				node.addError(messages[10],index);
			}
			node.type=-10;
		}
	}

	void keepThreeRows(){
		// Same selection as keepThree, used by the cross command: three valid items with the third
		// evaluated with 0x80 added.
		Clause item=(Clause)node.items.getNext();
		int handled=1;
		while(item!=null){
			if(handled==3)
				item.evaluate(null,flags|0x80);
			else
				item.evaluate(null,flags);
			if(item.type==-10 || handled>3)
				node.items.remove();
			else {
				nodes.add(item);
				handled++;
			}
			item=(Clause)node.items.getNext();
		}
		if(handled<4)
			node.markInvalid(messages[2]);
	}

	String requireText(Clause clause) throws IOException {
		// A null clause gives null. Otherwise the text of the first '8' entry of the resolved
		// expression is returned.
		String result=null;
		if(clause==null)
			return result;
		if(clause.resolve(null)){
			NameSpec cell=clause.expr.peekFirst('8');
			if(cell!=null)
				result=cell.toString();
		}
		// When resolving fails or yields no entry, the clause is marked failed with message 11,
		// its expression dropped, and ZException thrown for runCommand to catch.
		if(result==null){
			clause.type=-10;
			clause.expr=null;
			clause.markFailed(messages[11]);
			throw new ZException();
		}
		return result;
	}

	Expression requireData(Clause clause) throws IOException {
		// A null clause gives a new empty expression instead of failing; a clause that does not
		// resolve fails as in requireText.
		if(clause==null)
			return new Expression();
		if(clause.resolve(null))
			return clause.expr;
		clause.type=-10;
		clause.expr=null;
		clause.markFailed(messages[11]);
		throw new ZException();
	}

	void writePairs() throws IOException {
		// Needs at least two entries in nodes. If either has no expression nothing is written;
		// otherwise every pair of '8' entries is linked, so 2 by 3 entries give 6 writePair calls.
		Expression first=null;
		Expression second=null;
		Clause item=(Clause)nodes.getFirst();
		if(item.hasExpr())
			first=item.expr;
		item=(Clause)nodes.getNext();
		if(item.hasExpr())
			second=item.expr;
		if(first==null || second==null)
			return;
		NameSpec left=first.first('8');
		while(left!=null){
			for(NameSpec right=second.first('8');right!=null;right=second.next('8'))
				writePair(left,right);
			left=first.next('8');
		}
	}

	void writePair(NameSpec left,NameSpec right) throws IOException {
		// Links the pair in the database and lists right under left in the tree.
		database.linkNodes(left,right);
		out.enter(left);
		out.addWith(right,true);
		out.reset();
		// The reverse entry is added only when right is not numeric.
		if(right.isNotNumeric()){
			out.enter(right);
			out.addWith(left,true);
			out.reset();
		}
	}

	static Enumeration keywords(){
		// Hashtable.elements enumerates the stored values, so this yields Integer codes, one per
		// key, with a code repeated once for each keyword mapped to it.
		return CODE_BY_KEYWORD.elements();
	}

	void writeRow(Expression row,boolean multiTargets) throws IOException {
		Long1 pool=Pool.acquire();
		// Writes every '8' entry of row into the buffer, all on one line separated by message 15,
		// or one per line when multiTargets is set. Writing stops early once the session comm
		// channel is off.
		if(compact && row.sizeLong()>1)
			buffer.append("");
		boolean first=true;
		NameSpec cell=row.first('8');
		while(cell!=null && !session.comm.isOff()){
			// When the row is the database tree itself, entries with a dollar prefix are left out.
			if(row!=out || !cell.isDollarPrefixed()){
				if(first)
					first=false;
				else if(multiTargets)
					flushLine();
				else
					buffer.append(messages[15]);
				String text=cell.toString();
				buffer.append(text);
				Pool.update(pool,row);
			}
			cell=row.next('8');
		}
		if(compact && row.sizeLong()>1)
			buffer.append("");
	}

	void writeRows(boolean multiTargets) throws IOException {
		Long1 pool=Pool.acquire();
		boolean first=true;
		// Without arguments the whole database tree is written as one row.
		if(nodes.isEmpty())
			writeRow(out,multiTargets);
		else {
			for(Clause item=(Clause)nodes.getFirst();item!=null;item=(Clause)nodes.getNext()){
				if(first)
					first=false;
				else if(multiTargets)
					flushLine();
				// Row and column literals are written as their source text with the first and last
				// character cut off.
				if(item.type==3 || item.type==4)
					buffer.append(item.source.substring(item.start+1,item.end-1));
				else if(item.resolve(null)){
					writeRow(item.expr,multiTargets);
					// The resolved expression is released after writing so it is not kept alive by
					// the clause.
					item.expr=null;
					Pool.update(pool,out);
				}
			}
		}
		if(!first || multiTargets || nodes.isEmpty())
			flushLine();
	}

	void writeNested(Expression row,int block,int indentHint,boolean inline,boolean wrapped) throws IOException {
		// Writes the '-' entries of row, separated by a space or by a new indented line when
		// inline is set. For block kind 56, each entry's '8' children are written recursively
		// starting two columns past the end of the entry text.
		int indentLevel=indentHint;
		boolean first=true;
		NameSpec head=row.peekFirst('-');
		// A wrapped row with no head entry opens two extra columns of indentation and goes back to
		// the outer level after its last entry.
		if(wrapped && head==null){
			buffer.append("");
			indentLevel+=2;
			indent(indentLevel);
		}
		Long1 pool=Pool.acquire();
		NameSpec cell=row.first('-');
		while(cell!=null){
			row.consume();
			if(first)
				first=false;
			else {
				buffer.append("");
				indentOrBreak(indentLevel,inline);
			}
			String text=cell.toString();
			buffer.append(text);
			if(block==56 && row.hasGroup('8')){
				row.enter('8');
				buffer.append("");
				writeNested(row,block,indentLevel+text.length()+2,inline,true);
				row.popState();
			}
			row.popState();
			Pool.update(pool,row);
			cell=row.next('-');
		}
		if(wrapped && head==null){
			indentOrBreak(indentLevel-2,inline);
			buffer.append("");
		}
		// Only the outermost inline call ends the last line.
		if(inline && indentHint==0)
			flushLine();
	}

	void writeFirst() throws IOException {
		// Writes the first argument's expression, or the whole database tree when there is none.
		// In compact mode, a first argument whose last item failed also falls back to the tree.
		Clause item=(Clause)nodes.getFirst();
		if(compact && item!=null){
			int type=((Clause)item.items.getLast()).type;
			if(type==-10)
				item=null;
		}
		if(item==null)
			writeFirstRow(out,0,false,false);
		else if(item.resolve(null)){
			writeFirstRow(item.expr,0,false,true);
			item.expr=null;
		}
		buffer.append("");
		flushLine();
	}

	void writeFirstRow(Expression row,int indentHint,boolean nested,boolean inline) throws IOException {
		// Writes the '-' entries of row one per line, with children written to the right of their
		// parent. A nested row with more than one entry starts on a new line indented two columns
		// further.
		int indentLevel=indentHint;
		boolean first=true;
		long cellCount=0L;
		if(nested){
			cellCount=row.count('-');
			if(cellCount>1L){
				buffer.append("");
				indentLevel+=2;
				indent(indentLevel);
			}
		}
		Long1 pool=Pool.acquire();
		NameSpec cell=row.first('-');
		// A leading empty entry is skipped.
		if(cell!=null && cell.isEmpty())
			cell=row.next('-');
		while(cell!=null && !session.comm.isOff()){
			// Entries with a dollar prefix are written only in inline mode.
			if(!(!inline && cell.isDollarPrefixed())){
				row.consume();
				if(first)
					first=false;
				else {
					buffer.append("");
					indent(indentLevel);
				}
				String text=cell.toString();
				buffer.append(text);
				// Column where the children start: indent plus text length. For indent 4 and text
				// abc the children begin at column 8, or at 10 when the row is at its end and
				// message 0 is added first.
				int column=indentLevel+text.length();
				if(row.hasGroup('8')){
					if(row.isEnd()){
						buffer.append(messages[0]);
						column+=2;
					}
					row.enter('8');
					buffer.append("");
					writeFirstRow(row,column+1,true,true);
					row.popState();
				}
				row.popState();
				Pool.update(pool,row);
			}
			cell=row.next('-');
		}
		if(nested && cellCount>1L){
			indent(indentLevel-2);
			buffer.append("");
		}
	}

	void flushLine() throws IOException {
		// Reports the line number and then advances it, so the first line of a command is reported
		// as 1.
		session.setDataLine(lineNo++);
		try {
			String text=buffer.toString();
			// An empty buffer prints a line only when the session reports empty lines.
			if(text.length()>0)
				printer.println(text);
			else if(session.isEmptyLineReporting())
				printer.println("");
		}
		catch(Exception e){
			e.printStackTrace();
			session.clearDataLine();
			node.markFailedLine();
			new Error(e,node.context,node.start);
			buffer.delete(0,buffer.length());
			throw new ZException(e.toString());
		}
		buffer.delete(0,buffer.length());
	}

	void indent(int level) throws IOException {
		// Ends the current line and starts the next one with level spaces.
		flushLine();
		for(int index=0;index<level;index++)
			buffer.append(" ");
	}

	void indentOrBreak(int level,boolean newLine) throws IOException {
		// With newLine set it behaves like indent; otherwise it adds a single space on the same
		// line.
		if(newLine){
			flushLine();
			for(int index=0;index<level;index++)
				buffer.append(" ");
		} else
			buffer.append(" ");
	}

	int writeCell(int indentHint,boolean nested) throws IOException {
		// Writes the '9' group at the current tree position and returns the new indent. An empty
		// group only adds message 0 and two columns when nested. Otherwise the contents are
		// written one column further in, so a hint of 10 returns 11 with contents starting at 12.
		int indentLevel=indentHint;
		out.enter('9');
		if(!out.hasStarted()){
			if(nested){
				buffer.append(messages[0]);
				indentLevel=indentLevel+2;
			}
			out.popState();
			return indentLevel;
		}
		buffer.append("");
		indentLevel++;
		buffer.append(" ");
		writeCellRow(out,indentLevel+1,false,true,false);
		indent(indentLevel-1);
		buffer.append("");
		out.popState();
		return indentLevel;
	}

	int writeCellOptional(int indentHint,boolean duplicate,boolean suppress) throws IOException {
		// Same as writeCell, except that an empty group gets message 0 when either suppress or
		// duplicate is set.
		int indentLevel=indentHint;
		out.enter('9');
		if(!out.hasStarted()){
			if(suppress || duplicate){
				buffer.append(messages[0]);
				indentLevel=indentLevel+2;
			}
			out.popState();
			return indentLevel;
		}
		buffer.append("");
		indentLevel++;
		buffer.append(" ");
		writeCellRow(out,indentLevel+1,false,true,false);
		indent(indentLevel-1);
		buffer.append("");
		out.popState();
		return indentLevel;
	}

	void flushRows() throws IOException {
		// Without arguments the database tree is written. Otherwise each argument that resolves is
		// written as a leaf row with line breaks between them, and its expression is released.
		boolean first=true;
		Long1 pool=Pool.acquire();
		if(nodes.isEmpty()){
			writeCellRow(out,0,false,false,true);
		} else {
			for(Clause item=(Clause)nodes.getFirst();item!=null && !session.comm.isOff();item=(Clause)nodes.getNext()){
				if(item.resolve(null)){
					if(first)
						first=false;
					else {
						buffer.append("");
						flushLine();
					}
					writeCellRow(item.expr,0,false,true,true);
					item.expr=null;
					Pool.update(pool,out);
					if(nodes.hasNext()){
						buffer.append("");
						flushLine();
					}
				}
			}
		}
		buffer.append("");
		flushLine();
	}

	boolean writeCellRow(Expression row,int indentHint,boolean nested,boolean inline,boolean leaf) throws IOException {
		// Writes the '-' entries of row, following each one in out at the same time. An entry with
		// no '-' kind in out is skipped after restoring the pool. It returns true when at least
		// one entry was written.
		int indentLevel=indentHint;
		boolean first=true;
		long cellCount=0L;
		if(nested){
			cellCount=row.count('-');
			if(cellCount>1L){
				buffer.append("");
				indentLevel+=2;
				indent(indentLevel);
			}
		}
		Long1 pool=Pool.acquire();
		NameSpec cell=row.first('-');
		if(cell!=null && cell.isEmpty())
			cell=row.next('-');
		while(cell!=null && !session.comm.isOff()){
			if(!(!inline && cell.isDollarPrefixed())){
				out.enter(cell);
				if(!out.hasKind('-')){
					out.popState();
					Pool.update(pool,out,row);
					cell=row.next('-');
					continue;
				}
				// When row and out are different expressions, both must be advanced and later
				// popped together; when they are the same, one pop is enough.
				if(row!=out)
					row.consume();
				if(first)
					first=false;
				else {
					buffer.append("");
					indent(indentLevel);
				}
				String text=cell.toString();
				buffer.append(text);
				int column=indentLevel+text.length();
				// At the end of the row the entry's own cell is written, and the returned column
				// is where its children start.
				if(row.isEnd())
					column=writeCell(column,out.hasGroup('8'));
				if(out.hasGroup('8')){
					out.enter('8');
					// Children come from out when the row is out. Otherwise they come from row's
					// own '8' group, or from out's when that group has not started and its kind
					// bits are 56.
					if(row==out){
						buffer.append("");
						writeCellRow(out,column+1,true,true,leaf);
					} else {
						row.enter('8');
						if(row.hasStarted()){
							buffer.append("");
							writeCellRow(row,column+1,true,true,leaf);
						} else if(row.getKindBits()==56){
							buffer.append("");
							writeCellRow(out,column+1,true,true,leaf);
						}
						row.popState();
					}
					out.popState();
				}
				out.popState();
				if(row!=out)
					row.popState();
				Pool.update(pool,out,row);
			}
			cell=row.next('-');
		}
		if(nested && cellCount>1L){
			indent(indentLevel-2);
			buffer.append("");
		}
		return !first;
	}

	void writeDataTable() throws IOException {
		// Renders the first argument's data, then the header if there is one. A header that does
		// not resolve ends the command without the second render. Output goes into the directory
		// when toFile is set, otherwise through printer.
		Clause clause=(Clause)nodes.getFirst();
		Expression data=requireData(clause);
		Renderer view=new Renderer(session);
		view.render(data);
		data=null;
		if(header!=null){
			if(header.resolve(null))
				data=header.expr;
			else
				return;
		}
		if(toFile)
			view.render(outputFile,data);
		else
			view.render(printer,data);
	}

	void writeDataTableFile() throws IOException {
		// Same flow as writeDataTable, but the second render uses renderRows.
		Clause clause=(Clause)nodes.getFirst();
		Expression data=requireData(clause);
		Renderer view=new Renderer(session);
		view.render(data);
		data=null;
		if(header!=null){
			if(header.resolve(null))
				data=header.expr;
			else
				return;
		}
		if(toFile)
			view.renderRows(outputFile,data);
		else
			view.renderRows(printer,data);
	}

	void saveText() throws IOException {
		// The name comes from the single argument and the data is saved as text into outputFile.
		// Any failure is recorded as a Failure on the node and turned into ZException; the stack
		// trace is printed only when SafeText.enabled is set.
		Clause clause=(Clause)nodes.getFirst();
		String name=requireText(clause);
		FileSaver saver=new FileSaver(session);
		saver.setName(name);
		try {
			saver.saveAsText(outputFile);
		}
		catch(Exception e){
			if(SafeText.enabled)
				e.printStackTrace();
			node.markFailedLine();
			new Failure(e,node.context,node.start);
			throw new ZException();
		}
	}

	void saveBinary() throws IOException {
		// Binary counterpart of saveText with the same failure handling.
		Clause clause=(Clause)nodes.getFirst();
		String name=requireText(clause);
		FileSaver saver=new FileSaver(session);
		saver.setName(name);
		try {
			saver.saveAsBinary(outputFile);
		}
		catch(Exception e){
			if(SafeText.enabled)
				e.printStackTrace();
			node.markFailedLine();
			new Failure(e,node.context,node.start);
			throw new ZException();
		}
	}

	void crossAll() throws IOException {
		Expression first=null;
		Expression second=null;
		Expression third=null;
		// Needs at least three entries in nodes. If any of the three has no expression nothing is
		// written.
		Clause item=(Clause)nodes.getFirst();
		Clause middle=(Clause)nodes.getNext();
		Clause last=(Clause)nodes.getNext();
		if(item.hasExpr())
			first=item.expr;
		if(middle.hasExpr())
			second=middle.expr;
		item=last;
		if(item.hasExpr())
			third=item.expr;
		if(first==null || second==null || third==null)
			return;
		// A packed second argument combined with an open-ended third, or the reverse, fails with
		// message 4 on the middle clause.
		if(second.isPacked() && third.isOpenEnded() || third.isPacked() && second.isOpenEnded()){
			middle.markFailed(messages[4]);
			return;
		}
		// The third argument may hold at most one entry; otherwise it fails with message 3.
		if(third.sizeLong()>1){
			item.markFailed(messages[3]);
			return;
		}
		NameSpec left=first.first('8');
		while(left!=null){
			for(NameSpec center=second.first('8');center!=null;center=second.next('8')){
				for(NameSpec right=third.first('8');right!=null;right=third.next('8'))
					writeTriplet(left,center,right);
			}
			left=first.next('8');
		}
	}

	void writeTriplet(NameSpec left,NameSpec middle,NameSpec right) throws IOException {
		// Continues only when middle is listed for left under the path named by messages 6 and 5
		// and right is not the same tree as left.
		out.addName(messages[6]);
		out.enter('8');
		out.enter(left);
		out.enter('9');
		out.addName(messages[5]).enter('8');
		if(!out.contains(middle) || right.sameTree(left)){
			out.reset();
			return;
		}
		out.appendName(right);
		out.addRoot(middle);
		out.reset();
		// Copies middle's order number under left's left node onto right, so right takes the same
		// position.
		out.addName(messages[1]).enter('8');
		out.enter(left.getLeft()).enter('8');
		out.enter(middle).enter('9');
		NameSpec number=out.first('-');
		out.popState().popState();
		out.enter(right).enter('9');
		out.appendName(number);
		out.popState().popState();
		out.addRoot(middle);
		out.reset();
		out.enter(left);
		out.mergeWith(middle,right,true);
		out.reset();
		// Joins middle and right into a new block, registers it in the database, attaches it only
		// when right is not numeric, and finally binds left to middle.
		Expression block=new Expression();
		out.enter(middle);
		block.enter(right);
		out.joinWith(left,left,block,true);
		out.reset();
		block.reset();
		database.register(block);
		if(!right.isNumeric())
			out.attachBlock(block,true);
		database.bindExpr(left,middle);
	}

    void dispatch() throws Exception {
        // Second phase of the command, using what run collected. Codes 0 and 10 to 16 have their
        // own handlers; the rest write text lines.
        switch(commandCode){
            case CODE_REFS:
                noop();
                return;
            case CODE_EXPORT:
                new Exporter(this).exportLinked();
                return;
            case CODE_SAVE_TEXT:
                saveText();
                return;
            case CODE_SAVE_BINARY:
                saveBinary();
                return;
            case CODE_BLOCKS:
                writeBlocks();
                return;
            case CODE_CROSS:
                crossAll();
                return;
            case CODE_TRIPLES:
                joinTriples();
                return;
            case CODE_PAIRS:
                writePairs();
                return;
            default:
                // With an output file, a name without a dot and a code of 5 or more is made a
                // directory and the printer is dropped; otherwise the parent directories are
                // created and the file is opened with a 64 KiB buffer. For example out with code 8
                // is a directory, while out.txt, or out with code 3, is a file. Without an output
                // file the report printer from runCommand stays in use.
                if(outputFile!=null){
                    String name=outputFile.getName();
                    if(name.indexOf(46)<0 && commandCode>=5){
                        toFile=true;
                        outputFile.mkdirs();
                        writer=null;
                        printer=null;
                    } else {
                        toFile=false;
                        FileWriter fileW;
                        String parent=outputFile.getParent();
                        if(parent!=null)
                            new File(parent).mkdirs();
                        fileW=new FileWriter(outputFile);
                        writer=new PrintWriter(new BufferedWriter(fileW,65536));
                        printer=new WPrinter(writer);
                    }
                }
                buffer=new StringBuffer();
                lineNo=1;
                switch(commandCode){
                    case CODE_ROWS:
                        writeRows(false);
                        return;
                    case CODE_ROW_LINES:
                        writeRows(true);
                        return;
                    case CODE_FIRST:
                        writeFirst();
                        return;
                    case CODE_CELL_ROWS:
                        flushRows();
                        return;
                    case CODE_HEAD_ROWS:
                        new OutTable(this).printHeadRows();
                        return;
                    case CODE_HEAD:
                        new OutTable(this).printHead();
                        return;
                    case CODE_TABLE_ROWS:
                        new OutTable(this).printRows();
                        return;
                    case CODE_DATA_TABLE:
                        writeDataTable();
                        return;
                    case CODE_DATA_ROWS:
                        writeDataTableFile();
                        return;
                }
        }
    }

	/**
	 * Executes the command and reports failures on its clause.
	 * 
	 * @return always false
	 * @throws ZException
	 */
	boolean runCommand() throws ZException {
		// Database, tree and printer are taken from the session on every call, so dispatch always
		// works on the current session state.
		database=session.db;
		out=database.getTree();
		printer=session.getReportPrinter();
		ZException exception=null;
		try {
			dispatch();
		}
		catch(ZException e){
			node.markFailedLine();
			exception=e;
		}
		catch(Exception e){
			e.printStackTrace();
			session.clearDataLine();
			node.markFailedLine();
			new Failure(e,node.context,node.start);
			exception=new ZException(e.toString());
		}
		// Puts back the path resolved by run and flushes and closes the output before rethrowing,
		// so a file opened by dispatch is closed even on failure.
		outputFile=resolvedFile;
		if(printer!=null)
			printer.flush();
		if(writer!=null)
			writer.close();
		if(exception!=null)
			throw exception;
		session.clearDataLine();
		return false;
	}

	/**
	 * Code 0 does all its work in collectRefs during run; nothing is left to do here.
	 */
	void noop() throws IOException {
	}

	void writeTree(Expression tree,int targetGroup) throws IOException {
		// Walks the tree depth first. Each entry whose text starts with ScriptValue.prefix is
		// bound to a session member's value, converted by copyTokens when targetGroup is above 0
		// (4 selecting one form and 3 the other). Each top-level entry of that value is linked in
		// the database to each of its children, and the current tree value is bound to the value.
		Long1 pool=Pool.acquire();
		NameSpec root=tree.first('-');
		while(root!=null && !session.comm.isOff()){
			tree.consume();
			String text=root.toString();
			if(text.startsWith(ScriptValue.prefix)){
				Expression child=new Expression();
				try {
					node.context.ss.members.bind(text,child);
					if(targetGroup>0){
						Expression converted=new Expression();
						Command.copyTokens(child,targetGroup==4,converted,true);
						child=converted;
					}
					NameSpec first=child.first('-');
					while(first!=null){
						child.consume();
						child.enter('8');
						NameSpec second=child.first('-');
						while(second!=null){
							database.addLink(first,second);
							second=child.next('-');
						}
						child.popState();
						child.popState();
						first=child.next('-');
					}
					NameSpec key=tree.volatileValue();
					database.bindExpr(key,child);
				}
				catch(Exception e){
					node.markFailed(e.toString());
				}
			}
			if(tree.hasGroup('8')){
				tree.enter('8');
				writeTree(tree,targetGroup);
				tree.popState();
			}
			tree.popState();
			Pool.update(pool,tree);
			root=tree.next('-');
		}
	}

	void writeBlocks() throws IOException {
		int groupKind=0;
		Clause last=null;
		// When there are at least two arguments and the last is a type 5 word matching message 14
		// or 13, that word picks group kind 4 or 3 and is not written itself. Otherwise last stays
		// null and the loop runs until getNext returns null.
		if(nodes.size()>1){
			last=(Clause)nodes.getLast();
			if(last.type==5){
				if(last.text.equalsIgnoreCase(messages[14]))
					groupKind=4;
				else if(last.text.equalsIgnoreCase(messages[13]))
					groupKind=3;
				else
					last=null;
			} else
				last=null;
		}
		for(Clause item=(Clause)nodes.getFirst();item!=last;item=(Clause)nodes.getNext()){
			if(item.resolve(null))
				writeTree(item.expr,groupKind);
		}
	}

	// flips the first char of a one-char text
	private static char[] charsOf(String text){
		char[] chars=text.toCharArray();
		if(chars.length==0)
			return chars;
		int length;
		do {
			length=chars.length;
			// Texts of two or more characters are returned unchanged; since an empty text returned
			// earlier, the loop body runs once.
			if(length>=2)
				return chars;
		} while(length==0);
		chars[0]^=4;
		return chars;
	}

	// xors every char with a key cycling over five values
	private static String decodeChars(char[] chars){
		int length=chars.length;
		if(length==0)
			return "";
		int index=0;
		do {
			int key;
			switch(index%5){
			case 0:
				key=63;
				break;
			case 1:
				key=44;
				break;
			case 2:
				key=34;
				break;
			case 3:
				key=48;
				break;
			default:
				key=4;
				break;
			}
			// Applying the same key again restores the original char; index 7, for example, takes
			// the key of case 2.
			chars[index]=(char)(chars[index]^key);
			index++;
		} while(index<length);
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}
}
