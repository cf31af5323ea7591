/*
 * A modal dialog that shows the lines of a script, one label each, above a warning line and an OK
 * button, centred on the screen. Its height grows with the number of lines shown.
 */
package sav.base.n;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

class WMessage extends Dialog {
	String title, script, warning;

	/**
	 * Blank lines in script are skipped, and only the first 20 lines are shown.
	 */
	WMessage(String title, String script, String warning) {
		// The owner is a newly created Frame rather than any existing window.
		super(new Frame(), title, true);
		// Both CR and LF are delimiters, so a CRLF pair counts as a single break.
		StringTokenizer ms = new StringTokenizer(script, "\r\n");
		int msCount = ms.countTokens();
		if(msCount > 20) msCount = 20;
		setLayout(new BorderLayout());
		Panel messagePanel = new Panel();
		messagePanel.setLayout(new GridLayout(msCount, 1));
		messagePanel.setBackground(Color.white);
		for(int i=0;i<msCount;i++) 
			messagePanel.add(new Label(ms.nextToken(), Label.LEFT));
		Panel warningPanel = new Panel();
		warningPanel.setLayout(new BorderLayout());
		warningPanel.setSize(600,70);
		warningPanel.add(new Label(warning, Label.LEFT), BorderLayout.NORTH);
		Panel buttonPanel = new Panel();
		Button bOK = new Button("OK");
		bOK.setSize(60,30);
		buttonPanel.add(bOK);
		warningPanel.add(buttonPanel, BorderLayout.SOUTH);
		add(messagePanel, BorderLayout.CENTER);
		add(warningPanel, BorderLayout.SOUTH);
		ActionListener1 okListener = new ActionListener1();
		bOK.addActionListener(okListener);
		// Each line gets 30 pixels, plus 70 for the warning area. For example, 5 lines give 220,
		// placed at y=(768-220)/2=274 on a 768-high screen. An empty script gives just 70.
		int frHeight = msCount * 30 + 70;
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension dim = toolkit.getScreenSize();
		setBounds((dim.width - 600) / 2, (dim.height - frHeight) / 2, 600, frHeight);
		}

	class ActionListener1 implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			// The dialog is only hidden, not disposed, which lets a caller's blocking modal show
			// return.
			setVisible(false);
			}
		}
	}
