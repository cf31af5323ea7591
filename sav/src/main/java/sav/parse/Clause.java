package sav.parse;

import java.io.IOException;
import java.util.Vector;

import sav.outfit.DataList;

/**
 * A node of an analysed statement. The parser builds the tree from the
 * statement text, evaluate() analyses it (errors) and resolve() executes it
 * into expr (failures).
 *
 * type: -10 erroneous, -2 and the other negative type codes of
 * Session.hTypes a type clause, 0 an argument not yet analysed, 1 wildcard,
 * 2 number or number slot, 3 double-quoted, 4 single-quoted,
 * 5 word, 6 group, 7 path, 9 variable, 10 assignment, 11 command,
 * 13 function, 15 sequence of terms, 16 type word with its argument.
 */
class Clause {
	Statement context;
	int type;
	DataList items=new DataList();
	String text;
	NameSpec name;
	Expression expr;
	int flags;
	int start;
	int end;
	String source;
	NameSpec label;
	String message;
	boolean marked;
	boolean exact;

	int parsed;		// type given by the parser, taken again by evaluate
	int op;			// separator after a path element: ':' '/' or 0
	CommandRunner runner;
	private int pos;	// parser position

	Clause(Statement context,int type,int start) {
		this.context=context;
		this.type=type;
		parsed=type;
		this.start=start;
		end=start;
		source=context.text;
	}

	Clause(Statement context) {
		this(context,0,context.start);
	}

	// ---------------------------------------------------------------- parser

	/** Parses the statement text; returns the root clause of the statement. */
	Clause parse() {
		pos=context.start;
		int limit=context.end;
		skip();
		if(pos<limit && source.charAt(pos)=='=' ){
			pos++;
			skip();
		}
		if(pos>=limit)
			return null;
		Clause left=parseExpression(true);
		skip();
		if(left.type!=-10 && pos<limit && source.charAt(pos)=='='){
			Clause node=new Clause(context,10,left.start);
			pos++;
			node.items.add(left);
			skip();
			Clause right=parseExpression(false);
			node.items.add(right);
			node.end=right.end;
			left=node;
			skip();
		}
		if(left.type!=-10 && pos<limit)
			syntaxError(pos);
		return left;
	}

	/** Skips white space and comments written in '<' '>'. */
	private void skip() {
		while(pos<context.end){
			char c=source.charAt(pos);
			if(c=='<'){
				int close=source.indexOf('>',pos+1);
				if(close<0 || close>=context.end)
					return;
				pos=close+1;
			} else if(Character.isWhitespace(c))
				pos++;
			else
				return;
		}
	}

	private boolean isDelimiter(char c) {
		return Character.isWhitespace(c) || ":/()=,;<>\"'#*$~^".indexOf(c)>=0;
	}

	private Clause syntaxError(int at) {
		Clause bad=new Clause(context,-10,at);
		bad.markInvalid(null);
		pos=context.end;
		return bad;
	}

	/** A path, followed by a group of properties when one comes next. */
	private Clause parseExpression(boolean top) {
		Clause path=parsePath(top);
		if(path.type==-10)
			return path;
		skip();
		if(pos<context.end && source.charAt(pos)=='('){
			Clause last=path.type==7?(Clause)path.items.getLast():path;
			if(last.op==0 && attachable(last)){
				Clause group=parseGroup();
				if(group.type==-10)
					return group;
				last.items.add(group);
				path.end=group.end;
			}
		}
		return path;
	}

	/** A group of properties goes with a name, a number slot or a variable. */
	private static boolean attachable(Clause element) {
		return element.items.isEmpty() && element.type!=6 && element.type!=11 && element.type!=13
				&& element.type!=16;
	}

	/** Elements separated by ':' or '/', each with its group of properties. */
	private Clause parsePath(boolean top) {
		Clause path=new Clause(context,7,pos);
		boolean more=true;
		while(more){
			skip();
			Clause element=parseElement(top && path.items.isEmpty());
			if(element==null){
				if(path.items.isEmpty())
					return syntaxError(pos);
				break;
			}
			if(element.type==-10)
				return element;
			path.items.add(element);
			path.end=element.end;
			if(pos<context.end && source.charAt(pos)=='(' && attachable(element)){
				Clause group=parseGroup();
				if(group.type==-10)
					return group;
				element.items.add(group);
				path.end=group.end;
			}
			more=false;
			if(pos<context.end){
				char c=source.charAt(pos);
				if(c==':' || c=='/'){
					element.op=c;
					pos++;
					path.end=pos;
					more=true;
				}
			}
		}
		if(path.items.hasOne() && ((Clause)path.items.getFirst()).op==0)
			return (Clause)path.items.getFirst();
		return path;
	}

