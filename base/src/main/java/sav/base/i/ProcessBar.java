/*
 * Adapts a status bar to Status output: each line replaces the bar text, vetoed changes are
 * ignored, and flush clears the bar.
 */
package sav.base.i;

import java.beans.PropertyVetoException;

import sav.parse.Status;

import symantec.itools.awt.StatusBar;

public class ProcessBar extends Status {
    StatusBar sb;

    ProcessBar (StatusBar sb) {
        this.sb = sb;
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
