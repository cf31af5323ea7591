/*
 * Runs one function-like command on the argument clauses of a parsed clause. The constructor maps
 * the clause text through keywordCodes to a kind code and takes the clause's last item as the
 * cursor, whose items are the arguments. execute then dispatches on the kind to one handler. Each
 * handler walks the argument clauses through the shared cursor.items iterator, resolves them,
 * builds the Expression in result and sets hasResult when it has something to hand back. The
 * handlers that look names up in the session's shared scratch expression pop whatever they enter
 * there.
 */
package sav.parse;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import sav.outfit.Lexis;
import sav.outfit.Long1;

/**
 * Applies the function-like command named by a clause to the results of
 * its sub-clauses.
 */
class Command implements Lexis {

    /**
     * Decodes in place. Each char of codes is XORed with a mask chosen by its position modulo 5,
     * so positions 0 and 5 share a mask. The interned String of the changed array is returned, and
     * the caller's array is overwritten.
     */
    static String decodeString(char[] codes) {
        int length = codes.length;
        if (length == 0)
            return "";
        int key = 0;
        // strings of at most one char are decoded once without a bounds check
        boolean check = length > 1;
        while (check == false || key < length) {
            check = true;
            char code = codes[key];
            int mask = 0;
            // Example: key 7 gives 7 % 5 = 2, so that char is XORed with 58.
            switch (key % 5) {
                case 0:
                    mask = 34;
                    break;
                case 1:
                    mask = 107;
                    break;
                case 2:
                    mask = 58;
                    break;
                case 3:
                    mask = 43;
                    break;
                default:
                    mask = 48;
                    break;
            }
            codes[key] = (char) (code ^ mask);
            key++;
        }
        // Interned, so equal decoded texts share one String instance.
        return new String(codes).intern();
    }

    /**
     * The clause text must be a key of keywordCodes, because the looked-up Integer is unboxed with
     * no null check. cursor is the clause's last item, and its own items are the command's
     * arguments.
     */
    Command(Clause c) {
        name = c.text;
        Integer i = (Integer) keywordCodes.get(name);
        kind = i.intValue();
        parent = c;
        cursor = (Clause) c.items.getLast();
    }

    /**
     * Returns whether the handler produced a value. An unknown kind runs no handler, so result and
     * hasResult stay as they were.
     */
    boolean execute() throws IOException {

        switch (kind) {
            case KIND_SUM:
                sumLengths();
                break;
            case KIND_FIRST:
                runFirstNode();
                break;
            case KIND_SINGLE:
                runSingle();
                break;
            case KIND_LAST:
                runLastGroup();
                break;
            case KIND_EVAL:
                collectAll();
                break;
            case KIND_APPLY:
                runAllNodes();
                break;
            case KIND_WRAP:
                filterNodes(true);
                break;
            case KIND_UNWRAP:
                filterNodes(false);
                break;
            default:
                break;
        }
        // The argument clause's expression is dropped, and the command's result, possibly null,
        // becomes the parent clause's expression.
        cursor.expr = null;
        parent.expr = result;
        return hasResult;
    }

    /**
     * Copies the group 45 tokens of from into result, mirroring nested groups, and replaces a
     * token that reaches the script step with the value its script yields. A token whose script
     * fails analysis is copied unchanged after the code and each error message are recorded on
     * parent. With Session.skipCheck set, the loop body runs once even when from has no first
     * token, and each branch falls through instead of continuing.
     */
    void evalScripts(Expression from)
        throws IOException {
        boolean skip = Session.skipCheck;
        Long1 env = Pool.acquire();
        NameSpec tok = from.first(45);
        for (boolean once = skip; once || tok != null; tok = from.next(45), once = false) {
            from.consume();
            // A nested group is copied recursively. result enters the token and group 56 to match
            // from before the call, and the pops restore both expressions before Pool.update.
            if (from.hasGroup(56)) {
                result.enter(tok);
                from.enter(56);
                result.enter(56);
                evalScripts(from);
                result.popState();
                from.popState();
                result.popState();
                from.popState();
                Pool.update(env, from, result);
                if (skip == false)
                    continue;
            }
            from.popState();
            String code = tok.toString();
            if (code.startsWith("") == false && code.startsWith("") == false) {
                result.appendName(tok);
                Pool.update(env, from, result);
                if (skip == false)
                    continue;
            }
            // run the text between the delimiters as a script
            code = code.substring(1, code.length() - 1);
            // Analysis runs in the parent context's session.
            Session session = parent.context.ss;
            Script script = new Script(code);
            session.analyse(script);
            if (session.hasErrors()) {
                Error[] errors = session.errors();
                parent.markFailed(code);
                boolean first = skip;
                for (int i = 0; first || i < errors.length; i++, first = false)
                    parent.markFailed(errors[i].message());
                result.appendName(tok);
                Pool.update(env, from, result);
                if (skip == false)
                    continue;
            }
            boolean added = false;
            Statement[] stats = script.statements();
            // Only the last statement is rewritten, so the script must hold at least one
            // statement.
            Statement st = stats[stats.length - 1];
            String cxt = st.toString();
            if (cxt.endsWith("") == false) {
                // Bit 0x80 of parent.flags chooses how the statement text is wrapped. Under
                // skipCheck with the bit clear, both wrappings are applied in turn.
                if ((parent.flags & 0x80) == 0)
                    cxt = encodedTable[4] + cxt + "";
                if ((parent.flags & 0x80) != 0 || skip)
                    cxt = encodedTable[5] + cxt + encodedTable[3];
                // Keeps the code before the statement's begin offset and replaces the rest with
                // the rewritten statement.
                code = code.substring(0, st.begin()) + cxt;
                added = true;
            }
            // The whole code runs in the session. Only when the statement was rewritten is the
            // variable named by encodedTable[2] copied into result and then closed.
            session.z(code);
            if (added) {
                Expression value = session.association(encodedTable[2]);
                result.appendAll(value);
                session.closeVar(encodedTable[2]);
            }
            Pool.update(env, from, result);
        }
    }