	/** One element: a group, a $-form or a run of terms (several make a sequence). */
	private Clause parseElement(boolean top) {
		if(pos>=context.end)
			return null;
		char c=source.charAt(pos);
		if(c=='(')
			return parseGroup();
		if(c=='$')
			return parseDollar(top);
		Clause sequence=new Clause(context,15,pos);
		while(pos<context.end){
			Clause term=parseTerm();
			if(term==null)
				break;
			if(term.type==-10)
				return term;
			sequence.items.add(term);
			sequence.end=term.end;
			int mark=pos;
			skip();
			if(pos<context.end && (source.charAt(pos)=='(' || isDelimiter(source.charAt(pos))
					&& "#*\"'".indexOf(source.charAt(pos))<0)){
				pos=mark;
				break;
			}
		}
		if(sequence.items.isEmpty())
			return null;
		if(sequence.items.hasOne())
			return (Clause)sequence.items.getFirst();
		return sequence;
	}

	private Clause parseTerm() {
		int begin=pos;
		char c=source.charAt(pos);
		if(c=='"' || c=='\''){
			int stop=source.indexOf(c,pos+1);
			if(stop<0 || stop>=context.end)
				return syntaxError(begin);
			pos=stop+1;
			Clause term=new Clause(context,c=='\''?4:3,begin);
			term.end=pos;
			term.text=source.substring(begin+1,stop);
			term.name=c=='\''?spec(source.substring(begin,pos)):Session.nameSpec(term.text);
			return term;
		}
		if(c=='#' || c=='*'){
			pos++;
			Clause term=new Clause(context,c=='#'?2:1,begin);
			term.end=pos;
			return term;
		}
		while(pos<context.end && !isDelimiter(source.charAt(pos)))
			pos++;
		if(pos==begin){
			if(":/)=,".indexOf(c)>=0)
				return null;
			return syntaxError(begin);
		}
		String word=source.substring(begin,pos);
		boolean digits=true;
		for(int i=0;i<word.length();i++)
			if(!Character.isDigit(word.charAt(i)))
				digits=false;
		Clause term=new Clause(context,digits?2:5,begin);
		term.end=pos;
		term.text=word;
		term.name=Session.nameSpec(word);
		return term;
	}

	/** The name of a text, null where the text cannot be a name (too long). */
	private static NameSpec spec(String text) {
		try {
			return new NameSpec(text);
		}
		catch(RuntimeException e){
			return null;
		}
	}

	/** '(' expressions separated by ',' ')' */
	private Clause parseGroup() {
		Clause group=new Clause(context,6,pos);
		pos++;
		skip();
		if(pos<context.end && source.charAt(pos)==')'){
			pos++;
			group.end=pos;
			return group;
		}
		while(true){
			skip();
			Clause item;
			if(pos<context.end && (source.charAt(pos)==',' || source.charAt(pos)==')')){
				// an empty slot: a word without text
				item=new Clause(context,5,pos);
				item.text="";
			} else
				item=parseExpression(false);
			if(item.type==-10)
				return item;
			group.items.add(item);
			// '^' after a property value: the objects holding it, as the group's test of each object finds them
			if(pos<context.end && source.charAt(pos)=='^' && item.type==7 && ((Clause)item.items.getLast()).op==0)
				pos++;
			skip();
			if(pos>=context.end)
				return syntaxError(group.start);
			char c=source.charAt(pos++);
			if(c==')')
				break;
			if(c!=',')
				return syntaxError(pos-1);
		}
		group.end=pos;
		return group;
	}

