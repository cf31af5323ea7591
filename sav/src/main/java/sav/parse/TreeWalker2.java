/*
 * Walks the child clauses of one root clause. applyPrefix evaluates them and flags errors on the
 * root. markNodes resolves them and, only if no check fails, passes every later child as a
 * template through processNode. processNode, processBlock and emit apply each name in the root
 * expression to a resolved object, either by writing fields or by invoking methods. For a type-12
 * template, emit, emitCombinations and invokeCall share currentName, innerList and collected, so
 * that a method is called with argument lists built from the parameter definitions. Failures in
 * emit and invokeCall are recorded on the root through markFailed.
 */
package sav.parse;

import java.io.IOException;
import java.util.Vector;

import sav.outfit.DataList;
import sav.outfit.Lexis;
import sav.outfit.Long1;

class TreeWalker2 implements Lexis
{
	Clause				root;
	int				flags;
	boolean				pending;
	Expression			options;
	ScriptValue			target;
	DataList			children;

	DataList			innerList;
	String				currentName;
	Vector				collected;

	TreeWalker2(Clause n2) { 
		this.root=n2; 
		children=n2.items; 
		flags=n2.flags;
		// The copy passed to each child's evaluate has 0x80 cleared and 0x40 set; the root's own
		// flags are left as they are.
		flags&= ~0x80;
		flags|=0x40;
	}

	//evaluate the child nodes, then prefix the first node's text with the reference tag
	void applyPrefix()
	{
		Clause 	n2; 
		String	hashRef;
		boolean skip = Session.skipCheck;

		boolean flagged = false;
		n2 = (Clause)children.getFirst();
		boolean enter = skip;		//with skipCheck set the first pass runs without the null test
		while (enter || n2!=null) {
			enter = false;
			n2.evaluate((Clause)null, flags);
			// A child left with type -10 and no message gets the message strings[2]; any such
			// child makes the root type -10 at the end.
			if (n2.type==-10) {
				if (n2.message==null)
					n2.markInvalid(strings[2]);
				flagged = true;
			}
			n2 = (Clause)children.getNext();
		}
		
		boolean prefixAdded = false;
		// Only the first child is checked for the prefix. A type-5 child always qualifies. A
		// type-6 child qualifies only when its first item is not type 1 and that item's text is a
		// proper start of the prefix; for example "ab" against "abc" qualifies, but "abc" does
		// not.
		n2 = (Clause)children.getFirst();
		hashRef = n2.text;
		if (n2.type == 5) {
			if (hashRef.startsWith(ScriptValue.prefix)) {
				// Text that already starts with the prefix gets a space inserted after it, so
				// "Pxyz" with prefix "P" becomes "P xyz"; other text gets the prefix and a space
				// put in front.
				hashRef = hashRef.substring(0, ScriptValue.prefix.length()) +
					" " +
					hashRef.substring(ScriptValue.prefix.length());
				if (skip)
					hashRef = ScriptValue.prefix + " " + hashRef;
			} else {
				hashRef = ScriptValue.prefix + " " + hashRef;
			}
			prefixAdded=true;
		}
		else if (n2.type == 6) {
			Clause key=(Clause)n2.items.getFirst();
			if (key.type != 1 && (! key.text.equals(ScriptValue.prefix))
						&&  ScriptValue.prefix.startsWith(key.text)) {
				if (hashRef.startsWith(ScriptValue.prefix)) {
					hashRef = hashRef.substring(0, ScriptValue.prefix.length()) +
						" " +
						hashRef.substring(ScriptValue.prefix.length());
					if (skip)
						hashRef = ScriptValue.prefix + " " + hashRef;
				} else {
					hashRef = ScriptValue.prefix + " " + hashRef;
				}
				prefixAdded=true;
			}
		}
		if (prefixAdded)
			n2.markInvalid(strings[0]+hashRef+strings[1]);

		if (flagged || prefixAdded)
			root.type=-10;
	}
	
	//mark and check the nodes; only when all checks pass is each node processed
	void markNodes(Expression d1) throws Exception
	{
		boolean checks			= true;
		Clause 	n3,n2; 

		// The first child is always resolved as an ordinary node, even when its type is 12.
		n2 = (Clause)children.getFirst();		//mark first node
		n2.marked=true;
		if (! n2.resolve((Expression)null))
			checks=false;
		n2 = (Clause)children.getNext();
		while (n2!=null) {
			if (n2.type!=12) {
				n2.marked=true;
				if (! n2.resolve((Expression)null)) {
					checks=false;
				}
				
			} else {
				// A type-12 child holds a root node and a body node. A root with no message gets a
				// new expression naming strings[3], which invokeCall later treats as a direct call
				// rather than a named method.
				n3 = (Clause)n2.items.getFirst();		//root node in definition
				n3.marked=true;
				if (n3.message==null) {
					n3.expr = new Expression();
					n3.expr.addName(strings[3]);
				}
				else if (! n3.resolve((Expression)null))	{
					checks=false;
				}
				n2 = (Clause)n2.items.getNext();		//body node
				for (n3=(Clause)n2.items.getFirst();
					n3!=null; n3=(Clause)n2.items.getNext()) {
					n3.marked=true;
					if (! n3.resolve((Expression)null)) {
						// A body entry that fails to resolve blocks processing only when it
						// carries a message.
						if (n3.message!=null)
							checks=false;
					}
				}
			}
			n2 = (Clause)children.getNext();
		}
		// Any failed check stops here, before any expression is moved or any object is written or
		// called.
		if (! checks)
			return;

		n2 = (Clause)children.getFirst();		//move the first node's expression to the root
		root.expr=n2.expr; n2.expr=null;
		n2 = (Clause)children.getNext();
		while (n2!=null) {
			processNode(n2);
			n2 = (Clause)children.getNext();
		}
	}
	