    void runSingle()
        throws IOException {
        // Shares the first-node logic, so both kinds give the same result.
        runFirstNode();
    }

    /**
     * Takes the first name of the first argument clause that resolves, marking each tried clause
     * with flag 2. A name whose expression has no group 56 entries is replaced by the name
     * qualified with the first attribute stored under it in the scratch database, or by a null
     * name if there is none. If no clause resolves, result and hasResult stay unchanged.
     */
    void runFirstNode()
        throws IOException {
        Clause c = (Clause) cursor.items.getFirst();
        if (c == null)
            return;
        c.flags |= 2;
        // find the first clause that resolves
        if (c.resolve(null) == false)
            while ((c = (Clause) cursor.items.getNext()) != null) {
                c.flags |= 2;
                if (c.resolve(null))
                    break;
            }
        if (c == null)
            return;
        hasResult = true;
        NameSpec var = c.expr.firstTerm();
        // A missing name, or an expression that already has group 56 entries, is returned as it
        // stands, possibly as a null name.
        if (var == null || c.expr.count(56) != 0) {
            result = new Expression();
            result.appendName(var);
            return;
        }
        Expression scratch = parent.context.ss.db.scratch;
        // The two enters must be matched by the two pops, because the scratch expression is shared
        // through the session database.
        scratch.enter(var).enter(56);
        NameSpec attr = scratch.firstTerm();
        scratch.popState().popState();
        if (attr != null)
            var = new NameSpec(var, 56, attr);
        else
            var = null;
        result = new Expression();
        result.appendName(var);
    }

    /**
     * Mirrors runFirstNode, but scans backward with getBack and takes the last name.
     */
    void runLastGroup()
        throws IOException {
        Clause c = (Clause) cursor.items.getLast();
        if (c == null)
            return;
        c.flags |= 2;
        // find the last clause that resolves
        if (c.resolve(null) == false)
            while ((c = (Clause) cursor.items.getBack()) != null) {
                c.flags |= 2;
                if (c.resolve(null))
                    break;
            }
        if (c == null)
            return;
        hasResult = true;
        NameSpec var = c.expr.lastName();
        // Unlike the forward case, the name is returned as is when the expression has no group 45
        // entries.
        if (var == null || c.expr.count(45) == 0) {
            result = new Expression();
            result.appendName(var);
            return;
        }
        Expression scratch = parent.context.ss.db.scratch;
        scratch.enter(var).enter(56);
        NameSpec attr = scratch.lastName();
        scratch.popState().popState();
        // With no attribute, the name survives only when the expression has group 56 entries.
        if (attr != null)
            var = new NameSpec(var, 56, attr);
        else if (c.expr.count(56) == 0)
            var = null;
        result = new Expression();
        result.appendName(var);
    }

