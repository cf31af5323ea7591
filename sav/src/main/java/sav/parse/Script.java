package sav.parse;

import java.io.IOException;
import java.util.Vector;

/**
 * A script text split into statements; it is analysed once and can then be
 * executed many times.
 */
public class Script {
	String text;
	Statement[] stats;
	Session ss;

	public Script(String text) {
		this.text=text;
	}

	/**
	 * Splits the text into statements at the top level ';' and analyses each
	 * one; errors go to the statements and the session.
	 */
	public void analyse(Session ss) {
		if(stats!=null && this.ss==ss)
			return;
		this.ss=ss;
		Vector list=new Vector();
		int depth=0;
		int begin=0;
		char quote=0;
		for(int i=0;i<=text.length();i++){
			char c=i<text.length()?text.charAt(i):';';
			if(quote!=0){
				if(c==quote)
					quote=0;
			} else if(c=='"' || c=='\'')
				quote=c;
			else if(c=='<')
				quote='>';
			else if(c=='(')
				depth++;
			else if(c==')' && depth>0)
				depth--;
			if(c==';' && quote==0 && depth==0 || i==text.length()){
				int end=Math.min(i,text.length());
				if(text.substring(begin,end).trim().length()>0)
					list.add(new Statement(ss,this,begin,end));
				begin=i+1;
			}
		}
		stats=new Statement[list.size()];
		list.copyInto(stats);
		for(int i=0;i<stats.length;i++)
			stats[i].analyse();
	}

	/**
	 * Runs the statements in turn, the session's current statement (and its
	 * line and process status) set to each; a statement that throws stays
	 * current, a complete run leaves none. A script with errors does not run.
	 * Each statement reads its bases as other sessions left them, and its
	 * changes are written when it ends.
	 */
	public void execute(Session ss) {
		analyse(ss);
		if(hasErrors())
			return;
		for(int i=0;i<stats.length;i++)
			stats[i].failList=new sav.outfit.DataList();
		for(int i=0;i<stats.length;i++){
			ss.curStm=stats[i];
			if(!ss.hideScriptStatus())
				ss.setScriptLine(stats[i].getLineNumber());
			ss.setProcess(stats[i].toString());
			// a statement holds its base: shared to read, alone to write; it reads the base again
			// where another session has changed it, and writes its own changes when it ends. A
			// script run inside a statement goes on under that hold
			BlockStore store=ss.db.buffer.store;
			boolean outer=store.path!=null && !store.isHeld();
			try {
				try {
					if(outer){
						store.lock(ss.db.writable);
						if(!store.isCurrent()){
							ss.sources.loadAll();
							ss.sources.saveAll();
						}
					}
					stats[i].execute();
				}
				finally {
					if(outer)
						try {
							ss.db.commit();
						}
						finally {
							store.unlock();
						}
				}
			}
			catch(ZException e){
				return;
			}
			catch(IOException e){
				new Failure(e,stats[i],stats[i].start);
			}
		}
		ss.clearProcess();
		ss.curStm=null;
	}

	public boolean hasErrors() {
		for(int i=0;stats!=null && i<stats.length;i++)
			if(!stats[i].errList.isEmpty())
				return true;
		return false;
	}

	public boolean hasFailures() {
		for(int i=0;stats!=null && i<stats.length;i++)
			if(!stats[i].failList.isEmpty())
				return true;
		return false;
	}

	public boolean hasStatements() {
		return stats!=null && stats.length>0;
	}

	public Statement[] statements() {
		return stats;
	}
}
