/*
 * Adapts a status bar to LineStatus output: each printed line replaces the bar's text, a vetoed
 * change is ignored, and flush clears the bar.
 */
package sav.base.i;

import java.beans.PropertyVetoException;

import sav.parse.LineStatus;

import symantec.itools.awt.StatusBar;

public class LineBar extends LineStatus {
    StatusBar sb;

    LineBar (StatusBar sb) {
        this (sb, 1);
    }

    LineBar (StatusBar sb, int logInterval) {
        this.sb = sb;
        setLogInterval(logInterval);
    }

    public void println (String s) {
        try {
            sb.setStatusText (s);
        } catch (PropertyVetoException e) {
        }
    }

    public void flush () {
        sb.clear ();
    }
}
