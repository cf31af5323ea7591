/*
 * Modal dialog, owned by a new frame created just for it, that shows up to 20 lines of a message
 * as one centred label per line. Closing it disposes of both the dialog and that frame.
 */
package sav.base.i;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

/** Reminder window.
*/
class Reminder extends Dialog {
    Reminder (String title, String message) {
        super(new Frame(), title, true);
        StringTokenizer ms = new StringTokenizer(message, "\r\n");
        // Only the first 20 lines are shown; StringTokenizer treats consecutive CR and LF
        // characters as one separator, so empty lines are skipped.
        int n = ms.countTokens();
        if (n > 20) n = 20;
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        Panel panel = new Panel();
        panel.setLayout(new GridLayout(n, 1));
        int frWidth = 0;
        for (int i=0; i<n; i++) {
            String s = ms.nextToken();
            // Width is estimated at 7 pixels per character of the longest line, with a minimum of
            // 300; for example, a 60-character line gives 420.
            if (s.length()*7 > frWidth) frWidth = s.length()*7;
            panel.add(new Label(s, Label.CENTER));
        }
        if (frWidth < 300) frWidth = 300;
        add(panel, BorderLayout.CENTER);
        int frHeight = 30*n + 20;
        // For n lines the height is 30n+20, centred in a 480-pixel span at x 150; for example, 5
        // lines give a height of 170 at y 155. pack then resizes the dialog to the labels'
        // preferred size and keeps this location.
        setBounds(150, (480 - frHeight)/2, frWidth, frHeight);
        setResizable(false);
        pack();
    }

    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            dispose();
            getOwner().dispose();
        }
        super.processWindowEvent(e);
    }
}
