/*
 * Provides a dialog that shows a query result as a table. The constructors build requestHead, and
 * optionally requestCondition, from VInstance selections. fill assembles a $pt statement naming
 * VRelation.tab, shows the dialog and starts a RelFilling thread. runFill runs the statement in a
 * Session and counts output lines through DataLineTitle. It then reads VRelation.tab into a
 * JTable, giving up if the shared Commutator has been switched off.
 */
package sav.base.n;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Enumeration;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import sav.outfit.Fielder;
import sav.parse.Session;
import sav.parse.Statement;
import sav.parse.Warning;

class VRelation extends JDialog {
	VClass vc;
	String content;
	String[] attribute;
	String requestHead;
	String request;
	StringBuffer requestCondition;
	boolean isActive = false;
	/**
	 * If the activated window lists the content itself, its selection plus "():" becomes the head
	 * and every schema attribute becomes a column. Otherwise the head is the content followed by a
	 * colon, the selection is the only condition, and there is one attribute column.
	 */
	VRelation(VClass vc, VSchema vs, VInstance vi) throws Exception {	
		this(vc, false);
		content = vs.content;
		if(vi.attribute.equals(content)) {
			attribute = vs.attributeList.getItems();
			requestHead = vi.getSentence();
			requestHead += "():";
		} else {
			attribute = new String[1];
			attribute[0] = vi.attribute;
			requestHead = content+":";
			requestCondition = new StringBuffer(vi.getSentence());
		}
	}
	VRelation(VClass vc, VSchema vs, String[] attribute) throws Exception {
		this(vc, false);
		content = vs.content;
		this.attribute = attribute;
		// The content instance's selection heads the request; the other windows' selections are
		// joined by commas into requestCondition.
		if(vs.contentInstance!=null)
			requestHead = vs.contentInstance.getSentence();
		if(requestHead == null) {
			requestHead = content+":";
		} else {
			requestHead += "():";
		}
		boolean initiate = true;
		Enumeration viEnum = vs.viVec.elements();
		while(viEnum.hasMoreElements()) {
			VInstance vi = (VInstance)viEnum.nextElement();
			// The content instance is already used as the head.
			if(vs.contentInstance == vi) continue;
			String aValue = vi.getSentence();
			if(aValue==null) continue;
			// requestCondition stays null when no other window has a selection, and fill then
			// leaves out the bracketed part.
			if(initiate) {initiate = false; requestCondition = new StringBuffer();}
			else
				requestCondition.append(",");
			requestCondition.append(aValue);
		}
	}	
	public VRelation(Frame parent, String title, boolean modal) {
		this(parent, modal);
		this.setTitle(title);
	}
	/**
	 * The parent must be a VClass, because the cast fails otherwise.
	 */
	public VRelation(Frame parent, boolean modal) {
		super(parent, modal);
		vc = (VClass)parent;
		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);
	}
	class SymWindow extends WindowAdapter {
		public void windowClosing(WindowEvent event) {
			// Clearing the schema's reference keeps a later activation from disposing this closed
			// dialog again.
			vc.vs.vr = null;
			dispose();
		}
	}
	public void dispose() {
		super.dispose();
		if(isActive)
			vc.comm.setOff(true);
	}
	void fill() {
		// requestHead "Car:" with requestCondition "Color:red" gives "Car:(Color:red):".
		StringBuffer sb = new StringBuffer();
		sb.append(this.requestHead);
		if(this.requestCondition != null) {
			sb.append("(");
			sb.append(this.requestCondition);
			sb.append(")");
			sb.append(":");
		}
		this.request = sb.toString();
		// Lists the request, the content and one comma-led slot per attribute, leaving a null
		// attribute's slot empty. With attributes {"Color", null} the result ends
		// ",Car:,Car,Color,)".
		sb = new StringBuffer("$pt($file 'VRelation.tab',");
		sb.append(request);
		sb.append(',');
		sb.append(content);
		int colNum = this.attribute.length;
		for(int i=0; i<colNum; i++) {
			sb.append(",");
			if(this.attribute[i]!=null)
				sb.append(this.attribute[i]);
		}
		sb.append(")");
		setVisible(true);
		new RelFilling(this, sb.toString()).start();
	}
	void runFill(String s) throws Exception {
		isActive = true;
		Session ss = new Session();
		ss.setContext(this);
		ss.exploreBase(vc.basePath);
		vc.comm.setOff(false);
		ss.setCommutator(vc.comm);
		DataLineTitle stDataLine = new DataLineTitle(this, 10);
		ss.setDataLineStatus(stDataLine);
		stDataLine.setInfo("Output VRelation.tab... ");
		s = s+"\n";
		try {
			ss.z(s);
		} catch(Exception exc) {
			ss.close();
			isActive = false;
			throw exc;
		}
		// The header line is subtracted; it is skipped below when reading, so rowNum is the number
		// of table rows.
		int rowNum = stDataLine.takeSum()-1;
		
		Warning w[] = new Warning[0];
		Statement stm = ss.curStatement();
		if(stm!=null)
			w = stm.warnings();
		ss.close();
		if(w.length>0) {
			WMessage wm = new WMessage("Warning",stm.toString(), w[0].toString());
			wm.show();
		}
		setTitle("Output VRelation.tab... ");
		File file = new File("VRelation.tab");
		// With no file, no data rows, or comm switched off, the dialog is shown with the request
		// as its title and no table.
		if(!file.exists() || rowNum<=0 || vc.comm.isOff()) {
			isActive = false;
			setTitle(request);
			show();
			return;
		}
		LineNumberReader in = new LineNumberReader(new FileReader(file));
		String line = in.readLine();
		int i=0, i1 = 0, j;
		// Column 0 is the content, followed by each attribute in order.
		int colNum = this.attribute.length+1;
		String[] columnNames = new String[colNum];
		columnNames[0] = content;
		for(j=1; j<colNum; j++)
			columnNames[j] = this.attribute[j-1];
		Object[][] data = new Object[rowNum][colNum];
		in.close();
		in = new LineNumberReader(new FileReader(file));
		// skip the header line
		in.readLine();
		for(line = in.readLine(); line != null; line = in.readLine()) { 
			if(line.length()==0) continue;
			Fielder f = new Fielder(line);				
			// Fields beyond the column count are ignored, and missing ones stay null.
			for(j=0; j<colNum && f.hasNext(); j++)
				data[i][j] = f.nextField();
			// Checked after each row; switching comm off abandons the table without showing it.
			if(vc.comm.isOff()) {
				in.close();
				isActive = false;
				return;
			}
			i++;
			i1++;
			// The title shows the running row count every 100 rows.
			if(i1==100) {
				setTitle("Input VRelation.tab... "+i);
				i1=0;
			}
		}
		in.close();
		JTable table = new JTable(data, columnNames);
		table.setFont(new Font("Dialog", Font.PLAIN, 11));
		JScrollPane scrollPane = new JScrollPane(table);
		Container container = getContentPane(); 			
		container.add(scrollPane, BorderLayout.CENTER);
		isActive = false;
		setTitle(request);
		show();
	}
}
