/*
 * Shows a modal message dialog, owned by a new Frame, with one centred label for each nonblank
 * line of the message, up to 20 lines. Because the tokenizer treats CR and LF as delimiters, empty
 * lines are skipped.
 */
package sav.base.n;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

class Reminder extends Dialog {
	Reminder(String title, String message) {
		super(new Frame(), title, true);
		StringTokenizer ms = new StringTokenizer(message, "\r\n");
		int msCount = ms.countTokens();
		if(msCount>20)
			msCount = 20;
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		
		Panel panel = new Panel();
		panel.setLayout(new GridLayout(msCount, 1));
		int frWidth = 0;
		for(int i=0; i<msCount; i++) {
			String s = ms.nextToken();			
			// Width is estimated at 7 pixels per character and is at least 300, so a 50-character
			// line gives 350.
			if(s.length() * 7 > frWidth)
				frWidth = s.length() * 7;
			panel.add(new Label(s, Label.CENTER));
		}
		if(frWidth < 300)
			frWidth=300;
		add(panel, "Center");
		// For 3 lines the height is 110 and y is (480-110)/2 = 185. pack then resizes the dialog
		// to its preferred size and keeps this location.
		int frHeight = msCount*30+20;
		setBounds(150, (480-frHeight)/2, frWidth, frHeight);
		setResizable(false);
		pack();
	}
	protected void processWindowEvent(WindowEvent e) {
		if(e.getID() == WindowEvent.WINDOW_CLOSING) {
				dispose();		
				// The owner frame exists only for this dialog, so it is disposed along with it.
				getOwner().dispose();
		}
		super.processWindowEvent(e);
	}
}
