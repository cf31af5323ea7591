/*
 * Administers a set of database sources under one root directory and runs scripts against them,
 * while collecting errors, failures, status and report output. Public base methods acquire a
 * SourceFile from the EntryCache, keyed by root and file name, then make it the current source
 * `db`, switch its mode and push its path to the database status. Scripts run through analyse,
 * execute or z; each receives this session and reads or writes variables, statuses and printers
 * through it. close flushes `db` and clears the source cache. It then restores or stores the spec,
 * depending on whether errors were recorded. Sessions opened on the same canonical root share one
 * MemberCache through a static, synchronized map.
 */
package sav.parse;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

import sav.exception.NonRecognizableNumberException;
import sav.outfit.DataList;
import sav.outfit.Fielder;
import sav.outfit.Lexis;

/**
 * <p>A Session is an object that entrances to administer an organization of databases identified by a root directory. Regarding a database as the collection of
 * instances of the implementation Base, which binds the sources determined by the paths. Inside the session, a command sequence can be formed by a set of list
 * statements, which is referred as a script. A script can be carried out on one a session. And the statistics can be retrieved from the session to assess the
 * execution.</p>
 * 
 * <p>
 * A Session is also an object that sustains the communication between a hook and the external. Viz, it arranges the input variables from the hook and sends the
 * outputs to a hook.</p>
 */

public class Session implements Lexis {
    boolean bsn = true;
    /**
     * Default commutator. setCommutator can replace it, and getCommutator returns whichever is
     * current.
     */
    Commutator comm = new Commutator();
    /**
     * Caller-owned object that this class only stores and hands back.
     */
    Object context;
    /**
     * Returned by curStatement and reset to null by close and finalize.
     */
    Statement curStm;
    /**
     * Current source. Every base method given an empty file name falls back to db.getPath(), so
     * this must stay non-null; construct creates the first one.
     */
    SourceFile db;
    /**
     * Cache of open sources. Public base methods obtain entries with acquire and the package-level
     * *Internal variants with lookup.
     */
    EntryCache sources;
    boolean emptyLineReporting;
    /**
     * True by default, so z throws a ZException when a script reports errors.
     */
    boolean errExcepted = true;
    /**
     * Accumulated Error objects. The clear methods replace the list with a new DataList rather
     * than emptying it.
     */
    DataList errList;
    /**
     * False by default, so z returns 0 for failures instead of throwing.
     */
    boolean failExcepted;
    DataList failList;
    /**
     * Maps decoded names to negative Integer codes from -1 to -6. Two different keys share -3.
     */
    static final Hashtable hTypes = new Hashtable();
    boolean hideScriptStatus;
    /**
     * Shared by every Session in the process and keyed by canonical root path. Access goes through
     * sharedMembers under a lock on this map.
     */
    static final Hashtable membersByRoot = new Hashtable();
    MemberCache members;
    /**
     * Null unless a printer is set, in which case printMessage and flushMessage do nothing.
     */
    Printer prtMessage;
    /**
     * Starts as a printer over reportText, so report() returns what was printed until another
     * printer replaces it.
     */
    Printer prtReport;
    /**
     * Canonical or absolute form of the root, used as the key for the member and source caches.
     */
    String rootPath;
    boolean scr_modify;
    /**
     * Built by initSpec. close and finalize then use it through restoreSpec or storeSpec.
     */
    CacheEntry spec;
    /**
     * When null, database changes are not reported. The same holds for the other status fields
     * below.
     */
    Status stDataBase;
    LineStatus stDataLine;
    LineStatus stLine;
    Status stProcess;
    /**
     * Backing buffer for the default report printer. report() drains it.
     */
    StringWriter reportText;
    /**
     * Only indices 1 to 6 are filled by the static block below; 0, 7, 8 and 9 stay null.
     */
    static final String[] types = new String[10];
    User user;
    PropertyTable variables;

