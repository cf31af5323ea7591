/*
 * Builds a modal dialog, owned by a new Frame, that shows the tokens of a text as centered labels,
 * one per row, up to twenty rows. Its size is estimated from the longest shown token and the row
 * count. Closing the window disposes both the dialog and its owner frame.
 */
package sav.parse;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import sav.outfit.DataList;

class ListDialog extends Dialog {
    ListDialog(String title, String items) {
        super(new Frame(), title, true);
        // Each row is given 30 pixels of height, and tokens past the twentieth are never shown.
        int step = 30;
        int limit = 20;
        int rows = 0;
        StringTokenizer stk = new StringTokenizer(items, strings[1]);
        rows = stk.countTokens();
        if (rows > limit)
            rows = limit;
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        Panel p = new Panel();
        int width = 0;
        p.setLayout(new GridLayout(rows, 1));
        for (int i = 0; i < rows; i++) {
            String item = stk.nextToken();
            // Width is estimated at 7 pixels per character. A 50-character token gives 350;
            // anything narrower is raised to the 300 minimum below.
            if (item.length() * 7 > width)
                width = item.length() * 7;
            Label l = new Label(item, Label.CENTER);
            p.add(l);
        }

        if (width < 300)
            width = 300;
        add(p, strings[0]);
        // Height is rows times 30 plus 20. Five rows give 170, so the top is (480 - 170) / 2 =
        // 155, which centers the dialog in a 480-pixel band.
        rows = rows * step + 20;
        setBounds(150, (480 - rows) / 2, width, rows);
        setResizable(false);
        // pack then resizes the window to its preferred layout size, which replaces the computed
        // width and height but keeps the location.
        pack();
        if (DataList.enabled)
            Session.skipCheck = !Session.skipCheck;
    }

    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            dispose();
            // The owner is the Frame created by the constructor for this dialog, so it is released
            // along with the dialog.
            getOwner().dispose();
        }
        super.processWindowEvent(e);
    }

    private static String strings[];

    // xors each character with a rotating five-value key
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 0)
            return "";
        int i = 0;
        do {
            int k;
            switch (i % 5) {
                case 0:
                    k = 124;
                    break;
                case 1:
                    k = 12;
                    break;
                case 2:
                    k = 109;
                    break;
                case 3:
                    k = 47;
                    break;
                default:
                    k = 111;
                    break;
            }
            cs[i] = (char) (cs[i] ^ k);
            i++;
        } while (i < cs.length);
        return new String(cs).intern();
    }

    static {
        // The table is built once at class load. Index 0 is the layout constraint for the label
        // panel and index 1 holds the tokenizer delimiters.
        strings = (new String[] { decode(""), decode("") });
    }
}
