package sav.base.i;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Properties;

import sav.base.n.VClass;
import sav.parse.Failure;
import sav.parse.Script;
import sav.parse.Session;
import sav.parse.Statement;

import symantec.itools.awt.StatusBar;


/**
 * A class to perform the entry into a <b> base </b>
 * and its immediate processing.
 */

@SuppressWarnings("serial")
public class Entry extends Frame
{

/**
 * Object to enter new data into the <b> base </b>.<br>
 * Takes its own entered <b> base </b> name.
 *
 * @exception IOException is thrown
 * because the file <b> base </b> <u> Common </u>.ass,
 * that necessary for the entry,
 * is absent in the current directory
 *
 * @see #Entry(String, String)
 */
  public Entry() throws IOException
  {
    // Uses the current directory as root and Common.ass as the base.
    this(".", "Common.ass");
  }

/**
 * The heart of the object is the communication area with the session.
 */
  Session ss;

/**
 * The text of the current script.
 */
  String text;

/**
 * The current script.
 */
  Script scr;

/**
 * Window that displays messages about lexical, syntactic
 * and some other errors.
 */
  Message message;

/**
 * Window which shows reports from the script commands, in particular,
 * results of a request in Session.
 */
  Report report;

/**
 * Window to display the history
 * of the correct data scripts entered into the <b> base </b>.
 */
  History history;

/**
 * The file separator of the operating system.
 */
  String fileSeparator;

/**
 * The current directory of the script files.<br>
 * Assigned after a successful open or save command.<br>
 * Usually should be an inner subdirectory of the session directory.
 */
    String dirName;

/**
 * The default script file name.
 */
  String fileName = "Entry.z";

/**
 * Context-sensitive helper on the main theme.
 */
  HAdvices adv;

/**
 * Context-sensitive helper to navigate the <b> base </b>.
 */
  HPrepare prep;

/**
 * The dimension of the current screen.
 */
  Dimension dim;


// Status bars:

/**
 * Bound to the text of a current data fragment.
 */
  LineBar stDataLine;

/**
 * Bound to the text of a current script line.
 */
  LineBar stLine;

/**
 * Indicates the current position of the session.
 */
  DataBaseBar stDataBase;

/**
 * Indicates the current state of the process and its probability.
 */
  ProcessBar stProcess;

/**
 * The line separator of the osiented operating system.
 */
  String lineSeparator;

/**
 * Responds to exit from Enter and forced
 * program termination.
 */
  class WindowHandler extends WindowAdapter {

    public void windowClosing(WindowEvent e) {
      // All cleanup and the exit run only if the session closes. If close throws, the windows stay
      // open and the program keeps running.
      try {
        ss.close();
        ss = null;
        report.dispose();
        message.dispose();
        history.dispose();
        dispose();
        // the following shoud free memory:
        System.runFinalization();
        System.exit(0);
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }

  }

/**
 * Auxilary dialog for accessing a file
 * containing the contents of the current window.
 */
  FileDialog saveFileDialog = new FileDialog (this);

/**
 * Auxilary dialog for accessing a file,\n
 * whose content will be the new content of the current window.
 */
  FileDialog openFileDialog = new FileDialog (this);

/**
 * Script text area.
 */
  TextArea textArea = new TextArea();

  Panel statusPanel = new Panel();

/**
 * Status bar to display the state session processes.
 */
  StatusBar sbProcess = new StatusBar();

/**
 * Status bar to display the state of the current base.
 */
  StatusBar sbDataBase = new StatusBar();

/**
 * The main menu.
 */
  MenuBar mainMenuBar = new MenuBar();
  Menu mFile = new Menu();
  MenuItem miNew = new MenuItem();
  MenuItem miOpen = new MenuItem();
  MenuItem miSave = new MenuItem();
  MenuItem miSaveAs = new MenuItem();
  MenuItem miSaveHistoryAs = new MenuItem();
  MenuItem miExit = new MenuItem();
  Menu mScript = new Menu();
  MenuItem miInsert = new MenuItem();
  MenuItem miAnalyze = new MenuItem();
  MenuItem miExecute = new MenuItem();
  Menu mTools = new Menu();
  MenuItem miNavigate = new MenuItem();
  Menu mHelp = new Menu();
  MenuItem miHAdvice = new MenuItem();
  MenuItem miHPrepare = new MenuItem();
  MenuItem miAbout = new MenuItem();