	/**
	 * $word: a command or a function where the keyword tables know the word
	 * and a call follows, a type word where Session.hTypes knows it and a term
	 * follows, a name where a path goes on from it, otherwise a variable.
	 */
	private Clause parseDollar(boolean top) {
		int begin=pos;
		pos++;
		while(pos<context.end && !isDelimiter(source.charAt(pos)))
			pos++;
		String word=source.substring(begin+1,pos);
		int mark=pos;
		skip();
		if(pos<context.end && source.charAt(pos)=='('){
			Clause call;
			if(top && CommandRunner.CODE_BY_KEYWORD.get(word)!=null)
				call=new Clause(context,11,begin);
			else if(Command.keywordCodes.get(word)!=null)
				call=new Clause(context,13,begin);
			else
				return syntaxError(begin);
			call.text=word;
			Clause args=parseGroup();
			if(args.type==-10)
				return args;
			if(call.type==13)
				call.items.add(args);
			else {
				// an expression argument waits as type 0 for the command's analysis
				for(Object o=args.items.getFirst();o!=null;o=args.items.getNext()){
					Clause arg=(Clause)o;
					// the label a table column is named by: the argument as written
					if(arg.type!=2){
						arg.label=arg.name!=null?arg.name:spec(source.substring(arg.start,arg.end));
						if(arg.label==null)
							return syntaxError(arg.start);
					}
					if(arg.type<2 || arg.type>6){
						arg.parsed=arg.type;
						arg.type=0;
					}
					call.items.add(arg);
				}
			}
			// a table written in '<' '>' after a command is read by the command
			call.end=pos;
			return call;
		}
		if(Session.hTypes.get(word)!=null && pos<context.end
				&& (!isDelimiter(source.charAt(pos)) || "\"'".indexOf(source.charAt(pos))>=0)){
			Clause typed=new Clause(context,16,begin);
			typed.text=word;
			Clause term=parseTerm();
			if(term==null || term.type==-10)
				return term==null?syntaxError(pos):term;
			typed.items.add(term);
			typed.end=term.end;
			return typed;
		}
		pos=mark;
		if(pos<context.end && (source.charAt(pos)==':' || source.charAt(pos)=='/')){
			// a $name that a path goes on from is a name of the base
			Clause term=new Clause(context,5,begin);
			term.end=pos;
			term.text=source.substring(begin,pos);
			term.name=new NameSpec(term.text);
			return term;
		}
		Clause variable=new Clause(context,9,begin);
		variable.end=pos;
		variable.text=word;
		variable.name=new NameSpec(source.substring(begin,pos));
		return variable;
	}

	// -------------------------------------------------------------- analysis

	/**
	 * Analyses the clause with the usage flags of its consumer; an error
	 * makes it type -10.
	 */
	Clause evaluate(Clause parent,int flags) {
		if(type==-10)
			return this;
		this.flags=flags;
		type=parsed;
		switch(type){
		case 7:
			for(Clause e=(Clause)items.getFirst();e!=null;e=(Clause)items.getNext()){
				if(e.evaluate(this,flags).type==-10){
					type=-10;
					return this;
				}
			}
			break;
		case 10: {
			Clause left=(Clause)items.getFirst();
			Clause right=(Clause)items.getLast();
			if(left.type!=9)
				left.markInvalid(null);
			if(right.evaluate(this,flags).type==-10 || left.type==-10)
				type=-10;
			break;
		}
		case 11:
			runner=new CommandRunner(this);
			try {
				runner.run();
			}
			catch(IOException e){
				new Error(e,context,start);
				type=-10;
			}
			break;
		case 16: {
			Clause term=(Clause)items.getFirst();
			term.evaluate(this,flags);
			text=term.text;
			if(term.type==-10)
				type=-10;
			else
				type=((Integer)Session.hTypes.get(parsedWord())).intValue();
			break;
		}
		default:
			for(Clause e=(Clause)items.getFirst();e!=null;e=(Clause)items.getNext())
				if(e.evaluate(this,flags|2).type==-10)
					type=-10;
		}
		return this;
	}

	private String parsedWord() {
		int stop=start+1;
		while(stop<source.length() && !isDelimiter(source.charAt(stop)))
			stop++;
		return source.substring(start+1,stop);
	}

	/** A group of one element takes the identity of that element. */
	Clause unwrap(Clause only) {
		type=only.type;
		parsed=only.parsed;
		text=only.text;
		name=only.name;
		items=only.items;
		start=only.start;
		end=only.end;
		return this;
	}

	/** A double-quoted reference names a row: its text becomes its label. */
	Clause asRow() {
		label=new NameSpec(text);
		return this;
	}

