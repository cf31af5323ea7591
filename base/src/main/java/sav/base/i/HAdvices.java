package sav.base.i;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Context-sensitive helper.
 *
 * @see #HAdvices(Frame, String, boolean)
 * @see Entry#advice_Action()
 */
public class HAdvices extends Dialog
{

  class WindowHandler extends WindowAdapter
  {
    public void windowClosing(WindowEvent e)
    {
      // Hides rather than disposes, so advice_Action can show the same dialog again.
      setVisible(false);
    }
  }

/**
 * Creates dialog called "General advices".
 *
 * @param parent the owner frame
 * @param modal whether the dialog is modal
 *
 * @see Frame
 */

  public HAdvices(Frame parent, boolean modal)
  {
    super(parent, modal);
    this.setLayout(new BorderLayout(0,0));
    this.setBackground(Color.white);
    this.setFont(new Font("Dialog", Font.PLAIN, 11));
    this.setSize(300, 280);
    this.setVisible(false);

    TextArea textArea1 = new TextArea("", 0, 0, TextArea.SCROLLBARS_NONE);
    textArea1.setEditable(false);
    this.add("Center", textArea1);
    textArea1.setBackground(Color.cyan);
    textArea1.setFont(new Font("Dialog", Font.PLAIN, 12));
    textArea1.setBounds(0,0,300,280);
    this.setTitle("General advices");
    textArea1.setText
    (
      "\tGENERAL ADVICES\n\n"+
      " Full description of Zigzag Language is in the \n"+
      " Doc/Index.html.\n\n"+
      " Simple *.z Zigzag programs are in the demo/Notes\n"+
      " directory, use File>Open... menu.\n\n"+
      " Text area is editable in Entry, History, and Report\n"+
      " windows, use standard keyboard:\n"+
      " Shift+arrow - Select,\n"+
      " Ctrl+C (Ctrl+Ins) - Copy,\n"+
      " Ctrl+X (Shift+Del) - Cut,\n"+
      " Ctrl+V (Shift+Ins) - Paste,\n"+
      " Ctrl+Z - Undo."
    );

    WindowHandler wh = new WindowHandler();
    this.addWindowListener(wh);

    Toolkit tk = Toolkit.getDefaultToolkit();
    Dimension dim = tk.getScreenSize();
    // Places the dialog in the bottom-right corner, 40 px above the screen bottom. Example:
    // 1920x1080 gives x 1620, y 760. This relies on setSize above.
    int x = dim.width - this.getBounds().width;
    int y = dim.height - this.getBounds().height - 40 ;
    this.setLocation(x,y);
  }

/**
 * Creates the dialog with the given title.
 *
 * @param parent the owner frame
 * @param title the dialog title
 * @param modal whether the dialog is modal
 *
 * @see HAdvices#HAdvices(Frame, boolean)
 */

  public HAdvices(Frame parent, String title, boolean modal)

  {
    this(parent, modal);
    // Replaces the "General advices" title set by the other constructor.
    this.setTitle(title);
  }
}
