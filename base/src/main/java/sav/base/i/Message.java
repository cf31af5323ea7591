/*
 * Shows a small list of messages under an Entry frame, with two status bars below it. Choosing a
 * list row moves the Entry text caret to the offset stored for that row in position, whose indexes
 * follow the list rows. MessageWin appends rows and clears both the rows and the offsets. Closing
 * the dialog only hides it.
 */
package sav.base.i;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.Toolkit;
import java.beans.PropertyVetoException;

import symantec.itools.awt.StatusBar;

public class Message extends Dialog {
    Entry entry;
    /**
     * Caret offset last applied by a list choice, after the shift for text-length change.
     */
    int selectedPosition;
    /**
     * Text offsets indexed by list row; null when there are none, and a negative entry leaves the
     * caret where it is.
     */
    int []position;
    List list = new List (4); //4 rows
    Panel statusPanel = new Panel ();
    StatusBar sbLine = new StatusBar ();
    StatusBar sbDataLine = new StatusBar ();
    
    class SymWindow extends java.awt.event.WindowAdapter {
        public void windowClosing (java.awt.event.WindowEvent event) {
            setVisible (false);
        }
    }
    
    class Action implements java.awt.event.ActionListener {
        public void actionPerformed (java.awt.event.ActionEvent event) {
            int i = list.getSelectedIndex ();
            if (position != null && i >= 0 && i < position.length
                && position [i] >= 0) {
                String text = entry.textArea.getText ();
                // Shifts the stored offset by the difference between the text area's current
                // length and entry.text's length. For example, stored 50, text area 120 characters
                // and entry.text 100 characters give caret 70; Math.max keeps the result from
                // going below 0.
                int l = text.length () - entry.text.length ();
                selectedPosition = Math.max (0, position [i] + l);
                entry.textArea.setCaretPosition (selectedPosition);
            }
            // The Entry frame is brought forward and focused whether or not the caret moved.
            entry.show ();
            entry.textArea.requestFocus ();
        }
    }

    public Message (Frame frame, boolean isModal) {
        super (frame, isModal);
        // The owner frame is cast to Entry, so it must be one; the list handler reads its text
        // area and text.
        entry = (Entry) frame;
        Toolkit toolkit = Toolkit.getDefaultToolkit ();
        Dimension dim = toolkit.getScreenSize ();
        // Half the screen width and 120 pixels high; the list takes the top 100 pixels and the
        // status strip the last 20.
        int hWidth = dim.width / 2;
        int hHeight = 120;
        setLayout (new BorderLayout (0, 0));
        setFont (new Font ("Dialog", Font.PLAIN, 11));
        setSize (hWidth, hHeight);
        add ("Center", list);
        list.setBounds (0, 0, hWidth, hHeight - 20);
        // A null layout lets the two status bars keep their explicit 100-pixel bounds, side by
        // side at x 0 and x 100.
        statusPanel.setLayout (null);
        add ("South", statusPanel);
        statusPanel.setBackground (Color.lightGray);
        statusPanel.setBounds (0, hHeight - 20, hWidth, 20);
        // Each property setter may throw a veto, so each one is wrapped separately and a veto
        // skips only that one setting.
        try {
            sbLine.setBevelStyle (0);
        } catch (PropertyVetoException e) {
        }
        try {
            sbLine.setIPadBottom (0);
        } catch (PropertyVetoException e) {
        }
        try {
            sbLine.setPaddingRight (1);
        } catch (PropertyVetoException e) {
        }
        try {
            sbLine.setPaddingBottom (1);
        } catch (PropertyVetoException e) {
        }
        try {
            sbLine.setPaddingTop (1);
        } catch (PropertyVetoException e) {
        }
        try {
            sbLine.setIPadTop (0);
        } catch (PropertyVetoException e) {
        }
        try {
            sbLine.setPaddingLeft (1);
        } catch (PropertyVetoException e) {
        }
        statusPanel.add (sbLine);
        sbLine.setBounds (0, 0, 100, 20);
        try {
            sbDataLine.setBevelStyle (0);
        } catch (PropertyVetoException e) {
        }
        try {
            sbDataLine.setIPadBottom (0);
        } catch (PropertyVetoException e) {
        }
        try {
            sbDataLine.setPaddingRight (1);
        } catch (PropertyVetoException e) {
        }
        try {
            sbDataLine.setPaddingBottom (1);
        } catch (PropertyVetoException e) {
        }
        try {
            sbDataLine.setPaddingTop (1);
        } catch (PropertyVetoException e) {
        }
        try {
            sbDataLine.setIPadTop (0);
        } catch (PropertyVetoException e) {
        }
        try {
            sbDataLine.setPaddingLeft (1);
        } catch (PropertyVetoException e) {
        }
        statusPanel.add (sbDataLine);
        sbDataLine.setBounds (100, 0, 100, 20);
        setTitle ("Message");
        SymWindow aSymWindow = new SymWindow ();
        this.addWindowListener (aSymWindow);
        Action aAction = new Action ();
        list.addActionListener (aAction);
    }
    public Message (Frame frame, String title, boolean isModal){
        this (frame, isModal);
        setTitle (title);
    }
}
