/*
 * A dialog that shows one content item and the attributes found for it, and opens further windows
 * for what the user picks. prepare must store the content before fill adds it to the top list and
 * asks the parent VClass to fill the attribute list. Activating entries in either list opens
 * VInstance windows, which addVInstance tiles across the screen and keeps in viVec, while the View
 * button opens a single VRelation. clear disposes of these windows and hides the dialog, and
 * closing the window calls it.
 */
package sav.base.n;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

class VSchema extends Dialog{
	VClass                       vc;
	String                     content;
	/**
	 * Holds the window opened for the content entry, so activating that entry again while it is
	 * open does nothing.
	 */
	VInstance         contentInstance;
	/**
	 * Every VInstance opened since the last clear, in opening order; the last one anchors the next
	 * placement and the size gives the next number.
	 */
	Vector viVec; 
	Dimension dim;
	VRelation vr;

	Panel                    topPanel = new Panel();
	Button               viewButton = new Button();
	List                 contentList = new List(1);
	List               attributeList = new List(4);

	/**
	 * Clearing first disposes of the windows that belong to the previous content before it is
	 * replaced.
	 */
	void prepare(String _content) {
		clear();
		content = _content;
		}

	void clear() {
		if(vr != null){
			vr.dispose();
			vr = null;
			}
		contentList.removeAll();
		attributeList.removeAll();
		if(contentInstance != null) {
			contentInstance.dispose();
			contentInstance = null;
			}
		Enumeration viEnum = viVec.elements();
		while (viEnum.hasMoreElements ()) {
			VInstance vi = (VInstance) viEnum.nextElement();
			vi.dispose();
			}
		// A fresh vector restarts numbering at 0 and makes the next window anchor on the VClass
		// again.
		viVec = new Vector();
		setVisible(false);
		}

	public VSchema(Frame parent, boolean modal) {
		super(parent, modal);
		// The owner must be a VClass, or this cast throws ClassCastException.
		vc = (VClass) parent;
		viVec = new Vector();
		dim = Toolkit.getDefaultToolkit().getScreenSize();
		setLayout(new BorderLayout(0, 0));
		setFont(new Font("Dialog", Font.PLAIN, 11));
		setSize(116,370);
		setVisible(false);
		// With no layout manager, the bounds set below place the button and the content list
		// inside the 40-pixel top strip.
		topPanel.setLayout(null);
		add("North", topPanel);
		topPanel.setBounds(0,0,116,40);
		viewButton.setLabel("View");
		topPanel.add(viewButton);
		viewButton.setBackground(Color.lightGray);
		viewButton.setBounds(0, 0, 54, 20);
		contentList.setMultipleMode(true);
		contentList.setBackground(Color.white);
		topPanel.add(contentList);
		contentList.setBounds(0, 20, 116, 20);
		attributeList.setMultipleMode(true);
		add("Center", attributeList);
		attributeList.setBounds(0, 40, 116, 330);
		setTitle("Attributes");
		SymWindow symWindow = new SymWindow();
		addWindowListener(symWindow);
		SymMouse symMouse = new SymMouse();
		viewButton.addMouseListener(symMouse);
		CActionListener ca = new CActionListener();
		contentList.addActionListener(ca);
		attributeList.addActionListener(ca);
		contentList.addKeyListener(vc.helpKeyListener);
		attributeList.addKeyListener(vc.helpKeyListener);
		}

	class SymWindow extends WindowAdapter {
		public void windowClosing(WindowEvent event) {
			clear();
			}
		}

	/**
	 * Reads both selections and then clears them, so the next activation starts with nothing
	 * selected. Each window is placed by addVInstance before fill.
	 */
	void makeVInstance() throws Exception{ 
		int contentIndex = contentList.getSelectedIndex();
		// fill adds only one entry to contentList, so index 0 means it is selected and -1 means it
		// is not.
		if(contentIndex == 0) {
			contentList.deselect(contentIndex);
			}
		int attributeIndexes[] = attributeList.getSelectedIndexes();
		for(int i = 0; i < attributeIndexes.length; i++) {
			attributeList.deselect(attributeIndexes[i]);
			}
		if(contentIndex == 0) {
			if(contentInstance != null) {
				return;
				}
			VInstance vi = new VInstance(vc, false);
			vi.content = content;
			vi.attribute = contentList.getItem(contentIndex);
			addVInstance(vi);
			vi.fill();
			contentInstance = vi;
			}
		for(int i = 0; i < attributeIndexes.length; i++) {
			VInstance vi = new VInstance(vc, false);
			vi.content = content;
			vi.attribute = attributeList.getItem(attributeIndexes[i]);
			addVInstance(vi);
			vi.fill();
			}
		}

