/*
 * Prints lines into a Message dialog's list; flush empties the list and drops the stored caret
 * offsets.
 */
package sav.base.i;

import sav.parse.Printer;

public class MessageWin implements Printer {
    Message msg;

    MessageWin (Message msg) {
        this.msg = msg;
    }

    public void println (String s) {
        msg.list.add (s);
    }

    public void flush () {
        msg.list.removeAll ();
        msg.position = null;
    }
}
