/*
 * Builds a dialog whose single text area fills the center of a border layout. The constructor
 * registers the nested window adapter, so the title-taking constructor gets the same layout and
 * close handling.
 */
package sav.base.i;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Toolkit;

/** History window.
*/
public class History extends Dialog {
    String dirName;
    String fileName = "History.z";
    /**
     * Created with the field, so it exists before the constructor adds it to the center.
     */
    TextArea textArea = new TextArea ();
    
    class SymWindow extends java.awt.event.WindowAdapter {
        public void windowClosing (java.awt.event.WindowEvent event) {
            // Hides rather than disposes, so the text survives being closed and reopened.
            setVisible (false);
        }
    }

    /**
     * Half the screen wide and 190 high. Report leaves 190 + 40 pixels of screen height free below
     * itself.
     */
    public History (Frame frame, boolean isModal) {
        super (frame, isModal);
        Toolkit toolkit = Toolkit.getDefaultToolkit ();
        Dimension dim = toolkit.getScreenSize ();
        // Integer division, so a 1024-wide screen gives 512 and an odd pixel is dropped.
        int hWidth = dim.width / 2;
        int hHeight = 190;
        setLayout (new BorderLayout (0, 0));
        setBackground (Color.white);
        setForeground (Color.black);
        setFont (new Font ("Dialog", Font.PLAIN, 11));
        setSize (hWidth, hHeight);
        add ("Center", textArea);
        textArea.setFont (new Font ("Courier", Font.PLAIN, 11));
        // BorderLayout resets these bounds when it lays out the dialog, so the area follows the
        // dialog's size.
        textArea.setBounds (0, 0, hWidth, hHeight);
        setTitle ("History");
        SymWindow aSymWindow = new SymWindow ();
        addWindowListener (aSymWindow);
    }
    public History (Frame frame, String title, boolean isModal){
        this (frame, isModal);
        // Runs after the delegated constructor, so it replaces the default title set there.
        setTitle (title);
    }
}