	/**
	 * Places a new window to the right of the last one, or of the VClass for the first. Example:
	 * anchor x=100 and width 300 give cX=400; on a 1024-wide screen a 700-wide window does not fit
	 * (624 < 700), so it moves to the VClass's right edge, 40 pixels lower. If it still does not
	 * fit, it is pinned to the bottom-right corner, leaving 30 pixels below.
	 */
	void addVInstance(VInstance vi) throws Exception {
		Rectangle anchor;
		if(!viVec.isEmpty()) {
			VInstance vi1 = (VInstance) viVec.lastElement();
			anchor = vi1.getBounds();
			}
		else {
			anchor = vc.getBounds();
			}
		int cX = anchor.x + anchor.width;
		int cY = anchor.y;
		Rectangle newBounds = vi.getBounds();
		if((dim.width - cX) < newBounds.width) {
			Rectangle parentBounds = vc.getBounds();
			if(!viVec.isEmpty()) {
				cX = parentBounds.x + parentBounds.width;
				cY = anchor.y + 40;
				}
			else {
				cX = parentBounds.x;
				cY = parentBounds.y + 40;
				}
			if((dim.width - cX) < newBounds.width || 
				(dim.height - cY - 30) < newBounds.height) {
				cX = dim.width - newBounds.width;
				cY = dim.height - newBounds.height - 30;
				}
			}
		vi.setLocation(cX, cY);
		vi.number = viVec.size();
		viVec.addElement(vi);
		}

	void makeVRelation() throws Exception{ 
		int index[] = null;
		int contentIndex = contentList.getSelectedIndex();
		index = attributeList.getSelectedIndexes();
		String attribute[];
		// With nothing selected in either list, the relation covers all attributes. Otherwise only
		// the selected attributes are used, so a selected content entry on its own gives an empty
		// array.
		if(contentIndex < 0 && (index == null || index.length == 0)) {
			attribute = attributeList.getItems();
			}
		else {
			attribute = attributeList.getSelectedItems();
			contentList.deselect(0);
			if(index != null) {
				for(int i = 0; i < index.length; i++) {
					attributeList.deselect(index[i]);
					}
				}
			}
		VRelation vr = new VRelation(vc, this, attribute);
		addVRelation(vr);
		vr.fill();
		}

	/**
	 * Example: a 1024x768 screen and VClass bounds (0,0,400,300) give rX=400, rY=300, width 908
	 * and height 438. Because 624 < 908, rX becomes 116. The height of 438 already fits, so rY
	 * stays 300.
	 */
	void addVRelation(VRelation vr) throws Exception {
		Rectangle rc = vc.getBounds();
		int rX = rc.x + rc.width;
		int rY = rc.y + rc.height;
		int rWidth = dim.width - 116;
		int rHeight = dim.height - rY - 30;
		if(rHeight < 200) {
			rHeight = 200;
			}
		if((dim.width - rX) < rWidth) {
			rX = dim.width - rWidth;
			}
		if((dim.height - 30 - rY) < rHeight) {
			rY = dim.height - rHeight - 30;
			}
		vr.setBounds(rX, rY, rWidth, rHeight);
		// Kept so that clear and viewAction can dispose of it, which keeps at most one relation
		// window open.
		this.vr = vr;
		}
	
	class SymMouse extends MouseAdapter {
		public void mouseClicked(MouseEvent event) {
			Object object = event.getSource();
			if(object == viewButton) {
				viewAction(event);
				}
			}
		}

	void viewAction(MouseEvent event) {
		try {
			if(vr != null) vr.dispose();
			makeVRelation();
			}
		catch(Exception exc) {
			exc.printStackTrace();
			}
		}

	class CActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			try {
				makeVInstance();
				}
			catch(Exception exc) {
				exc.printStackTrace();
				}
			}
		}

	void fill() throws Exception {
		contentList.add(content);
		// The content is embedded in the query that VClass.fillList runs to fill attributeList,
		// and the dialog is shown only after that.
		String s = new StringBuffer("$p($Attribute/($Content:")
.append(content).append("():))").toString();
		vc.fillList(s, attributeList);
		show();
		}
	}