  class MenuAction implements ActionListener {
    public void actionPerformed (ActionEvent e) {
      Object source = e.getSource();
      if (source == miNew) new_Action();
      else if (source == miOpen) open_Action();
      else if (source == miSave) save_Action();
      else if (source == miSaveAs) saveAs_Action();
      else if (source == miSaveHistoryAs) saveHistoryAs_Action();
      else if (source == miInsert) insert_Action();
      else if (source == miAnalyze) analyse_Action();
      else if (source == miExecute) execute_Action();
      else if (source == miHAdvice) advice_Action();
      else if (source == miHPrepare) prepare_Action();
      else if (source == miAbout) about_Action();
      else if (source == miExit) exit_Action();
      else if (source == miNavigate) navigate();
    }
  }

/**
 * Responds to some keyboard events.
 */
  class KeyHandler extends KeyAdapter {
    public void keyReleased(KeyEvent e) {
      int key = e.getKeyCode();
      if (key == KeyEvent.VK_F12) execute_Action();
      else if (key == KeyEvent.VK_F11) analyse_Action();
      // This is a separate test, not part of the else chain. F1 is checked for every key.
      if (key == KeyEvent.VK_F1) advice_Action();
    }

  }

/**
 * Creates an instance of the entry with the read permission to the data <b> base </b>.<br>
 * Uses the <b> base </b> given by its relative name from the directory <b> root </b>.
 *
 * @param root oriented name of current subdirectory.
 * @param base name of the enterred <b> base </b>.
 *
 * @exception IOException is thrown if the file <b> base </b> is absent.
 *
 * @see Session#Session(String)
 * @see Session#modifyBase(String)
 */

  public Entry(String root, String base) throws IOException