	//name: name of the object instance
	//template: the corresponding template node
	void emit(NameSpec name, Clause template)
		throws IOException
	{
		String 			s, t;
		NameSpec		name2;
		Expression 		d2,d3;
		Clause 			n2;

		s = name.toString();
		try {						//get selected object instance
			// If the name does not resolve, the failure is recorded on the root and nothing is
			// written or called for this name.
			target = root.context.ss.members.resolve(s);
		} catch (Exception e) {
			root.markFailed(e.toString());
			return;
		}

		if (template.type!=12) {				//no parameter block, apply each name directly
			// Without a parameter block, each term of the template expression is written as a
			// field of the target with options. A failed write is recorded, and the remaining
			// terms are still written.
			d2 = template.expr;
			name2 = d2.firstTerm();
			while (name2!=null) {
				t = name2.toString();
				try {
					target.writeField(t, options);
				}
				catch (Exception e)	{
					root.markFailed(target+strings[4]+e.toString());
				}
				name2 = d2.nextTerm();
			}
			return;
		}

		//repeat method call for list of parameters
		n2 = (Clause)template.items.getFirst();		//root node 
		d2 = n2.expr;							//argument names, process each argument
		n2 = (Clause)template.items.getNext();		//body node
		innerList = n2.items;					//sequence of parameter definitions
		innerList.init();

		for (name2=d2.firstTerm(); name2!=null; name2=d2.nextTerm()) {
			// Each method name is stored in currentName and gets a fresh collected vector; terms
			// from the first definition seed the first argument, and emitCombinations adds the
			// rest.
			currentName = name2.toString();
			collected = new Vector();
			n2 = (Clause)innerList.getFirst();
			if (n2!=null) {					//parameter arguments are present
				d3 = n2.expr;				//iterate among argument names
				for (name2=d3.firstTerm(); name2!=null; name2=d3.nextTerm()) {
					collected.addElement(name2.toString());
					emitCombinations();
					collected.removeAllElements();
				}
			} else	{						//single, parameterless call
				// With no parameter definitions, the method is invoked with no arguments.
				invokeCall();
			}
		}
	}

	void processBlock(Expression d2, Clause template) throws Exception
	{	NameSpec 		name2; Long1 d3;
		
		d3 = Pool.acquire();
		// Walks the terms of group 45 and recurses into nested group-56 blocks, so each name
		// outside such a block reaches emit; after each name, d3 and the expression are passed to
		// Pool.update.
		name2=d2.first(45);
		while (name2!=null) {
			d2.consume();
			if (d2.hasGroup(56)) {
				d2.enter(56);
				processBlock(d2, template);
				d2.popState();
			} else
				emit(name2,template);
			d2.popState();
			Pool.update(d3, d2);
			name2=d2.next(45);
		}
	}

	//template is the corresponding template node
	void processNode(Clause template) throws Exception
	{	
		Expression	d2;

		d2 = root.expr;
		// root.expr is swapped for a fresh options expression before the walk. The old expression
		// is walked, and options is the value passed to every writeField, call and invokeMethod.
		options = new Expression();
		root.expr=options;

		processBlock(d2, template);
	}

	void emitCombinations() throws IOException
	{	int			last;
		Clause 		n2;
		Expression	d2;	
		NameSpec	name2;

		// Each recursion level moves innerList's cursor to the next parameter definition and tries
		// each of its terms as the next argument. Each term is removed afterwards, so collected is
		// restored before the next term is tried; when no definition follows, the call is made
		// with what collected holds.
		if (! innerList.hasNext()) {
			invokeCall();
			return;
		}

		n2 = (Clause)innerList.getNext();
		d2 = n2.expr;
		name2 = d2.firstTerm();
		while (name2!=null) {
			collected.addElement(name2.toString());
			emitCombinations();
			last = collected.size()-1;
			collected.removeElementAt(last);
			name2 = d2.nextTerm();
		}

	}

	void invokeCall()
	{
		String[] 		args=new String[collected.size()];

		args = (String[])collected.toArray(args);
		try {
			// A method name equal to strings[3], the name markNodes gives a root with no message,
			// selects target.call instead of a named method.
			if (currentName.equals(strings[3])) {
				target.call(args,options);
			} else
				target.invokeMethod(currentName,args,options);
		} catch (Exception e) 	{
			root.markFailed(target+strings[4]+e.toString());
		}
	}

	//decode the message strings
	static {
		// Each character is XORed with a mask chosen by its position modulo 5, with positions 3
		// and 4 sharing the default mask. The result is interned, and flag is set once strings is
		// filled.
		String[] strings2={"","","","",""};

		for (int i=0;i<strings2.length;i++) {
			char[] chars=strings2[i].toCharArray();
			for (int k=0;k<chars.length;k++) {
				int mask;
				switch (k%5) {
					case 0:  mask=110; break;
					case 1:  mask=51; break;
					case 2:  mask=16; break;
					default: mask=63; break;
				}
				chars[k]^=mask;
			}
			strings2[i]=new String(chars).intern();
		}
		strings=strings2;
		flag=true;
	}

	/**
	 * Message pieces read by applyPrefix, markNodes, emit and invokeCall; only the static block
	 * assigns them.
	 */
	private static String[]		strings ;
	public static boolean 		flag;
}
