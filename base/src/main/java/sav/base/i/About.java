/*
 * Shows an About dialog with fixed-position labels giving product and version text, a firework
 * bean and a scrolling-text bean. The dialog is built hidden, and the caller decides when to show
 * it. Its OK button hides and disposes it through the inner Action listener.
 */
package sav.base.i;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import symantec.itools.multimedia.Firework;
import symantec.itools.multimedia.ScrollingText;

/**
 *About dialog
 */
public
class About extends Dialog
{
	Button okButton = new Button();
	Label label0 = new Label();
	Label label1 = new Label();
	Label label2 = new Label();
	Label label3 = new Label();
	Label label4 = new Label();
	Label label5 = new Label();
	//JavaBeans!
	Firework firework1 = new Firework();
	ScrollingText scrollingText1 = new ScrollingText();

	/**
	 * Hides the enclosing dialog and then disposes it, releasing its native resources once it is
	 * closed.
	 */
	class Action implements ActionListener
      {
      public void actionPerformed(ActionEvent event) {
			setVisible(false);
			dispose();
         }
		}

	public About(Frame parent, boolean modal) {
		super(parent, modal);
		// With no layout manager, every component appears only where its setBounds call places it,
		// in pixels within the 430x264 dialog.
		setLayout(null);
		setBackground(Color.lightGray);
		setSize(430,264);
		// Left invisible so the caller shows it after construction, which blocks the caller when
		// modal is true.
		setVisible(false);
		okButton.setLabel("OK");
		add(okButton);
		okButton.setBounds(156,216,95,24);
		// The label text is joined from the product name, the float's text and a suffix, separated
		// by single spaces.
		label0.setText(new StringBuffer("Sav ZInterpreter ")
			.append(Float.toString(8.2F))
			.append(" ")
			.append("2006/10")
			.toString());
		add(label0);
		label0.setFont(new Font("Dialog", Font.BOLD, 24));
		label0.setBounds(48,36,350,36);
		label1.setText("Interactive Zigzag language interface");
		add(label1);
		label1.setFont(new Font("Dialog", Font.PLAIN, 14));
		label1.setBounds(48,76,280,16);
		label2.setText("with the Sav Zigzag ORDBMS");
		add(label2);
		label2.setFont(new Font("Dialog", Font.PLAIN, 16));
		label2.setBounds(48,96,280,18);
		label3.setText("\u00a9  1997-2006 Acme Soft. All Rights Reserved.");
		add(label3);
		label3.setFont(new Font("Dialog", Font.PLAIN, 12));
		label3.setBounds(48,144,284,16);
		label5.setText("Licensed to:");
		add(label5);
		label5.setFont(new Font("Dialog", Font.PLAIN, 13));
		label5.setBounds(48,180,108,24);
		add(firework1);
		firework1.setBounds(344,84,24,60);
		// Each bean setter may throw PropertyVetoException, so each has its own try block; a
		// vetoed property is ignored and the others are still set.
		try {
			scrollingText1.setScrollInterval(200);
			}
		catch (PropertyVetoException e) {};
		try {
			scrollingText1.setScrollUnit(2);
			}
		catch (PropertyVetoException e) {};
		try {
			scrollingText1.setMessageList(new String[] { "Acme Soft", Integer.toString(6010100) });
			}
		catch (PropertyVetoException e) {};
		add(scrollingText1);
		scrollingText1.setBounds(228,180,84,24);
		setTitle("About");
		Action lAction = new Action();
		okButton.addActionListener(lAction);
		}

	/**
	 * Builds the standard dialog, then replaces its default "About" title with the given one.
	 */
	public About(Frame parent, String title, boolean modal)
		{
		this(parent, modal);
		setTitle(title);
		}
}
