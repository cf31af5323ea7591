/*
 * Builds a modal dialog that shows the tokens of a text as centered labels, at most twenty, above
 * a ten-column text field with a right-aligned label. A ConfirmListener built with this dialog is
 * registered for the field's action event, so pressing Enter in the field hands control to it. The
 * constructor assigns only input; title, items, message and count are not set here.
 */
package sav.parse;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.StringTokenizer;

import sav.outfit.DataList;

class PromptDialog extends Dialog {
    TextField input;
    String title;
    String items;
    String message;
    int count;

    PromptDialog(String title, String lines, String label) {
        super(new Frame(), title, true);
        input = new TextField(10);
        int rows = 0;
        // The text is split on the delimiters held in strings[1], and the row count is capped at
        // twenty before the grid is sized.
        StringTokenizer xstk = new StringTokenizer(lines, strings[1]);
        rows = xstk.countTokens();
        if (rows > 20)
            rows = 20;
        setLayout(new BorderLayout());
        Panel p = new Panel();
        if (Session.skipCheck)
            DataList.enabled = !DataList.enabled;
        int i = 0;
        for (p.setLayout(new GridLayout(rows, 1)); i < rows; i++) {
            Label l = new Label(xstk.nextToken(), Label.CENTER);
            p.add(l);
        }

        // The label grid and the input row go into the dialog's BorderLayout under the constraints
        // strings[0] and strings[2].
        add(p, strings[0]);
        p = new Panel();
        p.add(new Label(label, Label.RIGHT));
        p.add(input);
        add(p, strings[2]);
        ConfirmListener spl = new ConfirmListener(this);
        input.addActionListener(spl);
        // Height is rows times 30 plus 60, which leaves room for the input row. Four rows give
        // 180, placed at top (480 - 180) / 2 = 150 with a fixed width of 300.
        rows = rows * 30 + 60;
        setBounds(150, (480 - rows) / 2, 300, rows);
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
                    k = 54;
                    break;
                case 1:
                    k = 111;
                    break;
                case 2:
                    k = 58;
                    break;
                case 3:
                    k = 24;
                    break;
                default:
                    k = 107;
                    break;
            }
            cs[i] = (char) (cs[i] ^ k);
            i++;
        } while (i < cs.length);
        return new String(cs).intern();
    }

    static {
        // The table is built once at class load, and each entry passes through decode.
        strings = (new String[] { decode(""), decode(""), decode("") });
    }
}
