/*
 * Builds a help dialog that shows fixed key and usage text in a read-only cyan text area. Its
 * window listener hides the dialog on close instead of disposing it, so the one instance held by
 * VClass can be shown again with show. The two-argument constructor sets a fixed title, and the
 * three-argument constructor replaces it.
 */
package sav.base.n;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class Help extends Dialog {
	public Help(Frame parent, boolean modal) {
		super(parent, modal);
		setLayout(new BorderLayout(0, 0));
		setFont(new Font("Dialog", Font.PLAIN, 12));
		setSize(280, 300);
		setVisible(false);
		textArea.setEditable(false);
		add("Center", textArea);
		textArea.setBackground(Color.cyan);
		textArea.setFont(new Font("Dialog", Font.PLAIN, 11));
		// The BorderLayout places the text area in the centre and sizes it to fill the dialog when
		// the dialog is laid out.
		textArea.setBounds(0, 0, 280, 300);
		setTitle("Sav ZNavigator 8.2 2006/10, (c) 1997-2006 Example Works");
		textArea.setText(
" Arrow, Space      - Selecting\n"+
" LMouseClick       - Selecting\n"+
" LMouseDblClick        - Activating\n"+
"\n"+
" Imaging table of objects featured\n"+
" some attribute values.\n"+
" ------------------------------------------\n"+
" 1.Activate item in Contents window.\n"+
" 2.To define source attribute values,\n"+
" - Activate items in Attributes window.\n"+
"   You must look lists of attribute values.\n"+
" - Select the wanted attribute values.\n"+
"   Conjunction of values: \n"+
"   OR for one list, AND for different lists.\n"+
" 3.To image target table,\n"+
" - Select items in Attributes window.\n"+
" - Click View button.");
		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);
		
	}
	/**
	 * Delegates first, so the given title overwrites the fixed one.
	 */
	public Help(Frame parent, String title, boolean modal) {
		this(parent, modal);
		this.setTitle(title);
	}
	class SymWindow extends WindowAdapter {
			public void windowClosing(WindowEvent event) {
				Help.this.setVisible(false);
			}
		}
	
	
	TextArea textArea = new TextArea();
}
