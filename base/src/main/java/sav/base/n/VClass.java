/*
 * Provides the main frame, which lists the contents of an opened base and opens schema windows.
 * main or the Open button picks a path. prepare stores the path and clears the schema window and
 * the list, and fill then runs a statement through a parse Session and adds the result lines to
 * the list. Activating an item passes it to the single VSchema, which is placed below this frame
 * and filled. The Commutator comm is shared with the child windows; they stop running fills once
 * it is switched off, and dispose switches it off.
 */
package sav.base.n;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.StringTokenizer;

import sav.parse.Commutator;
import sav.parse.Session;
import sav.parse.Statement;
import sav.parse.Warning;

/** Vertical Navigational Tool
 */
public class VClass extends Frame {
	Frame parent;
	public String basePath;
	VSchema vs;
	KeyAdapter1 helpKeyListener = new KeyAdapter1();
	Help hlp = new Help(this, false);
	Commutator comm = new Commutator();
	Dimension dim;
	
	/**
	 * With no argument, shows the file dialog and exits if nothing was chosen; with an argument,
	 * opens that path directly. Any failure disposes the frame and exits.
	 */
	public static void main(String[] args) {
		String basePath;
		if(args.length>0)
			basePath = args[0];
		else
			basePath = null;
		VClass vc = new VClass();
		try	{
			if(basePath == null)
			{
				vc.openAction(); 
				if(vc.basePath == null)
					System.exit(0);
			}
			else
			{
				vc.prepare(basePath);
				vc.fill();
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			vc.dispose();
			System.exit(0);
		}
	}
	/**
	 * Opens a session on the base path with backslashes turned into slashes, switches comm on, and
	 * runs the statement with a newline appended. The session is closed on both the error and the
	 * normal path. If warnings exist, only the first is shown and the list is left unchanged.
	 * Otherwise each nonblank report line that isSpecific rejects is added.
	 */
	void fillList(String s, List list) throws Exception {
		Session ss = new Session();
		ss.setContext(this);
		ss.exploreBase(this.basePath.replace('\\','/'));
		comm.setOff(false);
		ss.setCommutator(comm);
		s = s+"\n";
		try {
			ss.z(s);
		} catch(Exception exc) {
			ss.close();
			throw exc;
		}
		String text = ss.report();	
		Warning w[] = new Warning[0];
		Statement stm = ss.curStatement();
		if(stm!=null)
			w = ss.warnings();
		ss.close();
		if(w.length>0)
		{
			WMessage wm = new WMessage("Warning", s, w[0].toString());
			wm.show();
			return;
		}
			
		if(text.length()==0)
			return;
		StringTokenizer st = new StringTokenizer(text, "\r\n");
		while(st.hasMoreTokens())
		{
			String item = st.nextToken(); 
			if (!isSpecific(item)) {
				list.add(item);
			}
		}
	}
	/**
	 * True only for '$' followed by one or more ASCII letters. For example "$Content" gives true,
	 * while "$", "$a1" and "" give false.
	 */
	boolean isSpecific(final String s) {
		int length = s.length(); 
		if(length==0)
			return false;
		char c = s.charAt(0);
		if(!(c=='$' && length !=1))
			return false;
		for(int i=1; i<length; i++)
		{
			c= s.charAt(i);
			if(!(c>='A'&&c<='Z'||c>='a'&&c<='z'))
				return false;
		}
		return true;
	}
	/**
	 * Joins the selected items with commas and adds brackets only when more than one item is
	 * selected. One index gives "red", two give "[red,blue]", and none gives "".
	 */
	String listToString(List list, int index[]) {
		StringBuffer sbList = new StringBuffer();
		if(index.length==0)
			return "";
		if(index.length>1)
			sbList.append("[");
		for(int i=0; i<index.length; i++)
		{
			if(i>0)
				sbList.append(",");
			sbList.append(list.getItem(index[i]));
		}
		if(index.length>1)
			sbList.append("]");
		return sbList.toString();
	}
	/**
	 * Counts occurrences by repeated indexOf from just past the last match, so "a,b,c" with ','
	 * gives 2.
	 */
	int countChar(String a,char symbol)
	{
		int	l=a.length(),i=0,num=0;
		for(i=a.indexOf(symbol,i); i<l && i>=0; i=a.indexOf(symbol,i+1))
		{
			num++;
		}
		return(num);
	}
	/**
	 * Exits the process only when the frame was created without a parent frame.
	 */
	final class WindowAdapter1 extends WindowAdapter {
		public void windowClosing(WindowEvent event) {
			setVisible(false);
			dispose();
			if(parent==null)
				System.exit(0);
		}
	}
	final class MouseAdapter1 extends MouseAdapter {
		public void mouseClicked(MouseEvent event) {
			Object object = event.getSource();
			if(object == bOpen)
				try {
					openAction();
				}catch(Exception exc) {
					exc.printStackTrace();
				}
			else if(object == bHelp)
				helpAction();
		}
	}	
	public VClass(Frame parent) {
		this();
		this.parent = parent;
		}
	/**
	 * The button panel uses a null layout, so the buttons keep the absolute bounds set here.
	 */
	public VClass() {
		Toolkit toolkit = Toolkit.getDefaultToolkit ();
		dim = toolkit.getScreenSize();
		
		setLayout(new BorderLayout(0, 0));
		setFont(new Font("Dialog", Font.PLAIN, 11));
		setSize(116, 200);
		setVisible(false);
		buttonPanel.setLayout(null);
		add("North", buttonPanel);
		buttonPanel.setBackground(Color.lightGray);
		buttonPanel.setBounds(0, 0, 116, 20);
		bOpen.setLabel("Open");
		buttonPanel.add(bOpen);
		bOpen.setBounds(0, 0, 54, 20);
		bHelp.setLabel("Help");
		buttonPanel.add(bHelp);
		bHelp.setBounds(54, 0, 54, 20);
		add("Center", list);
		list.setBounds(0, 20, 116, 180);
		openFileDialog.setMode(FileDialog.LOAD);
		openFileDialog.setTitle("Base Open");
		WindowAdapter1 wa = new WindowAdapter1();
		this.addWindowListener(wa);
		MouseAdapter1 ma = new MouseAdapter1();
		bOpen.addMouseListener(ma);
		bHelp.addMouseListener(ma);
		this.openFileDialog.setDirectory(".");
		ActionListener1 al = new ActionListener1();
		list.addActionListener(al);
		list.addKeyListener(helpKeyListener);
		// A single schema window is created here and reused for every activated item; prepare
		// clears it.
		vs = new VSchema(this, false);
		
		// Places the help dialog at the screen's right edge, 100 pixels above the bottom. On a
		// 1024x768 screen a 280x300 dialog lands at (744, 368).
		int x = (int)(dim.getWidth()-hlp.getBounds().width);
		int y = (int)(dim.getHeight()-hlp.getBounds().height-100);
		hlp.setLocation(x,y);
    }
	public VClass(String title) {
		this();
		this.setTitle(title);
    }
    /**
     * Switching comm off makes the fills running in child windows stop.
     */
    public void dispose() {
		super.dispose();
		comm.setOff(true);
	}
    final class ActionListener1 implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			try {
				makeVSchema();
			} catch(Exception exc) {
				exc.printStackTrace();
			}
		}
	}
	void makeVSchema() throws Exception {
		int i = list.getSelectedIndex();
		list.deselect(i);
		vs.prepare(list.getItem(i));
		addVSchema(vs);
		vs.fill();
	}
	/**
	 * Moves the schema window only while its y is still 0. The room is the screen height minus the
	 * frame's bottom minus 30. With a 768 screen and a frame at y 100, 200 high, the room is 438,
	 * so a 300-high schema goes to y 300. A 500-high schema goes to 768-500-30 = 238.
	 */
	void addVSchema(VSchema vs) throws Exception {
		Rectangle rc0 = this.getBounds();
		Rectangle rc = vs.getBounds();
		if( rc.y ==0) {
			if((int)(dim.getHeight()-rc0.y-rc0.height-30)>rc.height)
				vs.setLocation(rc0.x,rc0.y+rc0.height);
			else
				vs.setLocation(rc0.x,(int)(dim.getHeight()-rc.height-30));
		}
	}
	final class KeyAdapter1 extends KeyAdapter {
		public void keyReleased(KeyEvent event) {
			int key = event.getKeyCode();
			if(key == KeyEvent.VK_F1)
				helpAction();
		}
	}
	/**
	 * A null file name means the dialog was cancelled, and then the path, list and title stay as
	 * they were.
	 */
	public void openAction() throws Exception {
		this.openFileDialog.setFile("*.ass;*.sdb");
		this.openFileDialog.show();
		String fileName = this.openFileDialog.getFile();
		String dirName = this.openFileDialog.getDirectory();
		if(fileName != null) {
			prepare (dirName + fileName);
			fill();
		}
	}
	void helpAction() {
		hlp.show();
	}
	public void prepare(String basePath) throws IOException {
		this.basePath = basePath;
		if(vs != null)
			vs.clear();
		list.removeAll();
		setTitle("Content-" + basePath.replace('\\','/'));
	}
	/**
	 * The frame is shown only after the list has been filled.
	 */
	public void fill() throws Exception {
		fillList("$p($Content/)", list);
		show();
	}	
	Panel buttonPanel = new Panel();
	Button bOpen = new Button();
	Button bHelp = new Button();
	List list = new List(4);
	FileDialog openFileDialog = new FileDialog(this);
}