    /**
     * Runs applyCommands on each resolved argument in order. Any exception is recorded on parent
     * and the walk moves on to the next clause.
     */
    void runAllNodes() throws IOException {
        Clause c = (Clause) cursor.items.getFirst();
        if (c == null)
            return;
        result = new Expression();
        do {
            if (c.resolve(null)) {
                try {
                    applyCommands(c.expr);
                } catch (Exception rr) {
                    parent.markFailed(rr.toString());
                }
                c.expr = null;
            }
        } while ((c = (Clause) cursor.items.getNext()) != null);
        // An untouched result becomes null, so execute gives the parent nothing and returns false.
        if (result.hasStarted() == false) {
            result = null;
            return;
        } else
            hasResult = true;
    }

    /**
     * Copies the tokens of the argument clauses into a new result. Plain names are rebuilt when
     * wrap is true; when it is false, matching names lose their first and last char.
     */
    void filterNodes(boolean wrap) throws IOException {
        Clause stop = null;
        Clause c = (Clause) cursor.items.getLast();
        if (c == null)
            return;
        int kw = 4;
        // a trailing mode identifier ends the list of clauses to process
        if (cursor.items.size() > 1 && c.type == 5) {
            if (c.text.equalsIgnoreCase(encodedTable[0])) {
                kw = 4;
                stop = c;
            } else if (c.text.equalsIgnoreCase(encodedTable[1])) {
                kw = 3;
                stop = c;
            }
        }
        c = (Clause) cursor.items.getFirst();
        result = new Expression();
        // With no stop clause, the loop runs until getNext returns null.
        for (; c != stop; c = (Clause) cursor.items.getNext()) {
            if (c.resolve(null)) {
                copyTokens(c.expr, kw == 4, result, wrap);
                c.expr = null;
            }
        }
        if (result.hasStarted() == false) {
            result = null;
            return;
        } else
            hasResult = true;
    }

    /**
     * Recursively copies from into with, keeping nested group 56 structure. In wrap mode, only
     * items with no version that are neither dollar-like nor quoted are rebuilt from their text.
     * In unwrap mode, a quoted item (when quoted is true) or a dollar-like item (when it is false)
     * loses its first and last char, so a 5-char text keeps its middle 3.
     */
    static void copyTokens(Expression from, boolean quoted, Expression with, boolean wrap)
        throws IOException {
        Long1 env = Pool.acquire();
        for (NameSpec item = from.first(45); item != null; item = from.next(45)) {
            from.consume();
            if (from.hasGroup(56)) {
                from.enter(56);
                with.enter(item);
                with.enter(56);
                copyTokens(from, quoted, with, wrap);
                from.popState();
                from.popState();
                with.popState();
                with.popState();
            } else {
                from.popState();
                if (wrap && item.hasVersion() == false && item.isDollarLike() == false && item.isQuoted() == false) {
                    String str = item.toString();
                    if (quoted)
                        item = new NameSpec("" + str + "");
                    else
                        item = new NameSpec("" + str + "");
                } else
                if (wrap == false && (quoted && item.isQuoted() || quoted == false && item.isDollarLike())) {
                    String str = item.toString();
                    item = new NameSpec(str.substring(1, str.length() - 1));
                }
                with.appendName(item);
            }
            Pool.update(env, from, with);
        }
    }

    /**
     * Same walk as runAllNodes, but each resolved argument goes through evalScripts and exceptions
     * are not caught.
     */
    void collectAll() throws IOException {

        Clause c = (Clause) cursor.items.getFirst();
        if (c == null)
            return;

        result = new Expression();
        do {
            if (c.resolve(null)) {
                evalScripts(c.expr);
                c.expr = null;
            }
        } while ((c = (Clause) cursor.items.getNext()) != null);
        if (result.hasStarted() == false) {
            result = null;
            return;
        } else
            hasResult = true;
    }

    /**
     * Binds every token, at any depth of nested group 56, whose text starts with
     * ScriptValue.prefix into result through the session members. A failed bind is recorded on
     * parent and the walk continues.
     */
    void applyCommands(Expression from)
        throws Exception {
        Long1 env = Pool.acquire();
        for (NameSpec tok = from.first(45); tok != null; tok = from.next(45)) {
            String code = tok.toString();
            if (code.startsWith(ScriptValue.prefix)) {
                try {
                    parent.context.ss.members.bind(code, result);
                } catch (Exception tt) {
                    parent.markFailed(tt.toString());
                }
            }
            from.consume();
            if (from.hasGroup(56)) {
                from.enter(56);
                applyCommands(from);
                from.popState();
            }
            from.popState();
            Pool.update(env, from, result);
        }
    }

