/*
 * Text editor frame for a report: a monospaced text area with a File menu whose New, Open, Save
 * and Save As items share one listener that dispatches by source item. The current file is tracked
 * in dirName and fileName, and the title mirrors them. Reading uses a FileInputStream directly,
 * while writing is delegated to the owning Entry frame's save method. I/O errors are printed and
 * added as a line to the Entry message list.
 */
package sav.base.i;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/** Report window.
*/
public class Report extends Frame {
    Entry entry;
    String fileSeparator;
    /**
     * Directory returned by the last file dialog; while it is null, Save prompts for a location.
     */
    String dirName;
    /**
     * Name shown in the title and proposed to the save dialog; it becomes null when a file dialog
     * is cancelled.
     */
    String fileName = "Report.txt";
    FileDialog saveFileDialog = new FileDialog (this);
    FileDialog openFileDialog = new FileDialog (this);
    TextArea textArea = new TextArea ();
    MenuBar mbReport = new MenuBar ();
    Menu mFile = new Menu ();
    MenuItem miNew = new MenuItem ();
    MenuItem miOpen = new MenuItem ();
    MenuItem miSave = new MenuItem ();
    MenuItem miSaveAs = new MenuItem ();
    
    class SymWindow extends java.awt.event.WindowAdapter {
        public void windowClosing (java.awt.event.WindowEvent event) {
            setVisible (false);
        }
    }
    
    class MenuAction implements java.awt.event.ActionListener {
        public void actionPerformed (java.awt.event.ActionEvent event) {
            Object source = event.getSource ();
            if (source == miNew){
                new_Action ();
            }
            else if (source == miOpen){
                open_Action ();
            }
            else if (source == miSave){
                save_Action ();
            }
            else if (source == miSaveAs){
                saveAs_Action ();
            }
        }
    }

    /**
     * The frame argument is cast to Entry, so it must be one; it is used for saving and for error
     * messages.
     */
    public Report (Frame frame, boolean isModal) {
        entry = (Entry) frame;
        Properties prop = new Properties (System.getProperties ());
        fileSeparator = prop.getProperty ("file.separator");
        Toolkit toolkit = Toolkit.getDefaultToolkit ();
        Dimension dim = toolkit.getScreenSize ();
        int hWidth = dim.width / 2;
        // Half the screen width and the screen height less 230 pixels; for example, 1280x1024
        // gives 640x794.
        int hHeight = dim.height - 190 - 40;
        setLayout (new BorderLayout (0, 0));
        setFont (new Font ("Dialog", Font.PLAIN, 11));
        setSize (hWidth, hHeight);
        saveFileDialog.setMode (FileDialog.SAVE);
        saveFileDialog.setTitle ("Report Save");
        openFileDialog.setMode (FileDialog.LOAD);
        openFileDialog.setTitle ("Report Open");
        add ("Center", textArea);
        Font font = new Font ("Monospaced", Font.PLAIN, 11);
        textArea.setFont (font);
        textArea.setBounds (0, 0, hWidth, hHeight);
        setTitle (new StringBuffer ("Report - ").append (fileName).toString ());
        mFile.setLabel ("File");
        mFile.add (miNew);
        miNew.setLabel ("New");
        mFile.add (miOpen);
        miOpen.setLabel ("Open...");
        mFile.add (miSave);
        miSave.setLabel ("Save");
        mFile.add (miSaveAs);
        miSaveAs.setLabel ("Save As...");
        mbReport.add (mFile);
        setMenuBar (mbReport);
        // Each shortcut is the platform menu shortcut key without Shift, plus N, O, S, or E for
        // Save As.
        miNew.setShortcut (new MenuShortcut (KeyEvent.VK_N, false));
        miOpen.setShortcut (new MenuShortcut (KeyEvent.VK_O, false));
        miSave.setShortcut (new MenuShortcut (KeyEvent.VK_S, false));
        miSaveAs.setShortcut (new MenuShortcut (KeyEvent.VK_E, false));
        SymWindow aSymWindow = new SymWindow ();
        addWindowListener (aSymWindow);
        MenuAction aMenuAction = new MenuAction ();
        miNew.addActionListener (aMenuAction);
        miOpen.addActionListener (aMenuAction);
        miSave.addActionListener (aMenuAction);
        miSaveAs.addActionListener (aMenuAction);
    }
    /**
     * The title given here replaces the default "Report - Report.txt" title.
     */
    public Report (Frame frame, String title, boolean isModal){
        this (frame, isModal);
        setTitle (title);
    }
    /**
     * Resets the name to the default but keeps dirName, so a later Save writes Report.txt into the
     * last directory without asking.
     */
    void new_Action () {
        fileName = "Report.txt";
        setTitle (new StringBuffer ("Report - ").append (fileName).toString ());
        textArea.setText ("");
        textArea.requestFocus ();
    }
    void open_Action () {
        // The modal dialog blocks until the user picks a file or cancels; on cancel fileName is
        // null and nothing is read.
        openFileDialog.show ();
        fileName = openFileDialog.getFile ();
        dirName = openFileDialog.getDirectory ();
        if (fileName != null) {
            try {
                setTitle (new StringBuffer ("Report - ").append (dirName).append (fileName).toString ());
                File f = new File (new StringBuffer (String.valueOf (dirName)).append (fileName).toString ());
                FileInputStream fis = new FileInputStream (f);
                // The buffer is sized from the file length, and the bytes are decoded with the
                // platform default charset.
                byte [] buffer = new byte [(int)f.length ()];
                try {
                    fis.read (buffer);
                }
                finally {
                    fis.close ();
                }
                textArea.setText (new String (buffer));
                textArea.requestFocus ();
            }
            catch (IOException exc) {
                exc.printStackTrace ();
                entry.message.list.add (new StringBuffer ("").append (exc)
                    .append (": Opening ").append (fileName).toString ());
            }
        }
    }
    void save_Action () {
        // Prompts only when no directory is known; otherwise writes straight to dirName followed
        // by fileName.
        if (dirName == null) {
            saveFileDialog.setFile (fileName);
            saveFileDialog.show ();
            dirName = saveFileDialog.getDirectory ();
            fileName = saveFileDialog.getFile ();
            if (fileName != null)
                setTitle (new StringBuffer ("Report - ").append (dirName).append (fileName).toString ());
        }
        // A cancelled dialog leaves fileName null, so nothing is written.
        if (fileName != null) {
            try {
                entry.save (new StringBuffer (String.valueOf (dirName)).append (
                    fileName).toString (), textArea.getText ());
            }
            catch (IOException exc) {
                exc.printStackTrace ();
                entry.message.list.add (new StringBuffer ("").append (exc)
                    .append (": Saving ").append (fileName).toString ());
            }
        }
    }
    void saveAs_Action () {
        // Opens the dialog at the current directory and name; unlike Save, the title is updated
        // after the write attempt, even when the write failed.
        saveFileDialog.setDirectory (dirName);
        saveFileDialog.setFile (fileName);
        saveFileDialog.show ();
        dirName = saveFileDialog.getDirectory ();
        fileName = saveFileDialog.getFile ();
        if (fileName != null) {
            try {
                entry.save (new StringBuffer (String.valueOf (dirName)).append (
                    fileName).toString (), textArea.getText ());
            }
            catch (IOException exc) {
                exc.printStackTrace ();
                entry.message.list.add (new StringBuffer ("").append (exc)
                    .append (": Saving as ").append (fileName).toString ());
            }
            setTitle (new StringBuffer ("Report - ").append (dirName)
                .append (fileName).toString ());
        }
    }
}
