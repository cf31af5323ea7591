package sav.parse;

import java.io.File;

import sav.outfit.DataList;

/**
 * One statement of a script: its place in the script text, its analysed
 * clause tree and the errors and failures found in it.
 */
public class Statement {
	Session ss;
	Statement root;
	DataList errList=new DataList();
	DataList failList=new DataList();
	String text;
	int pSource;
	boolean modify;
	int start;
	int end;
	Clause clause;

	Statement(Session ss,Script script,int start,int end) {
		this.ss=ss;
		text=script.text;
		while(start<end && Character.isWhitespace(text.charAt(start)))
			start++;
		this.start=start;
		this.end=end;
		pSource=start;
	}

	/** Parses the statement text into its clause tree and analyses it. */
	void analyse() {
		clause=new Clause(this).parse();
		if(clause!=null)
			clause.evaluate(null,0);
	}

	/** Executes the analysed tree; a command's ZException passes through. */
	void execute() {
		if(clause!=null && clause.type!=-10)
			clause.run();
	}

	File getFData() {
		return null;
	}

	int getPData() {
		return 0;
	}

	int expressBegin() {
		return getPData()+start;
	}

	public int begin() {
		return start;
	}

	public int getLineNumber() {
		int line=1;
		for(int i=0;i<start;i++)
			if(text.charAt(i)=='\n')
				line++;
		return line;
	}

	public Warning[] warnings() {
		Warning[] warns=new Warning[errList.size()+failList.size()];
		int i=0;
		for(Object w=errList.getFirst();w!=null;w=errList.getNext())
			warns[i++]=(Warning)w;
		for(Object w=failList.getFirst();w!=null;w=failList.getNext())
			warns[i++]=(Warning)w;
		return warns;
	}

	public String toString() {
		return text.substring(start,end);
	}
}
