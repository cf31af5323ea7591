/*
 * Builds a help dialog with a read-only cyan text area explaining how to generate and run
 * statements that import table data. The constructor lays out, fills and positions the window but
 * leaves it hidden. Closing it only hides it, so the same instance can be shown again.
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

/** Window of brief preparation for navigation.
*/
public class HPrepare extends Dialog {
    public HPrepare(Frame frame, boolean isModal) {
        super(frame, isModal);
        setLayout(new BorderLayout(0, 0));
        setFont(new Font("SansSerif", Font.PLAIN, 11));
        setSize(380, 240);
        setVisible(false);
        TextArea textArea = new TextArea("", 0, 0, TextArea.SCROLLBARS_NONE);
        textArea.setEditable(false);
        add("Center", textArea);
        textArea.setBackground(Color.cyan);
        textArea.setFont(new Font("Dialog", Font.PLAIN, 12));
        textArea.setBounds(0, 0, 380, 240);
        setTitle("Prepare navigation");
        textArea.setText("\tPREPARE NAVIGATION\n\n If you need to import table data for navigation, you can do it\n without knowledge of Zigzag language.\n\n 1. Generate Zigzag statements via the Script>Insert... menu.\n - To declare database, select existent *.ass|*.sdb file or enter\n   in the \"File name\" field a new name, for example MyDB.ass .\n - To read table data, select the *.tab file.\n 2. Execute generated statements.\n\n See and try to import the *.tab files from demo/Common/ example.");
        SymWindow aSymWindow = new SymWindow();
        addWindowListener(aSymWindow);
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension dim = toolkit.getScreenSize();
        // Places the dialog flush with the right edge of the screen and 70 pixels above the bottom
        // edge. For example, a 1280x1024 screen with the 380x240 size set above gives x = 900 and
        // y = 714.
        int x = dim.width - getBounds().width;
        int y = dim.height - getBounds().height - 70;
        setLocation(x, y);
    }
    /**
     * Runs the two-argument constructor first, so the title given here replaces the default title
     * set there.
     */
    public HPrepare(Frame frame, String title, boolean isModal) {
        this(frame, isModal);
        setTitle(title);
    }

    class SymWindow extends java.awt.event.WindowAdapter {
        /**
         * Hides rather than disposes, so the window and its text stay available for reuse.
         */
        public void windowClosing(java.awt.event.WindowEvent event) {
            setVisible(false);
        }
    }
}