  {
    Properties props = new Properties (System.getProperties());
    fileSeparator = props.getProperty("file.separator");
    Toolkit tk = Toolkit.getDefaultToolkit();
    dim = tk.getScreenSize();
    int hWidth = dim.width / 2;
    // Example: a 1920x1080 screen gives a 960x920 frame.
    int hHeight = dim.height - 120 - 40;
    this.setLayout(new BorderLayout(0,0));
    this.setBackground(Color.white);
    this.setFont(new Font("Dialog", Font.PLAIN, 12));
    this.setSize(hWidth, hHeight);
    saveFileDialog.setMode(FileDialog.SAVE);
    saveFileDialog.setTitle("Entry Save");
    saveFileDialog.setDirectory(root);
    openFileDialog.setMode(FileDialog.LOAD);
    openFileDialog.setTitle("Entry Open");
    openFileDialog.setDirectory(root);

// -- main window:

    this.add("Center", textArea);
    textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
    // The text area is 20 px shorter than the frame to leave room for the 20 px status panel.
    textArea.setBounds(0,0,hWidth,hHeight - 20);
    // With a null layout the status bars keep absolute bounds. sbProcess takes 0..140 and
    // sbDataBase takes 140..372.
    statusPanel.setLayout(null);
    this.add("South", statusPanel);
    statusPanel.setBackground(Color.lightGray);
    statusPanel.setFont(new Font("Dialog", Font.PLAIN, 11));
    statusPanel.setBounds(0,hHeight - 20,hWidth,20);
    // Each setter is wrapped alone so a veto of one does not skip the rest; vetoes are ignored.
    try {
      sbProcess.setBevelStyle(0);
    } catch (PropertyVetoException e) {}
    try {
      sbProcess.setIPadBottom(0);
    } catch (PropertyVetoException e) {}
    try {
      sbProcess.setBorderColor (Color.lightGray);
    } catch (PropertyVetoException e) {}
    try {
      sbProcess.setPaddingRight(1);
    } catch (PropertyVetoException e) {}
    try {
      sbProcess.setPaddingBottom(1);
    } catch (PropertyVetoException e) {}
    try {
      sbProcess.setPaddingTop(1);
    } catch (PropertyVetoException e) {}
    try {
      sbProcess.setIPadTop(0);
    } catch (PropertyVetoException e) {}
    try {
      sbProcess.setPaddingLeft(1);
    } catch (PropertyVetoException e) {}
    statusPanel.add(sbProcess);
    sbProcess.setBounds(0,0,140,20);

    try {
      sbDataBase.setBevelStyle(0);
    } catch (PropertyVetoException e) {}
    try {
      sbDataBase.setIPadBottom(0);
    } catch (PropertyVetoException e) {}
    try {
      sbDataBase.setBorderColor (Color.lightGray);
    } catch (PropertyVetoException e) {}
    try {
      sbDataBase.setPaddingRight(1);
    } catch (PropertyVetoException e) {}
    try {
      sbDataBase.setPaddingBottom(1);
    } catch (PropertyVetoException e) {}
    try {
      sbDataBase.setPaddingTop(1);
    } catch (PropertyVetoException e) {}
    try {
      sbDataBase.setIPadTop(0);
    } catch (PropertyVetoException e) {}
    try {
      sbDataBase.setPaddingLeft(1);
    } catch (PropertyVetoException e) {}
    statusPanel.add(sbDataBase);
    sbDataBase.setFont(new Font("Dialog", Font.PLAIN, 11));
    sbDataBase.setBounds(140,0,232,20);
    this.setTitle("Sav ZInterpreter - " + fileName);

// -- main menu:

    mFile.setLabel("File");
    mFile.add(miNew);
    miNew.setLabel("New");
    mFile.add(miOpen);
    miOpen.setLabel("Open...");
    mFile.add(miSave);
    miSave.setLabel("Save");
    mFile.add(miSaveAs);
    miSaveAs.setLabel("Save As...");
    mFile.addSeparator();
    mFile.add(miSaveHistoryAs);
    miSaveHistoryAs.setLabel("Save History As...");
    mFile.addSeparator();
    mFile.add(miExit);
    miExit.setLabel("Exit");
    mainMenuBar.add(mFile);
    mScript.setLabel("Script");
    mScript.add(miInsert);
    miInsert.setLabel("Insert Fragment...");
    mScript.addSeparator();
    mScript.add(miAnalyze);
    miAnalyze.setLabel("Analyze Syntax (F11)");
    mScript.add(miExecute);
    miExecute.setLabel("Execute Script (F12)");
    mainMenuBar.add(mScript);
    mTools.setLabel("Tools");
    mTools.add(miNavigate);
    miNavigate.setLabel("Database Navigator");
    mainMenuBar.add(mTools);
    mHelp.setLabel("Help");
    mHelp.add(miHAdvice);
    miHAdvice.setLabel("General Advices");
    mHelp.add(miHPrepare);
    miHPrepare.setLabel("Prepare Navigation");
    mHelp.add(miAbout);
    miAbout.setLabel("About ZInterpreter");
    mainMenuBar.add(mHelp);
    mainMenuBar.setHelpMenu(mHelp);
    this.setMenuBar(mainMenuBar);

    miNew.setShortcut(new MenuShortcut(KeyEvent.VK_N, false));
    miOpen.setShortcut(new MenuShortcut(KeyEvent.VK_O, false));
    miInsert.setShortcut(new MenuShortcut(KeyEvent.VK_I, false));
    miSave.setShortcut(new MenuShortcut(KeyEvent.VK_S, false));
    miSaveAs.setShortcut(new MenuShortcut(KeyEvent.VK_E, false));
    miSaveHistoryAs.setShortcut(new MenuShortcut(KeyEvent.VK_H, false));
    // Execute Script is bound to Enter with the platform menu modifier, in addition to F12.
    miExecute.setShortcut(new MenuShortcut(KeyEvent.VK_ENTER, false));

    MenuAction mAction = new MenuAction();
    miNew.addActionListener(mAction);
    miOpen.addActionListener(mAction);
    miInsert.addActionListener(mAction);
    miSave.addActionListener(mAction);
    miSaveAs.addActionListener(mAction);
    miSaveHistoryAs.addActionListener(mAction);
    miExit.addActionListener(mAction);
    miAnalyze.addActionListener(mAction);
    miExecute.addActionListener(mAction);
    miHAdvice.addActionListener(mAction);
    miHPrepare.addActionListener(mAction);
    miAbout.addActionListener(mAction);
    miNavigate.addActionListener(mAction);
  
    WindowHandler wh = new WindowHandler();
    this.addWindowListener(wh);

// -- side windows:

    adv = new HAdvices(this, false);
    prep = new HPrepare(this, false);
    message = new Message(this, false);
    history = new History(this, false);
    report = new Report(this, false);

// -- screen placement:

    int x = 0;
    int y = 0;
    this.setLocation(x,y);
    this.setVisible(true);
    message.setLocation(x,y+this.getSize().height);
    message.setVisible(true);
    history.setLocation(x+this.getSize().width,y);
    history.setVisible(true);
    report.setLocation(x+this.getSize().width,y+history.getSize().height);
    report.setVisible(true);

// -- subwindow textarea event handlers:

    KeyHandler ch = new KeyHandler();
    textArea.addKeyListener(ch);
    report.textArea.addKeyListener(ch);
    history.textArea.addKeyListener(ch);
    message.list.addKeyListener(ch);

// -- acts of validation of an entry:

    try {
      ss = new Session(root);
      ss.setContext(this);
      ss.setEmptyLineReporting(true);
      ss.modifyBase(base);
    } catch (Throwable t) {
      t.printStackTrace();
      message.list.add(t + ": Opening " + base);
      message.show();
      base = "Temporary.ass";
      new File(base).delete();
      if (ss == null) { // the root itself failed: the current directory
        ss = new Session();
        ss.setContext(this);
        ss.setEmptyLineReporting(true);
      }
      ss.modifyBase(base);
    }
    // Status bars and the message printer are wired into the session only after a base is set, in
    // either path.
    stLine = new LineBar(message.sbLine, 1);
    stLine.setInfo("Script...");
    ss.setScriptLineStatus(stLine);
    stDataLine = new LineBar(message.sbDataLine, 10);
    stDataLine.setInfo("Data...");
    ss.setDataLineStatus(stDataLine);
    stDataBase = new DataBaseBar(sbDataBase);
    ss.setDataBaseStatus(stDataBase);
    stProcess = new ProcessBar(sbProcess);
    ss.setProcessStatus(stProcess);
    prtMessage = new MessageWin(message);
    ss.setMessagePrinter(prtMessage);
    lineSeparator = System.getProperty("line.separator"); // operation system oriented;
    this.show();
    textArea.setCaretPosition(0);
    textArea.requestFocus();
  }


/**
 * Initial message printer.
 */
  MessageWin prtMessage;

// -- commands:

/**
 * Resets script subject and name.
 */
  void new_Action() {
    fileName = "Entry.z";
    this.setTitle("Sav ZInterpreter - " + fileName);
    textArea.setText("");
    textArea.requestFocus();
  }

/**
 * Reads contents of interpreted file
 */
  void open_Action() {
    openFileDialog.setTitle("Entry Open");
    openFileDialog.setFile("*.z");
    openFileDialog.show();
    String file = openFileDialog.getFile();
    String dir = openFileDialog.getDirectory();
    // A cancelled dialog returns null and leaves the current file name unchanged.
    if (file == null) return;
    try {
      fileName = file;
      dirName = dir;
      this.setTitle("Sav ZInterpreter - " + dirName + fileName);
      File f = new File (dirName + fileName);
      FileInputStream fis = new FileInputStream (f);
      byte textByte[] = new byte[(int)f.length()];
      try {
        fis.read(textByte);
      } finally {
        fis.close();
      }
      textArea.setText(new String(textByte));
      textArea.requestFocus();
    } catch (IOException ex) {
      ex.printStackTrace();
      message.list.add(ex + ": Opening " + fileName);
    }
  }

/**
 * Saves current file.
 */
  void save_Action() {
    // dirName stays null until a dialog returns a directory. Until then Save behaves like Save As.
    if (dirName == null) {	// the first access from a new instance
      saveFileDialog.setFile(fileName);
      saveFileDialog.show();
      dirName = saveFileDialog.getDirectory();
      fileName = saveFileDialog.getFile();
      if (fileName != null) this.setTitle("Sav ZInterpreter - " + dirName + fileName);
    }
    if (fileName == null) return;	// the dialog is cancelled
    try {
      save(dirName+fileName, textArea.getText());
    } catch (IOException ex) {
      ex.printStackTrace();
      message.list.add(ex + ": Saving " + fileName);
    }
  }