    static {
        // Each constant passes first through transformChars and then through decodeString, which
        // yields an interned string.
        types[1] = decodeString(transformChars(""));
        types[2] = decodeString(transformChars(""));
        types[3] = decodeString(transformChars(""));
        types[4] = decodeString(transformChars(""));
        types[5] = decodeString(transformChars(""));
        types[6] = decodeString(transformChars(""));

        // The codes are stored as Integer objects because the Hashtable holds only references.
        hTypes.put(decodeString(transformChars("")), new Integer(-1));
        hTypes.put(decodeString(transformChars("")), new Integer(-2));
        hTypes.put(decodeString(transformChars("")), new Integer(-3));
        hTypes.put(decodeString(transformChars("")), new Integer(-3));
        hTypes.put(decodeString(transformChars("")), new Integer(-4));
        hTypes.put(decodeString(transformChars("")), new Integer(-5));
        hTypes.put(decodeString(transformChars("")), new Integer(-6));
    }
    /**
     * Read once at the start of each nameSpec(String) call, so changing it affects later parses
     * only.
     */
    public static boolean skipCheck;
    /**
     * Holds 61 decoded entries, indices 0 to 60. Index 60 is the suffix of the missing-root
     * message, and most of the others are names registered by initSpec.
     */
    private static String[] strings = {
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars("")), decodeString(transformChars("")),
            decodeString(transformChars(""))
            };

    /**
     * Runs construct first so every field exists before the root is checked. correctFile converts
     * foreign separators, and a missing root throws IOException. The canonical path lets different
     * spellings of one root share a MemberCache.
     */
    public Session(String root) throws IOException {
        construct();
        File rt = correctFile(new File(root));
        if (!rt.exists())
            throw new IOException(rt.toString() + strings[60]);
        rootPath = rt.getCanonicalPath();
        members = sharedMembers();
    }

    /**
     * Uses the working directory as the root, since an empty File resolves to it. If
     * canonicalization fails, the absolute path is used instead, so this constructor never throws.
     */
    public Session() {
        construct();
        File rt = new File("");
        try {
            rootPath = rt.getCanonicalPath();
        } catch (IOException e) {
            rootPath = rt.getAbsolutePath();
        }
        members = sharedMembers();
    }

    /**
     * A relative path is resolved against rootPath; for example, root /data and a/b give
     * /data/a/b. Absolute paths are returned as the same object.
     */
    File absoluteFile(File p) {
        if (p.isAbsolute())
            return p;
        return new File(rootPath, p.getPath());
    }

    public void analyse(Script script) {
        script.analyse(this);
    }

    /**
     * When the name starts with the prefix, its first character is dropped before lookup. The cast
     * assumes every value in variables.entries is an Expression.
     */
    Expression association(String name) throws IOException {
        if (name.startsWith(""))
            return (Expression) variables.entries.get(name.substring(1));
        return (Expression) variables.entries.get(name);
    }

    /**
     * Builds a Base on this session and sets its category to dim. base() does the same but leaves
     * the category unset.
     */
    public Base base(int dim) {
        Base b = new Base(this);
        b.setCategory(dim);
        return b;
    }

    public Base base() {
        return new Base(this);
    }

    public void clearBase() throws IOException {
        clearBase("");
    }

    /**
     * An empty name reuses the current source path. The source is acquired and enabled, and the
     * status is updated before initialize runs. If initialize throws, db and the status already
     * name the new file.
     */
    public void clearBase(String file_name) throws IOException {
        if (file_name.length() == 0)
            file_name = db.getPath();
        db = sources.acquire(this, rootPath, file_name);
        db.enable();
        if (stDataBase != null)
            stDataBase.set(file_name);
        db.initialize();
    }

    /**
     * Same sequence as clearBase, but the source comes from sources.lookup instead of acquire.
     */
    void clearBaseInternal(String file_name) throws IOException {
        if (file_name.length() == 0)
            file_name = db.getPath();
        db = sources.lookup(this, rootPath, file_name);
        db.enable();
        if (stDataBase != null)
            stDataBase.set(file_name);
        db.initialize();
    }

    public void clearDataBaseStatus() {
        stDataBase = null;
    }

    void clearDataLine() {
        if (stDataLine != null)
            stDataLine.clear();
    }

    public void clearDataLineStatus() {
        stDataLine = null;
    }

    public void clearErrors() {
        errList = new DataList();
    }

    public void clearFailures() {
        failList = new DataList();
    }

    public void clearMessagePrinter() {
        prtMessage = null;
    }

    void clearProcess() {
        if (stProcess != null)
            stProcess.clear();
    }

    public void clearProcessStatus() {
        stProcess = null;
    }

    /**
     * Discards the previous report buffer together with any printer set through setReportPrinter.
     */
    public void clearReportPrinter() {
        reportText = new StringWriter();
        prtReport = new WPrinter(new PrintWriter(reportText));
    }

    public void clearScriptLine() {
        if (stLine != null)
            stLine.clear();
    }

    public void clearScriptLineStatus() {
        stLine = null;
    }

    /**
     * Replaces both lists, so countWarnings returns 0 afterwards.
     */
    public void clearWarnings() {
        errList = new DataList();
        failList = new DataList();
    }

    /**
     * The source is flushed before the cache is cleared. hasErrors is tested before clearWarnings,
     * because clearing first would always take the storeSpec path. With errors the spec is
     * restored; without them it is stored.
     */
    public void close() throws IOException {
        db.flush();
        sources.clearAll();
        if (hasErrors())
            restoreSpec();
        else
            storeSpec();
        clearWarnings();
        curStm = null;
        clearScriptLine();
        clearDataLine();
    }

    /**
     * An empty name means the current source. The entry is released from the cache, while db keeps
     * referring to it.
     */
    public void closeBase(String file_name) throws IOException {
        if (file_name.length() == 0)
            file_name = db.getPath();
        sources.releaseEntry(rootPath, file_name);
    }

    public void closeBase() throws IOException {
        String file_name = db.getPath();
        sources.releaseEntry(rootPath, file_name);
    }

    /**
     * Unlike closeBase, this flushes the cache entry instead of releasing it.
     */
    void closeBaseInternal(String file_name) throws IOException {
        if (file_name.length() == 0)
            file_name = db.getPath();
        sources.flushEntry(rootPath, file_name);
    }

    /**
     * Hands the current source to the cache's replaceWith.
     */
    public void closeBases() throws IOException {
        sources.replaceWith(db);
    }

    /**
     * Applies the same prefix stripping as association and set, so a name closes the same variable
     * they address.
     */
    public void closeVar(String name) throws IOException {
        if (name.startsWith(""))
            variables.entries.remove(name.substring(1));
        else
            variables.entries.remove(name);
    }

    static NameSpec nameSpec(int i) {
        return new NameSpec(i);
    }

    /**
     * The text is split on ':' into fields. A field that numberSpec accepts becomes a number spec;
     * otherwise it is split on spaces and its words are folded left with code 33. Fields are then
     * folded left with code 56. With skipCheck false, "a b:7" gives
     * NameSpec(NameSpec(NameSpec(a),33,NameSpec(b)),56,NameSpec(7)). The result stays null when no
     * field is read.
     */
    static NameSpec nameSpec(String com) {
        // Copied once so that the whole parse uses one setting.
        boolean skip = skipCheck;
        NameSpec result = null;
        Fielder st1 = new Fielder(com, ':');
        while (st1.hasNext()) {
            String com1 = st1.next();
            NameSpec ls = numberSpec(com1);
            if (ls == null) {
                Fielder st2 = new Fielder(com1, ' ');
                // When true, the next pass first checks hasNext and leaves the word loop once no
                // word remains.
                boolean checkNext = !skip;
                while (true) {
                    if (checkNext) {
                        if (!st2.hasNext())
                            break;
                        checkNext = false;
                    } else {
                        String t = st2.next();
                        NameSpec r = new NameSpec(t, false);
                        // The first word of a field becomes the start of the fold rather than
                        // being combined.
                        if (ls == null) {
                            ls = r;
                            if (!skip) {
                                checkNext = true;
                                continue;
                            }
                        }
                        ls = new NameSpec(ls, 33, r);
                        checkNext = true;
                    }
                }
            }
            // The first field becomes the start of the result; later fields are joined onto it
            // with code 56.
            if (result == null) {
                result = ls;
                if (!skip)
                    continue;
            }
            result = new NameSpec(result, 56, ls);
        }
        return result;
    }

    /**
     * Converts NonRecognizableNumberException into a null result, which nameSpec takes to mean the
     * field is a word list.
     */
    static NameSpec numberSpec(String s)
    {
        NameSpec rt = null;
        try {
            rt = new NameSpec(s, true);
        } catch (NonRecognizableNumberException e) {
            rt = null;
        }

        return rt;

    }

    /**
     * The source cache and the first SourceFile are created before initSpec. Any IOException from
     * initSpec is swallowed, so construction still succeeds. `variables` is still null during that
     * call, which is why initSpec guards its clearAll.
     */
    void construct() {
        sources = new EntryCache();
        db = new SourceFile(this);

        try {
            initSpec();
        } catch (IOException e) {
        }

        variables = new PropertyTable();
        errList = new DataList();
        failList = new DataList();
        reportText = new StringWriter();
        prtReport = new WPrinter(new PrintWriter(reportText));
    }

    /**
     * Replaces only the separator foreign to this platform. For example, on a '/' platform "a\\b"
     * becomes "a/b". If no foreign separator occurs, the same File object is returned.
     */
    static File correctFile(File fi) {
        char dc = File.separatorChar;
        String fn = fi.getPath();
        int dpos = -1;
        if (dc == '/')
            dpos = fn.lastIndexOf('\\');
        else
            dpos = fn.lastIndexOf('/');
        if (dpos >= 0) {
            if (dc == '/')
                fn = fn.replace('\\', dc);
            else
                fn = fn.replace('/', dc);
            fi = new File(fn);
        }
        return fi;
    }

    public int countErrors() {
        return errList.size();
    }

    public int countFailures() {
        return failList.size();
    }

    public int countWarnings() {
        return countErrors() + countFailures();
    }

    public Statement curStatement() {
        return curStm;
    }

    /**
     * The size is taken first, and exactly that many elements are read from errList with getFirst
     * and getNext, in list order.
     */
    public Error[] errors() {
        int k = errList.size();
        Error errs[] = new Error[k];
        Error err = (Error) errList.getFirst();
        for (int i = 0; i < k; i++) {
            errs[i] = err;
            err = (Error) errList.getNext();
        }
        return errs;
    }

    public void execute(Script script) {
        script.execute(this);
    }

    public Base exploreBase() throws IOException {
        return exploreBase("");
    }

    /**
     * Follows the same acquire path as modifyBase but calls disable instead of enable. It returns
     * a new Base bound to this session.
     */
    public Base exploreBase(String file_name) throws IOException {
        if (file_name.length() == 0)
            file_name = db.getPath();
        db = sources.acquire(this, rootPath, file_name);
        db.disable();
        if (stDataBase != null)
            stDataBase.set(file_name);
        return base();
    }

    /**
     * Like exploreBase but uses lookup and returns no Base.
     */
    void exploreBaseInternal(String file_name) throws IOException {
        if (file_name.length() == 0)
            file_name = db.getPath();
        db = sources.lookup(this, rootPath, file_name);
        db.disable();
        if (stDataBase != null)
            stDataBase.set(file_name);
    }

    /**
     * Copies failList with the same size-then-walk pattern as errors().
     */
    public Failure[] failures() {
        int k = failList.size();
        Failure fails[] = new Failure[k];
        Failure fail = (Failure) failList.getFirst();
        for (int i = 0; i < k; i++) {
            fails[i] = fail;
            fail = (Failure) failList.getNext();
        }
        return fails;
    }

    /**
     * Unlike close, this also clears all variables and flushes both printers, and it neither
     * stores nor restores the spec.
     */
    protected void finalize() throws IOException {
        db.flush();
        sources.clearAll();
        variables.clearAll();
        clearWarnings();
        curStm = null;
        clearScriptLine();
        clearDataLine();
        flushMessage();
        flushReport();
    }

    void flushMessage() {
        if (prtMessage != null)
            prtMessage.flush();
    }

    void flushReport() {
        if (prtReport != null)
            prtReport.flush();
    }

    /**
     * An optional leading prefix character is stripped before reading. The stored value is
     * returned as strings split by the separator code sep.
     */
    String[] get(String name, int sep) throws IOException {
        if (name.startsWith(""))
            return variables.readStrings(name.substring(1), sep);
        return variables.readStrings(name, sep);
    }

    String[] get(String name) throws IOException {
        // Uses code 56, the same value that nameSpec uses to join fields.
        return get(name, 56 /*sep*/);
    }

    public Commutator getCommutator() {
        return comm;
    }

    public Object getContext() {
        return context;
    }

    public Status getDataBaseStatus() {
        return stDataBase;
    }

    /**
     * Returns null when no data-line status is attached.
     */
    String getDataLine() {
        if (stDataLine != null)
            return stDataLine.get();
        return null;
    }

    public LineStatus getDataLineStatus() {
        return stDataLine;
    }

    public Printer getMessagePrinter() {
        return prtMessage;
    }

    String getProcess() {
        if (stProcess != null)
            return stProcess.get();
        return null;
    }

    public Status getProcessStatus() {
        return stProcess;
    }

    public Printer getReportPrinter() {
        return prtReport;
    }

    /**
     * Returns 0 when no script-line status is attached.
     */
    public int getScriptLine() {
        if (stLine != null)
            return stLine.getNumber();
        return 0;
    }

    public LineStatus getScriptLineStatus() {
        return stLine;
    }

    public boolean hasErrors() {
        return !errList.isEmpty();
    }

    public boolean hasFailures() {
        return !failList.isEmpty();
    }

    public boolean hasWarnings() {
        return hasErrors() || hasFailures();
    }

    /**
     * Package-level reader sharing its name with the public setter below.
     */
    boolean hideScriptStatus() {
        return hideScriptStatus;
    }

    public void hideScriptStatus(boolean value) {
        hideScriptStatus = value;
    }

    /**
     * Clears the variables, then fills a new CacheEntry in three groups, each with its own
     * NameSpec(4), (5) or (6). In every group, names are added under index_delimitor, each with
     * the group's spec as a child. The group then resets, enters the assigner, that spec and the
     * assigner again, and appends the same names, though not all in the original order. The spec
     * ends with reset and flushOps.
     */
    public void initSpec() throws IOException {
        if (variables != null)
            variables.clearAll();

        spec = new CacheEntry();

        try {
            int index_delimitor = 58; /*':'*/;
            // 56 is also the code that nameSpec and get use as their default join value.
            int assigner = 56 /*'8'*/;
            NameSpec tokenC;

            // One instance is attached as the child of every name in this group.
            tokenC = new NameSpec(4);

            // Each name below is followed by addChild and popState, except the group's last name,
            // which goes straight to reset.
            spec.enter(index_delimitor);
            spec.addName(strings[59]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName("");
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[23]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[49]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[2]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName("");
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[36]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[43]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[40]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[24]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[32]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[29]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[16]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[18]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[31]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[46]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[6]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[35]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[30]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[45]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[27]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[44]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[4]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[10]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[25]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[9]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[14]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[53]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[1]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[51]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[55]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[56]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[5]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[39]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[54]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[8]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[11]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[48]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[33]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[20]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[22]);
            spec.addChild(index_delimitor, tokenC);

            // Leaves the delimiter branch and starts the assigner path through the group's spec.
            spec.reset();
            spec.enter(assigner);
            spec.enter(tokenC).enter(assigner);

            spec.appendName(strings[59]);
            spec.appendName("");
            spec.appendName(strings[23]);
            spec.appendName(strings[49]);
            spec.appendName(strings[2]);
            spec.appendName("");
            spec.appendName(strings[36]);
            spec.appendName(strings[43]);
            spec.appendName(strings[40]);
            spec.appendName(strings[24]);
            spec.appendName(strings[32]);
            spec.appendName(strings[29]);
            spec.appendName(strings[16]);
            spec.appendName(strings[18]);
            spec.appendName(strings[31]);
            spec.appendName(strings[46]);
            spec.appendName(strings[6]);
            spec.appendName(strings[35]);
            spec.appendName(strings[30]);
            spec.appendName(strings[45]);
            spec.appendName(strings[27]);
            spec.appendName(strings[44]);
            spec.appendName(strings[4]);
            spec.appendName(strings[10]);
            spec.appendName(strings[53]);
            spec.appendName(strings[1]);
            spec.appendName(strings[51]);
            spec.appendName(strings[25]);
            spec.appendName(strings[9]);
            spec.appendName(strings[14]);
            spec.appendName(strings[55]);
            spec.appendName(strings[56]);
            spec.appendName(strings[5]);
            spec.appendName(strings[39]);
            spec.appendName(strings[54]);
            spec.appendName(strings[8]);
            spec.appendName(strings[11]);
            spec.appendName(strings[48]);
            spec.appendName(strings[33]);
            spec.appendName(strings[20]);
            spec.appendName(strings[22]);

            spec.reset();

            // The second group uses a new spec with code 5. Its empty names are registered the
            // same way as named ones.
            tokenC = new NameSpec(5);

            spec.enter(index_delimitor);
            spec.addName(strings[17]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName("");
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[38]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName("");
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[21]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName("");
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[13]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName("");
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[7]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[3]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName("");
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName("");
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[34]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName("");
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[42]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName("");
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[37]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[0]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();

            spec.reset();
            spec.enter(assigner);
            // The second group's appended names follow the order of its additions exactly.
            spec.enter(tokenC).enter(assigner);

            spec.appendName(strings[17]);
            spec.appendName("");
            spec.appendName(strings[38]);
            spec.appendName("");
            spec.appendName(strings[21]);
            spec.appendName("");
            spec.appendName(strings[13]);
            spec.appendName("");
            spec.appendName(strings[7]);
            spec.appendName(strings[3]);
            spec.appendName("");
            spec.appendName("");
            spec.appendName(strings[34]);
            spec.appendName("");
            spec.appendName(strings[42]);
            spec.appendName("");
            spec.appendName(strings[37]);
            spec.appendName(strings[0]);

            // The third group's spec, code 6, begins right after the second group's appends, with
            // no reset in between.
            tokenC = new NameSpec(6);

            spec.enter(index_delimitor);
            spec.addName(strings[47]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[52]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[12]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[28]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[26]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[19]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[58]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[15]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[50]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[57]);
            spec.addChild(index_delimitor, tokenC);
            spec.popState();
            spec.addName(strings[41]);
            spec.addChild(index_delimitor, tokenC);

            spec.reset();
            spec.enter(assigner);
            spec.enter(tokenC).enter(assigner);

            spec.appendName(strings[47]);
            spec.appendName(strings[52]);
            spec.appendName(strings[12]);
            spec.appendName(strings[28]);
            spec.appendName(strings[26]);
            spec.appendName(strings[19]);
            spec.appendName(strings[58]);
            spec.appendName(strings[15]);
            spec.appendName(strings[50]);
            spec.appendName(strings[57]);
            spec.appendName(strings[41]);

            spec.reset();

            // storeSpec calls flushOps as well, which writes the ops again when a session closes
            // without errors.
            spec.flushOps();

        } catch (Exception e) {
            // The trace is printed here and the exception is rethrown; construct then discards it.
            e.printStackTrace();
            throw e;
        }

    }

    public boolean isEmptyLineReporting() {
        return emptyLineReporting;
    }

    public boolean isErrExcepted() {
        return errExcepted;
    }

    public boolean isFailExcepted() {
        return failExcepted;
    }

    /**
     * Records the user even when it is null, and returns 0 in that case. Otherwise the current
     * source supplies access levels for the name and password, and the user maps them to the
     * result. A base should therefore be selected first.
     */
    public int login(User uo) throws IOException {
        user = uo;
        if (uo == null)
            return 0;
        int[] ar = db.accessLevels(uo.name(), uo.password());
        int rt = uo.access(ar);
        return rt;
    }

    public void modifyBase() throws IOException {
        modifyBase("");
    }

    /**
     * Acquires and enables the source, but unlike clearBase it does not call initialize.
     */
    public void modifyBase(String file_name) throws IOException {
        if (file_name.length() == 0)
            file_name = db.getPath();
        db = sources.acquire(this, rootPath, file_name);
        db.enable();
        if (stDataBase != null)
            stDataBase.set(file_name);
    }

    /**
     * Uses lookup instead of acquire; otherwise it matches modifyBase.
     */
    void modifyBaseInternal(String file_name) throws IOException {
        if (file_name.length() == 0)
            file_name = db.getPath();
        db = sources.lookup(this, rootPath, file_name);
        db.enable();
        if (stDataBase != null)
            stDataBase.set(file_name);
    }

    public void openBase() throws IOException {
        openBase("");
    }

    /**
     * Acquires the source and commits it instead of enabling or disabling it.
     */
    public void openBase(String file_name) throws IOException {
        if (file_name.length() == 0)
            file_name = db.getPath();
        db = sources.acquire(this, rootPath, file_name);
        db.commit();
        if (stDataBase != null)
            stDataBase.set(file_name);
    }

    /**
     * The lookup and insert happen under one lock, so two sessions created at once on the same
     * root get the same MemberCache. The key is the rootPath string, which is why constructors
     * canonicalize it.
     */
    MemberCache sharedMembers() {
        MemberCache po;
        synchronized (membersByRoot) {
            po = (MemberCache) membersByRoot.get(rootPath);

            if (po == null) {
                po = new MemberCache(rootPath);
                membersByRoot.put(rootPath, po);
            }
        }
        return po;
    }

    /**
     * The message is dropped when no message printer is set.
     */
    void printMessage(String mes) {
        if (prtMessage != null) {
            prtMessage.println(mes);
        }
    }

    /**
     * Returns everything written to the default buffer since the last call, and empties the buffer
     * only when it held text. After setReportPrinter, output goes elsewhere, and this returns only
     * what the buffer still holds.
     */
    public String report() {
        String str = reportText.toString();
        if (str.length() != 0)
            reportText.getBuffer().setLength(0);
        return str;
    }

    /**
     * The error path of close: the spec's source is reopened and the variables are saved into it.
     */
    void restoreSpec() throws IOException {
        spec.openSource();
        variables.saveTo(spec);
    }

    public String rootPath() {
        return rootPath;
    }

    /**
     * Applies the same prefix stripping as get, so a value written here is read back under the
     * same name.
     */
    void set(String name, String[] data) throws IOException {
        if (name.startsWith(""))
            variables.setStrings(name.substring(1), data);
        else
            variables.setStrings(name, data);
    }

    void set(String name, String data) throws IOException {
        if (name.startsWith(""))
            variables.setString(name.substring(1), data);
        else
            variables.setString(name, data);
    }

    public void setCommutator(Commutator commutator) {
        comm = commutator;
    }

    public void setContext(Object ctx) {
        context = ctx;
    }

    /**
     * The new status immediately receives the current source path, so the argument must not be
     * null.
     */
    public void setDataBaseStatus(Status status) {
        stDataBase = status;
        status.set(db.getPath());
    }

    void setDataLine(int number) {
        if (stDataLine != null)
            stDataLine.set(number);
    }

    void setDataLine(String line) {
        if (stDataLine != null)
            stDataLine.set(line);
    }

    public void setDataLineStatus(LineStatus status) {
        stDataLine = status;
    }

    public void setEmptyLineReporting(boolean value) {
        emptyLineReporting = value;
    }

    public void setErrExcepted(boolean value) {
        errExcepted = value;
    }

    public void setFailExcepted(boolean value) {
        failExcepted = value;
    }

    public void setMessagePrinter(Printer pr) {
        prtMessage = pr;
    }

    void setProcess(String process) {
        if (stProcess != null)
            stProcess.set(process);
    }

    public void setProcessStatus(Status status) {
        stProcess = status;
    }

    public void setReportPrinter(Printer pr) {
        prtReport = pr;
    }

    public void setScriptLine(int number) {
        if (stLine != null)
            stLine.set(number);
    }

    void setScriptLine(String line) {
        if (stLine != null)
            stLine.set(line);
    }

    public void setScriptLineStatus(LineStatus status) {
        stLine = status;
    }

    /**
     * The success path of close: the spec's ops are flushed and the variables are expired.
     */
    void storeSpec() throws IOException {
        spec.flushOps();
        variables.expireAll();
    }

    void switchSpaceName(boolean value) {
        bsn = value;
    }

    public User user() {
        return user;
    }

    /**
     * Builds a Variable on this session with category dim. The single-argument form leaves the
     * category unset.
     */
    public Variable var(String name, int dim) throws IOException {
        Variable v = new Variable(this, name);
        v.setCategory(dim);
        return v;
    }

    public Variable var(String name) throws IOException {
        return new Variable(this, name);
    }

    /**
     * The array is sized by countWarnings, and all errors are placed first, followed by all
     * failures.
     */
    public Warning[] warnings() {
        Warning warns[] = new Warning[countWarnings()];
        int i = 0;
        Error[] errs = errors();
        for (int errsl = errs.length, errsi = 0; errsi < errsl; errsi++)
            warns[i++] = errs[errsi];
        Failure fails[] = failures();
        for (int failsl = fails.length, failsi = 0; failsi < failsl; failsi++)
            warns[i++] = fails[failsi];
        return warns;
    }

    /**
     * Runs a new Script built from the command text. Errors are checked before failures, so a
     * script with both is treated as erroneous. The result is 1 for success, 0 for failures alone
     * and -1 for errors, unless the matching Excepted flag causes a throw. The message lists the
     * session's whole list, including entries left by earlier scripts unless cleared.
     */
    public int z(String com) {
        Script script = new Script(com);

        script.execute(this);

        if (script.hasErrors()) {
            if (isErrExcepted()) {
                String str = "\n";
                str += com;
                str += "\n";
                str += errList.toString();
                throw new ZException(str);
            }

            return -1;

        } else if (script.hasFailures()) {
            if (isFailExcepted()) {
                String str = "\n";
                str += com;
                str += "\n";
                str += failList.toString();
                throw new ZException(str);
            }
            return 0;

        }

        return 1;

    }

    // strings shorter than two characters get their single character masked
    private static char[] transformChars(String s) {
        // For arrays of two or more characters, the loop body runs once and the same array is
        // returned unchanged. Only a one-character array reaches the XOR with 0x15.
        char ac[] = s.toCharArray();
        if (ac.length == 0)
            return ac;
        int length;
        do {
            length = ac.length;
            if (length >= 2)
                return ac;
        } while (length == 0);
        ac[0] = (char) (ac[0] ^ 0x15);
        return ac;
    }

    // unmasks every character with a key cycling over five values
    private static String decodeString(char ac[]) {
        // The key is chosen by the index modulo 5. For example, index 7 gives 7 % 5 = 2 and
        // therefore key 98. The array is changed in place, and the result is interned, so equal
        // decoded values share one String instance.
        int length = ac.length;
        if (length == 0)
            return "";
        int i = 0;
        do {
            int key;
            switch (i % 5) {
            case 0:
                key = 69;
                break;

            case 1:
                key = 10;
                break;

            case 2:
                key = 98;
                break;

            case 3:
                key = 57;
                break;

            default:
                key = 21;
                break;
            }
            ac[i] = (char) (ac[i] ^ key);
            i++;
        } while (i < length);
        return (new String(ac)).intern();
    }

}// end of class