	/** A single-quoted reference names a column: its quoted name becomes its label. */
	Clause asColumn() {
		label=name;
		return this;
	}

	Clause markInvalid(String message) {
		type=-10;
		this.message=message;
		expr=null;
		new Error(context,start,message);
		return this;
	}

	/** The place of a text written after the clause (the statement text itself stays). */
	int addText(String text) {
		return end;
	}

	Clause addError(String message,int position) {
		this.message=message;
		new Error(context,position,message);
		return this;
	}

	// ------------------------------------------------------------- execution

	boolean hasExpr() {
		return expr!=null && expr.hasStarted();
	}

	Clause markFailed(String message) {
		this.message=message;
		new Failure(context,start,message);
		return this;
	}

	/** The statement of the clause failed at its line: the result is dropped. */
	Clause markFailedLine() {
		expr=null;
		context.ss.setScriptLine(context.getLineNumber());
		return this;
	}

	/** Runs the clause as a statement. */
	void run() {
		try {
			switch(type){
			case 10: {
				Clause left=(Clause)items.getFirst();
				Clause right=(Clause)items.getLast();
				boolean found=right.resolve(null);
				Expression var=context.ss.association("$"+left.text);
				if(var==null){
					new Variable(context.ss,"$"+left.text);
					var=context.ss.association("$"+left.text);
				}
				var.clear();
				if(found)
					var.appendAll(right.expr);
				else
					right.markFailed(null);
				right.expr=null;
				return;
			}
			case 11:
				if(runner.commandCode>=14)
					for(Clause c=(Clause)runner.nodes.getFirst();c!=null;c=(Clause)runner.nodes.getNext())
						c.resolve(null);
				runner.runCommand();
				return;
			case 7:
				if(!isQuery()){
					write(new NameSpec[0],elements(this),0,false);
					return;
				}
				break;
			case 5: case 2: case 3: case 4: case 15:
				write(new NameSpec[0],elements(this),0,false);
				return;
			}
			if(!resolve(null))
				markFailed(null);
			expr=null;
		}
		catch(ZException e){
			throw e;
		}
		catch(Exception e){
			markFailedLine();
			new Failure(e,context,start);
		}
	}

	/** A path is a query when it selects values ('/', a trailing ':', a group or a call). */
	private boolean isQuery() {
		Clause[] e=elements(this);
		for(int i=0;i<e.length;i++)
			if(e[i].op=='/' || e[i].type==6 || e[i].type==13 || e[i].type==1)
				return true;
		return e[e.length-1].op==':';
	}

	private static Clause[] elements(Clause path) {
		if(path.type!=7)
			return new Clause[]{path};
		Clause[] e=new Clause[path.items.size()];
		Object[] all=path.items.toArray();
		for(int i=0;i<e.length;i++)
			e[i]=(Clause)all[i];
		return e;
	}

	/**
	 * Executes the clause: its names, or those of the values kept under the
	 * names of with. Returns true when the result is not empty.
	 */
	boolean resolve(Expression with) {
		try {
			expr=compute(with);
			Clause group=(Clause)items.getFirst();
			if(expr!=null && group!=null && group.type==6 && type!=6 && type!=13 && type!=7)
				expr=filter(expr,group);
		}
		catch(ZException e){
			throw e;
		}
		catch(Exception e){
			expr=null;
			markFailed(e.toString());
		}
		return hasExpr();
	}

	private Expression compute(Expression with) throws Exception {
		if(type==-10)
			return null;
		Expression result=new Expression();
		switch(type){
		case 13: {
			Command command=new Command(this);
			if(!command.execute())
				return null;
			result=expr;
			break;
		}
		case 9: {
			Expression var=context.ss.association("$"+text);
			if(var!=null)
				result.appendAll(var);
			break;
		}
		case 6:
			for(Clause c=(Clause)items.getFirst();c!=null;c=(Clause)items.getNext()){
				if(c.resolve(null))
					result.appendAll(c.expr);
				c.expr=null;
			}
			break;
		case 7:
			return path(with);
		case 15:
			if(!hasPattern()){
				NameSpec joined=null;
				for(Clause c=(Clause)items.getFirst();c!=null;c=(Clause)items.getNext())
					joined=joined==null?c.name:new NameSpec(joined,33,c.name);
				result.appendName(joined);
				break;
			}
		case 1:
			return new SearchExpression(with,patternList()).resolve(context.ss.db);
		case 2:
			if(text==null)
				return new SearchExpression(with,patternList()).resolve(context.ss.db);
			result.appendName(name);
			break;
		default:
			if(name==null && text!=null)
				name=new NameSpec(text);
			if(name!=null)
				result.appendName(name);
		}
		if(with!=null)
			result=select(with,result);
		return result;
	}