    /**
     * Totals the sizes of all resolving argument clauses into one numeric token. hasResult is set
     * even with no arguments, in which case the total is 0.
     */
    void sumLengths()
        throws IOException {

        Clause c = (Clause) cursor.items.getFirst();
        hasResult = true;
        int total = 0;
		while (c != null) {
            c.flags |= 2;
            if (c.resolve(null)) {
				int value = 0;
                // Example: a clause with no group 56 entries and two names whose scratch groups
                // hold 3 and 4 entries contributes 7. When group 56 entries exist, the clause's
                // own size is counted first.
                if (c.expr != null) {
                    if (c.expr.count(56) != 0)
					    value = (int) c.expr.sizeLong();
                    if (c.expr.count(45) != 0) {
    					Expression scratch = parent.context.ss.db.scratch;
	    				for (NameSpec var = c.expr.firstTerm(); var != null; var = c.expr.nextTerm()) {
		    				scratch.enter(var).enter(56);
			    			value += scratch.sizeLong();
				    		scratch.popState().popState();
	    				}
                    }
                }
				total += value;
			}
			c = (Clause) cursor.items.getNext();
		}
		NameSpec tok = new NameSpec(total);
        result = new Expression();
        result.appendName(tok);
    }

    /**
     * Built by the handler. A list-walking handler leaves it null when it produced nothing.
     */
    Expression result;

    /**
     * cursor is the parent's last item and holds the argument clauses; parent receives result in
     * execute.
     */
    Clause cursor, parent;

    String name;

    /**
     * One of the KIND_ codes, looked up in keywordCodes by name.
     */
    int kind;

    /**
     * Set by a handler only when it has a value to hand back; sumLengths always sets it.
     */
    boolean hasResult;

    /**
     * Decoded at class load. Entries 0 and 1 are matched against a trailing clause in filterNodes,
     * entry 2 names the variable read back from a script, and entries 3 to 5 wrap the rewritten
     * statement. It is declared above the static block, so it is filled before keywordCodes uses
     * entry 0.
     */
    private static String[] encodedTable = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * Arrays of two or more chars come back unchanged, and only a single char is XORed with '0'.
     * The do loop ends after one pass because length cannot be zero there.
     */
    private static char[] decodeChars(String encoded) {
        char[] result = encoded.toCharArray();
        if (result.length == 0)
            return result;
        int length;
        do {
            length = result.length;
            if (length >= 2)
                return result;
        } while (length == 0);
        result[0] ^= '0';
        return result;
    }

    /**
     * Kind codes dispatched by execute; each value from 1 to 8 selects one handler.
     */
    static final int KIND_SINGLE = 3, KIND_LAST = 4,
        KIND_EVAL = 5, KIND_SUM = 1, KIND_FIRST = 2, KIND_WRAP = 7,
        KIND_APPLY = 6, KIND_UNWRAP = 8;

    /**
     * Maps keyword text to an Integer kind code. It is filled at class load and read by the
     * constructor.
     */
    static final Hashtable keywordCodes; // keyword code table
    static {
        keywordCodes = new Hashtable();
        keywordCodes.put((decodeString(decodeChars(""))), new Integer(KIND_SUM));
        keywordCodes.put((""), new Integer(KIND_SUM));
        keywordCodes.put((decodeString(decodeChars(""))), new Integer(KIND_SUM));
        keywordCodes.put((""), new Integer(KIND_SUM));
        keywordCodes.put((decodeString(decodeChars(""))), new Integer(KIND_FIRST));
        keywordCodes.put((""), new Integer(KIND_FIRST));
        keywordCodes.put((decodeString(decodeChars(""))), new Integer(KIND_SINGLE));
        keywordCodes.put((""), new Integer(KIND_SINGLE));
        keywordCodes.put((decodeString(decodeChars(""))), new Integer(KIND_LAST));
        keywordCodes.put((""), new Integer(KIND_LAST));
        keywordCodes.put((decodeString(decodeChars(""))), new Integer(KIND_EVAL));
        keywordCodes.put((""), new Integer(KIND_EVAL));
        keywordCodes.put((""), new Integer(KIND_EVAL));
        keywordCodes.put((decodeString(decodeChars(""))), new Integer(KIND_APPLY));
        keywordCodes.put((""), new Integer(KIND_APPLY));
        keywordCodes.put(encodedTable[0], new Integer(KIND_WRAP));
        keywordCodes.put((""), new Integer(KIND_WRAP));
        keywordCodes.put((decodeString(decodeChars(""))), new Integer(KIND_UNWRAP));
        keywordCodes.put((decodeString(decodeChars(""))), new Integer(KIND_UNWRAP));
    }

    /**
     * Enumerates the Integer kind values, not the keyword keys.
     */
    static Enumeration keywordElements() {
        return keywordCodes.elements();
    }
}