  void save(String nameNew, String text) throws IOException
  {
    // "\r\n", "\r" and "\n" each end a line. So CRLF and LF both become the platform
    // separator, and empty lines are kept.
    Iterator<String> st = text.lines().iterator();
    PrintWriter pw = new PrintWriter (new BufferedWriter (new FileWriter (nameNew)));
    while(st.hasNext())
    {
      String lin = st.next();
      pw.println(lin);
    }
    pw.close();
  }

/**
 * Saves current file under new file name.
 */
  void saveAs_Action() {
    saveFileDialog.setDirectory(dirName);
    saveFileDialog.setFile(fileName);
    saveFileDialog.show();
    // dirName is overwritten before the cancel check. A cancel leaves it null, so the next Save
    // opens the dialog again.
    dirName = saveFileDialog.getDirectory();
    fileName = saveFileDialog.getFile();
    if (fileName == null) return;	// the dialog is cancelled
    try {
      save(dirName + fileName, textArea.getText());
    } catch (IOException ex) {
      ex.printStackTrace();
      message.list.add(ex + ": Saving as " + fileName);
    }
    this.setTitle("Sav ZInterpreter - " + dirName + fileName);
  }

/**
 * Saves history contents after editing.
 */
  void saveHistoryAs_Action() {
    saveFileDialog.setDirectory(history.dirName);
    saveFileDialog.setFile(history.fileName);
    saveFileDialog.show();
    history.dirName = saveFileDialog.getDirectory();
    history.fileName = saveFileDialog.getFile();
    if (history.fileName != null) {		// the dialog is not cancelled
      try {
        save(history.dirName+history.fileName, history.textArea.getText());
        history.textArea.setText("");
      } catch (IOException ex) {
        ex.printStackTrace();
        message.list.add(ex + ": Storing " + history.fileName);
      }
    }
    // The history is cleared only once it is written; it is shown in every case.
    history.setVisible(true);
  }

/**
 * Inserts contents of a file at the current cursor point.
 */
  void insert_Action() {
    openFileDialog.setTitle("Entry Insert");
    openFileDialog.setFile("*.ass;*.z;*.tab;*.sdb");
    openFileDialog.show();
    String file = openFileDialog.getFile();
    String dir = openFileDialog.getDirectory();
    if (file == null) return;
    try {
      // Base files are not copied in. A $base directive naming the file is inserted instead, with
      // backslashes turned into '/'.
      if (file.endsWith(".ass") || file.endsWith(".sdb")) {
        StringBuffer sb = new StringBuffer();
        sb.append("$base \"");
        sb.append(dir.replace('\\', '/'));
        sb.append(file.replace('\\', '/'));
        sb.append("\";\n");
        int pos = textArea.getCaretPosition();
        textArea.insert(sb.toString(), pos);
        textArea.requestFocus();
        return;
      }
      // Only the first line of a .tab file is read; it becomes the "< ... >" header ahead of an
      // $rt($file ...) call.
      if (file.endsWith(".tab")) {
        LineNumberReader lnr =
          new LineNumberReader(new FileReader(dir+file));
        String s;
        try {
          s = lnr.readLine();
        } finally {
          lnr.close();
        }
        StringBuffer sb = new StringBuffer();
        sb.append("< ").append(s);
        sb.append(" >\n");
        sb.append("$rt($file \"");
        sb.append(dir.replace('\\', '/'));
        sb.append(file.replace('\\', '/'));
        sb.append("\");\n");
        int pos = textArea.getCaretPosition();
        textArea.insert(sb.toString(), pos);
        textArea.requestFocus();
        return;
      }
      // Any other file is inserted as raw text and also becomes the current file and directory. A
      // later Save writes to that path.
      fileName = file;
      dirName = dir;
      File f = new File (dirName + fileName);
      byte textByte[] = new byte[(int)f.length()];
      FileInputStream fis = new FileInputStream (f);
      try {
        fis.read(textByte);
      } finally {
        fis.close();
      }
      int pos = textArea.getCaretPosition();
      textArea.insert (new String(textByte), pos);
      textArea.requestFocus();
    } catch (IOException ex) {
      ex.printStackTrace();
      message.list.add(ex + ": Opening " + fileName);
    }
  }

/**
 * Calls context helper window to be acquainted
 * with ways to navigate databases.
 */
   void prepare_Action() {
     prep.show();
  }

/**
 * Calls context helper window to be acquainted
 * with the features of Entry.
 *
 * @see Session#modifyBase(String)
 */
   void advice_Action() {
     adv.show();
  }

/**
 * Shows the About dialog.
 */
   void about_Action() {
     About ab = new About(this, true);
     ab.show();
  }


/**
 * Posts a window closing event to exit.
 *
 * @see Session#close()
 */
  void exit_Action() {
    EventQueue eq = Toolkit.getDefaultToolkit().getSystemEventQueue();
    // Exit posts a closing event instead of calling System.exit, so it goes through the same
    // cleanup as the window close button.
    eq.postEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
  }

/**
 * Navigate the database.
 */
  void navigate() {
    VClass vc = new VClass(this);
    try {
      // The session is closed before the navigator opens the base named in the status bar.
      ss.close();
      String name = stDataBase.get();
      vc.prepare(name);
      vc.fill();
      vc.show();
    } catch (Exception ex) {
      vc.setVisible(false);
      vc.dispose();
      ex.printStackTrace();
      message.list.add(ex.toString());
      message.show();
    }
  }

/**
 * Performs script analysis calling analyse and close methods.
 *
 * @see #analyse()
 * @see Session#close()
 */
  void analyse_Action() {
    analyse();
    try {
      // The session is closed after every analysis run, even a failed one.
      ss.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }
  void analyse() {
    text = textArea.getText();
    scr = new Script(text);
    prtMessage.flush();
    ss.analyse(scr);
    // Error offsets are kept in message.position. If errors exist but the array is empty, the
    // message window is not shown, but this frame is still brought up.
    if (ss.hasErrors()) {
      sav.parse.Error[] err = ss.errors();
      int n = err.length;
      if (n > 0)
      {
        message.position = new int[n];
        for (int i = 0; i < n; i++) message.position[i] = err[i].position();
        message.setVisible(true);
      }
      setVisible(true);
    } else if (scr.hasStatements()) // no errors here
      prtMessage.println("Analysis successful!");
  }

/**
 * Performs script execution calling execute and close methods.
 *
 * @see #execute()
 * @see Session#close()
 */
  void execute_Action() {
    execute();
    try {
      // As with analysis, the session is closed after every run.
      ss.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

/**
 * Executes the current script.
 *
 * @see #analyse()
 * @see Session#execute(Script)
 */
  void execute() {
    analyse		// sets text, scr, message
      ();
    // Execution runs only on an error-free script that has at least one statement.
    if ((ss.hasErrors())
      || (!scr.hasStatements())) return;
    else {
      prtMessage.flush();
      ss.execute(scr);
      String s = ss.report();
      // A report is shown only when it is non-empty and the commutator is not off.
      if (s.length() != 0 && !ss.getCommutator().isOff()) {
        report.textArea.append(s);
        report.textArea.append(lineSeparator);
        report.setVisible(true);
      }
      Failure[] f = ss.failures();
      int n = f.length;
      Statement cur = ss.curStatement();
      // No current statement means the whole script ran. All of it moves to history and the editor
      // is cleared.
      if (cur == null) {
        history.textArea.append(text);
        char ch = ';';
        // Scans back to the last character above a space. For empty text ch stays ';', so no
        // semicolon is added.
        for (int i = text.length() - 1; i >= 0; i--)
        { // finding the first nondelimiter symbol from the end:
          ch = text.charAt(i);
          if (ch > ' ' && ch != ' ' && ch != '\u00a0') break;
        }
        // guaranteeing the final semicolon:
        if (ch != ';') history.textArea.append(";");
        history.textArea.append(lineSeparator);
        textArea.setText("");
      } else {
        // A non-null current statement means execution stopped there. Text before its start goes
        // to history, and the rest from that offset stays in the editor.
        int begin = cur.begin();
        // the beginning of the current command.
        // in text and history
        history.textArea.append(text.substring(0, begin));
        history.textArea.append(lineSeparator);
        textArea.setText("");
        // The remaining statement should stay on its original line. So line - 1 separators are put
        // back in front of it, and padLength counts their length to shift error offsets.
        int padLength = 0;
        // the length of the empty lines prepended to the remaining text.
        int len = lineSeparator.length();
        // the separator length.
        int line = cur.getLineNumber();
        // the line number of the current command.
        for (int i = 1; i < line; i++) {
          textArea.append(lineSeparator);
          padLength += len;
        }
        // the positions of errors:
        message.position = new int[n];
        for (int i = 0; i < n; i++) {
          // distribution of errors from remaining part, where they are found:
          int pos = f[i].position();
          // A failure before the restart point maps to offset 0 and one at the restart point maps
          // to padLength. A failure after it keeps its distance from that point. Example: begin
          // 50, statement on line 4, separator "\n", so padLength 3; a failure at 57 maps to
          // 57 - (50 - 3) = 10.
          if (pos < begin) message.position[i] = 0;
          else if (pos == begin) message.position[i] = padLength;
          else message.position[i] =
                 pos - (begin-padLength);
        }
        textArea.append(text.substring(begin, text.length()));
      }
      // Keeps text in step with what is left in the editor after the move to history.
      text = textArea.getText();
      if (!ss.hasErrors() && ss.curStatement() == null)
      { // successful execution:
        prtMessage.println("Execution successful!");
        if (ss.hasFailures()) {
          message.setVisible(true);
        }
      }
      else
      {
        message.setVisible(true);
      }
      setVisible(true);
    } // if
  } // execute
}