	/** A sequence holding a wildcard or a number slot is a search pattern. */
	private boolean hasPattern() {
		for(Clause c=(Clause)items.getFirst();c!=null;c=(Clause)items.getNext())
			if(c.type==1 || c.type==2 && c.text==null)
				return true;
		return false;
	}

	private DataList patternList() {
		if(type==15)
			return items;
		DataList list=new DataList();
		list.add(this);
		return list;
	}

	/**
	 * Evaluates a path left to right over chains of names: ':' lengthens the
	 * chains, '/' (or a group) goes down to the values kept under them. The
	 * name of a chain is its part from the last value taken on.
	 */
	private Expression path(Expression with) throws Exception {
		Clause[] e=elements(this);
		Vector chains=new Vector();
		for(int i=0;i<e.length;i++){
			Vector next=new Vector();
			Expression names=null;
			if(e[i].type!=6){
				names=e[i].compute(i==0?with:null);
				if(names==null)
					return null;
			}
			if(i==0)
				for(NameSpec n=names.first(56);n!=null;n=names.next(56))
					next.add(new Trail(new NameSpec[]{n},0));
			for(int k=0;k<chains.size();k++){
				Trail chain=(Trail)chains.get(k);
				if(e[i-1].op=='/' || e[i].type==6){
					Expression values=valuesAt(chain.names);
					for(NameSpec v=values.first(56);v!=null;v=values.next(56)){
						Trail longer=chain.add(v,true);
						if(e[i].type==6?satisfies(longer.names,e[i]):names.contains(v))
							next.add(longer);
					}
				} else
					for(NameSpec m=names.first(56);m!=null;m=names.next(56))
						next.add(chain.add(m,false));
			}
			Clause group=(Clause)e[i].items.getFirst();
			if(group!=null && group.type==6 && e[i].type!=6 && e[i].type!=13)
				for(int k=next.size()-1;k>=0;k--)
					if(!satisfies(((Trail)next.get(k)).names,group))
						next.remove(k);
			chains=next;
		}
		Expression result=new Expression();
		int last=e[e.length-1].op;
		for(int k=0;k<chains.size();k++){
			Trail chain=(Trail)chains.get(k);
			if(last=='/'){
				result.appendAll(valuesAt(chain.names));
			} else if(last==':'){
				NameSpec n=chain.name();
				Expression tree=tree();
				enter(tree,chain.names);
				result.appendName(n);
				result.enter(n).enter(56);
				result.appendAll(tree);
				result.reset();
				tree.reset();
			} else
				result.appendName(chain.name());
		}
		return result;
	}

	/** Names from the database root down to a value, and where the value's name begins. */
	private static class Trail {
		NameSpec[] names;
		int first;

		Trail(NameSpec[] names,int first) {
			this.names=names;
			this.first=first;
		}

		Trail add(NameSpec n,boolean value) {
			NameSpec[] longer=new NameSpec[names.length+1];
			System.arraycopy(names,0,longer,0,names.length);
			longer[names.length]=n;
			return new Trail(longer,value?names.length:first);
		}

		NameSpec name() {
			return join(names,first);
		}
	}

	static NameSpec join(NameSpec[] names,int first) {
		NameSpec n=names[first];
		for(int i=first+1;i<names.length;i++)
			n=new NameSpec(n,56,names[i]);
		return n;
	}

	// ----------------------------------------------------- database helpers

	private Expression tree() throws IOException {
		Expression tree=context.ss.db.getTree();
		tree.reset();
		return tree;
	}

	private static void enter(Expression tree,NameSpec[] chain) throws IOException {
		for(int i=0;i<chain.length;i++)
			tree.enter(chain[i]).enter(56);
	}

