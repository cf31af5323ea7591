/*
 * Provides a dialog that lists values of one attribute in multiple-selection mode. fill shows the
 * dialog and starts a ClassFilling thread, whose runFill queries the base and adds the report
 * lines. The title is updated every 100 lines, and adding stops once the shared Commutator is
 * switched off. Each window sits in the schema's viVec, and number must equal its index there.
 * Activating an item disposes any current VRelation and builds a new one from the current
 * selections.
 */
package sav.base.n;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import sav.parse.Session;
import sav.parse.Statement;
import sav.parse.Warning;

class VInstance extends Dialog {
	VClass vc;	
	int number;	
	String content;
	String attribute;
	List list = new List(4);
	boolean isActive = false;
	VInstance(Frame parent, boolean modal) {
		super(parent, modal);
		vc = (VClass)parent;
		setLayout(new BorderLayout(0, 0));
		setFont(new Font("Dialog", Font.PLAIN, 11));
		setSize(114, 200);
		setVisible(false);
		list.setMultipleMode(true);
		add("Center", list);
		list.setBounds(0, 0, 114, 200);
		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);
		ActionListener1 al1 = new ActionListener1();
		list.addActionListener(al1);
		list.addKeyListener(vc.helpKeyListener);
	}
	/**
	 * Lowers the number of each later window before removing this one, so every number still
	 * matches its viVec index. Closing number 1 of 4 turns numbers 2 and 3 into 1 and 2.
	 */
	class SymWindow extends WindowAdapter	{
		public void windowClosing(WindowEvent event) {
			int size = vc.vs.viVec.size();
			for(int i=number+1;i<size;i++)
			{
				VInstance vi = (VInstance)vc.vs.viVec.elementAt(i);
				vi.number--;
			}
			VInstance vi = (VInstance)vc.vs.viVec.elementAt(number);
			// Drops the schema's contentInstance reference if this window was it.
			if(vc.vs.contentInstance == vi)
				vc.vs.contentInstance=null;
			vc.vs.viVec.removeElementAt(number);
			dispose();
		}
	}
	class ActionListener1 implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			try {
				if(vc.vs.vr!=null)
					vc.vs.vr.dispose();
				makeVRelation();
			} catch(Exception exc) {
				exc.printStackTrace();
		}
		}
	}
	void makeVRelation() throws Exception {
		VRelation vr = new VRelation(vc, vc.vs, this);
		vc.vs.addVRelation(vr);
		vr.fill();
	}

	/**
	 * Returns null when nothing is selected. Otherwise it deselects the chosen items and returns
	 * the attribute, a colon and the joined values, such as "Color:[red,blue]". Because the
	 * selection is consumed, an immediate second call returns null.
	 */
	String getSentence() {
		int index[] = list.getSelectedIndexes();
		if(index.length==0)
			return null;
		for (int i=0;i<index.length;i++)
			list.deselect(index[i]);
		return attribute+":"+vc.listToString(list, index);
	}
	/**
	 * Switches comm off only while runFill is running, which stops its line loop.
	 */
	public void dispose() {
		super.dispose();
		if(isActive)
			vc.comm.setOff(true);
	}
	void fill() throws Exception {
		setVisible(true);
		ClassFilling classFilling = new ClassFilling(this);
		classFilling.start();
	}
	void runFill() throws Exception {
		isActive = true;
		setTitle("O...");
		Session ss = new Session();
		ss.setContext(this);
		ss.exploreBase(this.vc.basePath);
		vc.comm.setOff(false);
		ss.setCommutator(vc.comm);
		ss.setDataLineStatus(new DataLineTitle(this, 10));
		// When the attribute is the content itself, the request is just "Color/". Otherwise the
		// content is added in parentheses, as in "Color/(Car:)".
		String request;
		if (attribute.equals(content))
			request = attribute+"/";
		else
			request = attribute + "/(" + content + ":)";
		
		String s="$p("+request+");";
		s = s+"\n";
		try {
			ss.z(s);
		} catch(Exception exc) {
			ss.close();
			isActive = false;
			throw exc;
		}
		String text = ss.report();	
		Warning w[] = new Warning[0];
		Statement stm = ss.curStatement();
		if(stm!=null)
			w = stm.warnings();
		ss.close();
		int num=0,i=0;
		if(w.length>0) {
			WMessage wm = new WMessage("Warning",stm.toString(), w[0].toString());
			wm.show();
		}
		else {
			if(text.length()==0)
				;
			else {
				StringTokenizer st = new StringTokenizer(text, "\r\n");
				// Stops adding lines once comm has been switched off, for example by disposing any
				// of these windows.
				while(st.hasMoreTokens() && !vc.comm.isOff()) {
					list.add(st.nextToken()); 
					num++;
					i++;
					// The title shows the running count every 100 lines, for example "I...200".
					if(i==100)
					{
						setTitle("I..."+num);
						i=0;
					}}
			}}
			setTitle(request);
			isActive = false;
			show();
		}
}