	/** The values kept under a chain of names. */
	private Expression valuesAt(NameSpec[] chain) throws IOException {
		Expression result=new Expression();
		Expression tree=tree();
		enter(tree,chain);
		result.addFrom(tree,45);
		tree.reset();
		return result;
	}

	/** The values under the names of with that are also in names. */
	private Expression select(Expression with,Expression names) throws IOException {
		Expression all=new Expression();
		for(NameSpec n=with.first(56);n!=null;n=with.next(56))
			all.appendAll(valuesAt(new NameSpec[]{n}));
		Expression result=new Expression();
		for(NameSpec n=names.first(56);n!=null;n=names.next(56))
			if(all.contains(n))
				result.appendName(n);
		return result;
	}

	/** Keeps the names that have every property of the group. */
	private Expression filter(Expression set,Clause group) throws Exception {
		Expression result=new Expression();
		for(NameSpec n=set.first(56);n!=null;n=set.next(56))
			if(satisfies(new NameSpec[]{n},group))
				result.appendName(n);
		return result;
	}

	/**
	 * Whether the object named by the chain has every property of the group;
	 * properties are kept in section '9' of the object's full name.
	 */
	private boolean satisfies(NameSpec[] chain,Clause group) throws Exception {
		for(Clause c=(Clause)group.items.getFirst();c!=null;c=(Clause)group.items.getNext()){
			Expression tree=tree();
			tree.enter(join(chain,0)).enter(57);
			boolean found=holds(tree,elements(c),0);
			tree.reset();
			if(!found)
				return false;
		}
		return true;
	}

	/** Whether the level of the tree keeps the rest of a property path. */
	private boolean holds(Expression tree,Clause[] steps,int index) throws Exception {
		if(!steps[index].resolve(null))
			return false;
		Expression names=steps[index].expr;
		steps[index].expr=null;
		for(NameSpec n=names.first(56);n!=null;n=names.next(56)){
			if(!tree.contains(n,45))
				continue;
			if(index+1==steps.length)
				return true;
			tree.enter(n).enter(56);
			boolean found=holds(tree,steps,index+1);
			tree.popState().popState();
			if(found)
				return true;
		}
		return false;
	}

	/**
	 * Writes a data path from the element at index on, below the chain; the
	 * group of an element writes properties of the object it names.
	 */
	private void write(NameSpec[] chain,Clause[] path,int index,boolean property) throws Exception {
		Clause element=path[index];
		Expression names;
		if(element.type==2 && element.text==null)
			names=nextNumber(chain,property);
		else
			names=element.compute(null);
		if(names==null || !names.hasStarted()){
			element.markFailed(null);
			return;
		}
		Expression tree=context.ss.db.getTree();
		for(NameSpec n=names.first(56);n!=null;n=names.next(56)){
			tree.reset();
			open(tree,chain,property);
			tree.appendName(n);
			tree.reset();
			NameSpec[] longer=new NameSpec[chain.length+1];
			System.arraycopy(chain,0,longer,0,chain.length);
			longer[chain.length]=n;
			Clause group=(Clause)element.items.getFirst();
			if(group!=null && group.type==6 && element.type!=6)
				for(Clause p=(Clause)group.items.getFirst();p!=null;p=(Clause)group.items.getNext())
					write(new NameSpec[]{join(longer,0)},elements(p),0,true);
			if(index+1<path.length)
				write(longer,path,index+1,property);
		}
	}

	/** Goes to the level of a chain: below its names, or into the object's properties. */
	private static void open(Expression tree,NameSpec[] chain,boolean property) throws IOException {
		if(!property){
			enter(tree,chain);
			return;
		}
		tree.enter(chain[0]).enter(57);
		for(int i=1;i<chain.length;i++)
			tree.enter(chain[i]).enter(56);
	}

	/** The number after the highest number kept at the level of the chain. */
	private Expression nextNumber(NameSpec[] chain,boolean property) throws IOException {
		Expression tree=tree();
		open(tree,chain,property);
		int high=0;
		for(NameSpec n=tree.first(45);n!=null;n=tree.next(45))
			if(n.isNumeric()){
				try {
					high=Math.max(high,Integer.parseInt(n.toString()));
				}
				catch(NumberFormatException e){
				}
			}
		tree.reset();
		Expression result=new Expression();
		result.appendName(Session.nameSpec(String.valueOf(high+1)));
		return result;
	}
}
