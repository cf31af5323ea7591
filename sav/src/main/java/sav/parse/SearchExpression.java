/*
 * Turns a list of search clauses (wildcards, number slots, quoted texts and plain words) into
 * Expression results by walking env.tree, a shared expression that is positioned with enter,
 * pushChar, popState and reset. The constructor runs analyze, which derives the flags
 * (leadingWildcard, hasGap, kind, firstType, exact) that later choose a path. resolve is the entry
 * point and may call run, which dispatches to buildPrefixed, buildCombined or buildExpression;
 * appendTo and buildTo(Expression) match against a given expression instead. Most of these paths
 * end in matchTerms, which tests each key-45 name against the clauses. env must be set by resolve
 * or run before any path that touches env.tree, and each builder resets or pops what it entered
 * before its next step.
 */
package sav.parse;

import java.io.IOException;
import java.util.Vector;

import sav.outfit.DataList;
import sav.outfit.Lexis;
import sav.outfit.Long1;

/**
 * Builds match expressions from a list of search clauses.
 */
class SearchExpression implements Lexis {

    /** Length limit for range words. */
    static int     maxWordLength;

    /** Mode set by buildPrefixed. */
    static int     modeNone;

    /** Mode set by buildExpression. */
    static int     modePlain;

    /** Mode set by buildCombined; enables word matching. */
    static int     modeFull;

    /** Mode set by appendTo and buildTo(Expression). */
    static int     modeSuffix;

    static boolean enabled;

    /**
     * Outer expression whose terms scope the matches; both null and PN.aNull select the branches
     * that do not iterate over source terms.
     */
    Expression         source;
    /**
     * Set by resolve and run; provides tree, session, collector, combine and combineAll to every
     * builder below.
     */
    SourceFile         env;

    /** True when a clause is a wildcard without text. */
    boolean          leadingWildcard;

    /**
     * Kind of the first clause that is not a wildcard:
     *
     * 2 = number slot
     * 3 = double-quoted
     * 4 = single-quoted
     * -1 = symbol
     * 1 = other
     */
    int                kind;

    /** Text of the first clause, if any. */
    String           head;

    /** Clause list being analyzed/resolved. */
    DataList           nodes;

    /** True when a non-wildcard clause has no text. */
    boolean          hasGap;

    /** Resolution mode of the last build. */
    int                mode;

    /** Kind of the first clause counted for matching. */
    int                firstType;

    /** Exact flag of the clause; cleared by wildcards and gaps. */
    boolean            exact;

    /** Text compared with clause text in analyze. */
    private static String marker;

    static {
        // Each character is XORed with a key picked by its position modulo 5, and the interned
        // result becomes marker for the comparison in analyze.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        marker = new String(chars).intern();
        // The four mode values are distinct so that matchTerms can tell modeFull apart from the
        // rest by comparing mode with it.
        enabled = false;
        maxWordLength = 8;
        modeNone = 0;
        modePlain = 1;
        modeFull = 2;
        modeSuffix = 3;
    }


    /**
     * analyze runs here and reads the first clause without a null check, so nodeList must hold at
     * least one clause.
     */
    SearchExpression(Expression se, DataList nodeList) {
        source = se;
        nodes = nodeList;
        analyze();
    }


    /**
     * Because this runs after analyze, node.exact replaces the value analyze left in exact,
     * including the false it sets for wildcards and gaps.
     */
    SearchExpression(Expression e, Clause node) {
        this(e, node.items);
        exact = node.exact;
    }


    /**
     * Builds a range between the first two long words of the clause list.
     * When only one endpoint resolves, its word is added to starts.
     */
    Expression buildRange(Vector starts) throws IOException {
        String first = null;
        String last = null;
        int terminating = 1;
        Clause clause = (Clause) nodes.getFirst();

        // Picks the first word longer than two characters as first, and the latest such word after
        // it as last. A wildcard that follows first sets terminating to 0, and a later long word
        // sets it back to 1. For example, clauses 'foo', *, 'bar' end with terminating 1, while
        // 'foo', * end with terminating 0 and last null.
        while (clause != null) {
            if (clause.type == 1) {
                if (first != null) {
                    terminating = 0;
                }
            } else {
                String word = clause.text.toString();
                if (word.length() > 2) {
                    if (first == null) {
                        first = word;
                    } else {
                        last = word;
                        terminating = 1;
                    }
                }
            }
            clause = (Clause) nodes.getNext();
        }

        Expression end;
        NameSpec rangeWord;
        Expression start;
        NameSpec endTerm;
        // result stays empty, so both early returns give the caller an expression that has not
        // started.
        Expression result = new Expression();
        if (first == null) {
            return result;
        }

        // Everything entered on env.tree from here on is undone by the reset after both endpoints
        // are resolved.
        env.tree.enter(60);
        // Only the last non-empty word of first is looked up, lower-cased and single-quoted, so
        // "'ab-cd'" resolves through 'cd'.
        rangeWord = lastNonEmptyTerm(tokenize(first));
        start = new Expression();
        if (rangeWord != null) {
            env.tree.enter(rangeWord);
            // With a trailing wildcard or a second endpoint, every key-45 entry under the word is
            // entered and its group 60 is appended into start. Otherwise only the word's own group
            // 60 is collected.
            if (terminating == 0 || last != null) {
                for (NameSpec term = env.tree.first(45); term != null;
                     term = env.tree.next(45)) {
                    env.tree.consume().enter(60);
                    start.appendAll(env.tree);
                    env.tree.popState().popState();
                }
            } else {
                env.tree.enter(60);
                start = env.tree.collect();
                env.tree.popState();
            }
            env.tree.popState();
        }

        end = new Expression();
        endTerm = null;
        // The end side repeats the start logic, but it walks the key-45 entries only when
        // terminating is 0.
        if (last != null) {
            endTerm = lastNonEmptyTerm(tokenize(last));
            if (endTerm != null) {
                env.tree.enter(endTerm);
                if (terminating == 0) {
                    for (NameSpec term = env.tree.first(45); term != null;
                         term = env.tree.next(45)) {
                        env.tree.consume().enter(60);
                        end.appendAll(env.tree);
                        env.tree.popState().popState();
                    }
                } else {
                    env.tree.enter(60);
                    end = env.tree.collect();
                    env.tree.popState();
                }
                env.tree.popState();
            }
        }
        env.tree.reset();

        // When neither endpoint resolves, the empty result tells buildCombined to stop unless
        // starts received a word.
        if (rangeWord == null && endTerm == null) {
            return result;
        }
        // With a single resolved endpoint, the unresolved side's whole word is handed back through
        // starts and the resolved side is returned. For example, a null rangeWord with a found
        // endTerm adds last to starts and returns end.
        if (rangeWord == null) {
            starts.add(new NameSpec(last));
            return end;
        }
        if (endTerm == null) {
            starts.add(new NameSpec(first));
            return start;
        }

        // Both sides are cross-split: start against end and endTerm, then end against rangeWord,
        // with everything gathered in segment.
        Expression segment = start.split(end);
        Expression endClause = start.split(endTerm);
        // Endpoint words shorter than maxWordLength + 2 characters, quotes included, have each
        // split term pushed and the whole side appended. Longer words append the split result
        // directly. With the default of 8, "'abc'" (5 characters) takes the loop.
        if (endTerm.toString().length() < maxWordLength + 2) {
            for (NameSpec term = endClause.firstTerm(); term != null; term = endClause.nextTerm()) {
                start.pushChar(term);
                segment.appendAll(start);
            }
        } else {
            segment.appendAll(endClause);
        }

        // Mirrors the step above for the end side, using the length of rangeWord as the threshold.
        endClause = end.split(rangeWord);
        if (rangeWord.toString().length() < maxWordLength + 2) {
            for (NameSpec term = endClause.firstTerm(); term != null; term = endClause.nextTerm()) {
                end.pushChar(term);
                segment.appendAll(end);
            }
        } else {
            segment.appendAll(endClause);
        }
        return segment;
    }


    /**
     * Returns null unless the clause is quoted and holds at least two runs. The clause is wrapped
     * in a one-element list so analyze can walk it, and exact is copied afterwards for the same
     * reason as in the constructor.
     */
    static SearchExpression create(Expression se, Clause node) {
        SearchExpression sx;
        DataList clauseList;
        if (!hasTwoWords(node)) {
            return null;
        }
        clauseList = new DataList();
        clauseList.add(node);
        sx = new SearchExpression(se, clauseList);
        sx.exact = node.exact;
        return sx;
    }


    /**
     * Main resolution API.
     */
    Expression resolve(SourceFile owner) throws IOException {
        Expression prefixed;
        Expression merged;
        NameSpec term;
        env = owner;

        // A leading wildcard first tries the run dispatch. Its result is used only if it has
        // started; otherwise resolution falls through to the literal paths.
        if (leadingWildcard) {
            prefixed = run(owner);
            if (prefixed.hasStarted()) {
                return prefixed;
            }
        }

        // Without real source terms the clause list is built as one literal sequence. The raw
        // sequence is returned only when source is null and exact is set; every other case is
        // combined with source.
        if (source == null || source == PN.aNull) {
            prefixed = buildSequence();
            if (source != null || !exact) {
                return env.combine(source, prefixed);
            }
            return prefixed;
        }

        // Each key-56 term of source gets its own buildTo(NameSpec) expansion, and the rest are
        // appended into the first one. If source has no key-56 term, null is returned.
        merged = null;
        Long1 mark = Pool.acquire();
        term = source.first(56);
        while (term != null) {
            Expression expansion = buildTo(term);
            if (merged == null) {
                merged = expansion;
            } else {
                merged.appendAll(expansion);
            }
            Pool.update(mark, env.tree, source, merged);
            term = source.next(56);
        }
        return merged;
    }


    /**
     * Joins the texts of the leading clauses that have text.
     */
    NameSpec joinedTerm() {
        // Joins clause names with separator 33, starting from the first clause, and stops at the
        // first clause without a name. For 'a', 'b', * the result is ('a' 33 'b'); a nameless
        // first clause gives null.
        NameSpec base = null;
        Clause node = (Clause) nodes.getFirst();
        while (node != null && node.name != null) {
            if (base == null) {
                base = node.name;
            } else {
                base = new NameSpec(base, 33, node.name);
            }
            node = (Clause) nodes.getNext();
        }
        return base;
    }


    /**
     * Returns the start of a trailing number (with an optional decimal part
     * and an optional '#' or '$' prefix), or -1 if there is none.
     */
    int numericSuffixIndex(String s) {
        // Examples: "x#12" returns 1 (the '#'), "12" returns 0, "$1.5" returns 0, while "x5",
        // "a1.5", ".5" and "1." return -1. A digit run must be preceded by '#', '$' or the start
        // of the string.
        char[] cs = new char[s.length()];
        s.getChars(0, s.length(), cs, 0);
        int last = cs.length - 1;
        int idx = last;

        while (idx >= 0 && cs[idx] >= '0' && cs[idx] <= '9') {
            idx--;
        }
        // No trailing digit at all; this also covers the empty string, where last and idx are both
        // -1.
        if (idx == last) {
            return -1;
        }
        // A '.' that has digits on both sides is taken as a decimal point, and the scan continues
        // over the digits before it. A '.' with no digit before it rejects the string.
        if (idx > 0 && cs[idx] == '.' && idx < last) {
            int idx2 = idx - 1;
            while (idx2 >= 0 && cs[idx2] >= '0' && cs[idx2] <= '9') {
                idx2--;
            }
            if (idx2 == idx - 1) {
                return -1;
            }
            idx = idx2;
        }
        // The number runs to the start of the string, so it begins at index 0.
        if (idx < 0) {
            return idx + 1;
        }
        if (cs[idx] == '#' || cs[idx] == '$') {
            return idx;
        }
        return -1;
    }


    /**
     * Builds a sequential expression for a word/number/mixed clause.
     */
    Expression buildSequence() throws IOException {
        // head accumulates the joined name. prev and prevRef track the first quoted or $-like
        // term, into which every later term is merged.
        NameSpec head = null;
        NameSpec prev = null;
        NameSpec prevRef = null;

        for (Clause node = (Clause) nodes.getFirst(); node != null; node = (Clause) nodes.getNext()) {
            if (node.type == 1) {
                continue;
            }
            NameSpec term = node.name;

            // A number slot without text takes the next free number under head and 37: if the last
            // key-45 entry there computes to 4, the slot becomes 5, and with no entry it becomes
            // 1. The tree is reset afterwards.
            if (node.type == 2 && term == null) {
                if (head != null) {
                    env.tree.enter(head).enter(33);
                }
                int start = 1;
                env.tree.pushChar(37);
                NameSpec existing = env.tree.last(45);
                if (existing != null) {
                    start = existing.computeNumber() + 1;
                }
                term = new NameSpec(start);
                env.tree.reset();
            }

            // head0 keeps the name built before this term, so a quoted term can remember what
            // preceded it in prev.
            NameSpec head0 = head;
            if (head == null) {
                head = term;
            } else if (prevRef == null) {
                head = new NameSpec(head, 33, term);
            } else {
                // Merges by dropping the closing character of the running reference and the
                // opening character of the new term: "'ab'" and "'cd'" give "'abcd'".
                String ref1 = prevRef.toString();
                String ref2 = term.toString();
                String combined = new StringBuffer().append(ref1.substring(0, ref1.length() - 1))
                        .append(ref2.substring(1)).toString();
                prevRef = new NameSpec(combined);
                if (prev == null) {
                    head = prevRef;
                } else {
                    head = new NameSpec(prev, 33, prevRef);
                }
            }
            // Only the first quoted or $-like term starts a merge. Later ones are merged into it
            // above and do not reset prev.
            if (term.isQuoted() || term.isDollarLike()) {
                if (prevRef == null) {
                    prev = head0;
                    prevRef = term;
                }
            }
        }

        // A quoted result also registers range entries for its words through emitRange.
        if (head.isQuoted()) {
            emitRange(head);
        }
        Expression result = new Expression();
        result.appendName(head);
        return result;
    }


    /**
     * Builds the expression for one source term.
     */
    Expression buildTo(NameSpec sourceTerm) throws IOException {
        // Same clause walk as buildSequence, but every lookup is scoped under sourceTerm and key
        // 56, and the name grows only through prev.
        NameSpec prev;
        NameSpec prevRef;
        prev = null;
        prevRef = null;

        for (Clause node = (Clause) nodes.getFirst(); node != null; node = (Clause) nodes.getNext()) {
            if (node.type == 1) {
                continue;
            }
            NameSpec term = node.name;

            // The number slot is counted under sourceTerm, 56, then the name built so far and 33,
            // and 37. One past the last key-45 entry is used, or 1 if there is none.
            if (node.type == 2 && term == null) {
                int start = 1;
                env.tree.enter(sourceTerm).enter(56);
                if (prev != null) {
                    env.tree.enter(prev).enter(33);
                }
                env.tree.pushChar(37);
                NameSpec existing = env.tree.last(45);
                if (existing != null) {
                    start = existing.computeNumber() + 1;
                }
                NameSpec slot = new NameSpec(start);
                env.tree.reset();
                if (prev == null) {
                    prev = slot;
                } else {
                    prev = new NameSpec(prev, 33, slot);
                }
                continue;
            }

            // A '$' term absorbs the texts of all following clauses
            if (term.firstChar() == 36) {
                // This inner loop advances the shared iterator to its end, so the outer loop
                // finishes after the '$' term. Each merge drops the last character of the
                // accumulated text and the first character of the next clause's text.
                for (Clause next = (Clause) nodes.getNext(); next != null; next = (Clause) nodes.getNext()) {
                    if (next.type == 1) {
                        continue;
                    }
                    NameSpec term2 = next.name;
                    String ref1 = term.toString();
                    String ref2 = term2.toString();
                    String combined = new StringBuffer().append(ref1.substring(0, ref1.length() - 1))
                            .append(ref2.substring(1)).toString();
                    term = new NameSpec(combined);
                }
            }

            // Terms are chained with separator 33 in clause order; a number slot above has already
            // extended prev itself.
            if (prev == null) {
                prev = term;
            } else {
                prev = new NameSpec(prev, 33, term);
            }
        }

        if (prev.isQuoted()) {
            emitRange(prev);
        }

        // The left side carries sourceTerm marked with 56, and env.combine joins it with the built
        // name on the right.
        Expression left = new Expression();
        left.appendName(sourceTerm);
        left.addMarker(56);
        Expression right = new Expression();
        right.appendName(prev);
        return env.combine(left, right);
    }


    /**
     * Adds a range entry for each word of a quoted term.
     */
    void emitRange(NameSpec head) throws IOException {
        // tokenize yields alternating runs: even indices hold non-word runs and odd indices hold
        // word runs. Entries are written inside group 60 and popped at the end.
        String hw = head.toString();
        Vector words = tokenize(hw);
        int n = words.size();
        env.tree.enter(60);

        char quote = hw.charAt(0);
        String first = (String) words.get(0);
        String second = (String) words.get(1);
        // The anchor is the leading non-word run plus the first word. When that is shorter than
        // maxWordLength, the whole inner text is used instead, cut to maxWordLength. With 8,
        // "'ab-cdefghij'" gives "ab" (2 characters), so the anchor becomes "'ab-cdefg'".
        String left = first + second;
        if (left.length() < maxWordLength) {
            left = hw.substring(1, hw.length() - 1);
            if (left.length() > maxWordLength) {
                left = left.substring(0, maxWordLength);
            }
        }
        NameSpec leftTerm = new NameSpec(new StringBuffer().append(quote).append(left).append(quote).toString());

        // When the text opens with a word character, the loop starts at index 3 and skips that
        // opening word.
        int first2 = 3;
        if (first.length() > 0) {
            first2 = 1;
        }

        // Each remaining word gets a lower-cased, quoted entry whose group 60 holds the anchor.
        // For "'ab-cd'" the words are "", "ab", "-", "cd", so 'cd' points to "'ab-cd'".
        for (int i = first2; i < n; i += 2) {
            String word = (String) words.get(i);
            NameSpec rightTerm = new NameSpec(new StringBuffer().append(quote)
                    .append(word.toLowerCase())
                    .append(quote)
                    .toString());
            env.tree.enter(rightTerm).enter(60);
            env.tree.appendName(leftTerm);
            env.tree.popState().popState();
        }
        env.tree.popState();
    }


    boolean isWordChars(String s) {
        // Word characters are ASCII digits and letters plus every character above '~'. The empty
        // string counts as all word characters.
        for (int half = 0; half < s.length(); half++) {
            char c = s.charAt(half);
            if (c < '0' || c > '9' && c < 'A' || c > 'Z' && c < 'a' || c > 'z' && c <= '~') {
                return false;
            }
        }
        return true;
    }


    /**
     * Returns true when a quoted clause has at least two runs of word
     * characters or other characters.
     */
    static boolean hasTwoWords(Clause node) {
        // Only double- and single-quoted clauses qualify. n indexes the closing quote, so an inner
        // text of one character or fewer is rejected.
        if (node.type != 3 && node.type != 4) {
            return false;
        }
        String text = node.text.toString();
        int n = text.length() - 1;
        if (n <= 2) {
            return false;
        }

        // Runs of non-word and word characters are counted in turn, and the second non-empty run
        // of either kind returns true. "'a-b'" yields "a" and then "-", so it qualifies; "'abc'"
        // has one run and does not.
        int words = 0;
        int i = 1;
        while (i < n) {
            int start = i;
            for (; i < n; i++) {
                char ch = text.charAt(i);
                if (ch >= '0' && (ch <= '9' || ch >= 'A') && (ch <= 'Z' || ch >= 'a') &&
                    (ch <= 'z' || ch > '~')) {
                    break;
                }
            }
            if (i > start && ++words > 1) {
                return true;
            }
            start = i;
            for (; i < n; i++) {
                char ch = text.charAt(i);
                if (ch < '0' || ch > '9' && ch < 'A' || ch > 'Z' && ch < 'a' ||
                    ch > 'z' && ch <= '~') {
                    break;
                }
            }
            if (i > start && ++words > 1) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns the last non-empty word of a split name, lower-cased and
     * single-quoted, or null.
     */
    NameSpec lastNonEmptyTerm(Vector words) {
        // Starting at the last index and stepping by two visits only word runs of an even-length
        // token list. For "ab-", tokenized as "", "ab", "-", "", the empty trailing run is skipped
        // and 'ab' is returned.
        char quote = '\'';
        int i;
        for (i = words.size() - 1; i > 0; i -= 2) {
            String w = (String) words.get(i);
            if (w.length() != 0) {
                return new NameSpec(new StringBuffer().append(quote)
                        .append(w.toLowerCase())
                        .append(quote)
                        .toString());
            }
        }
        return null;
    }


    /**
     * Analyzes clause features and fills the flags used by the builders.
     */
    void analyze() {
        // head comes from the first clause only, even when that clause is a wildcard.
        Clause node = (Clause) nodes.getFirst();
        if (node.text != null) {
            head = node.text.toString();
        }

        while (node != null) {
            // A textless wildcard anywhere in the list sets leadingWildcard and is skipped for
            // kind and firstType. Any other textless clause marks a gap.
            if (node.text == null) {
                if (node.type == 1) {
                    leadingWildcard = true;
                    node = (Clause) nodes.getNext();
                    continue;
                }
                hasGap = true;
            }

            // kind is fixed by the first clause that is not a textless wildcard, and it stays put
            // once it is nonzero.
            if (kind == 0) {
                if (node.type == 2) {
                    kind = 2;
                } else if (node.type == 3) {
                    kind = 3;
                } else if (node.type == 4) {
                    kind = 4;
                } else if (node.text != null && node.name.isDollarPrefixed()) {
                    kind = -1;
                } else {
                    kind = 1;
                }
            }

            // firstType takes the first qualifying clause's type. After a wildcard with a
            // single-quoted kind, only a clause whose text equals marker qualifies.
            if (firstType == 0) {
                if (!leadingWildcard || kind != 4 || node.text.toString().equals(marker)) {
                    firstType = node.type;
                }
            }

            node = (Clause) nodes.getNext();
        }

        // Wildcards and gaps make the match non-exact, which later makes the builders combine
        // their result with source instead of returning it raw.
        if (leadingWildcard || hasGap) {
            exact = false;
        }
    }


    /**
     * Picks the builder for this clause list.
     */
    Expression run(SourceFile owner) throws IOException {
        // A leading number slot goes to buildPrefixed. buildCombined needs the session flag bsn, a
        // wildcard, no firstType yet, no text in the first clause, and a group 60 in the tree.
        // Everything else uses buildExpression.
        env = owner;
        if (firstType == 2) {
            return buildPrefixed();
        }
        if (env.session.bsn && leadingWildcard && firstType == 0 && head == null &&
            env.tree.hasGroup(60)) {
            return buildCombined();
        }
        return buildExpression();
    }


    /**
     * Two-endpoint range coupled with wildcard-filtered traversal.
     */
    Expression buildCombined() throws IOException {
        Expression left;
        Expression result;
        // modeFull makes matchTerms decide each candidate through matchWords.
        mode = modeFull;

        Vector rangeStarts = new Vector();
        Long1 mark = Pool.acquire();
        left = buildRange(rangeStarts);
        // rangeStarts receives an unresolved endpoint word from buildRange, and the first one is
        // used as an extra split key below.
        Pool.update(mark, env.tree, left);

        NameSpec start = null;
        if (!rangeStarts.isEmpty()) {
            start = (NameSpec) rangeStarts.get(0);
        }
        // Stops when the range produced nothing and no fallback word exists.
        if (!left.hasStarted() && start == null) {
            return left;
        }

        result = new Expression();
        // With PN.aNull the matching runs twice: once under group 58, followed by a reset, and
        // once from the reset tree. A null source runs only the second pass.
        if (source == null || source == PN.aNull) {
            if (source != null) {
                env.tree.enter(58);
                if (start != null) {
                    Expression project = env.tree.split(start);
                    for (NameSpec term = project.firstTerm(); term != null; term = project.nextTerm()) {
                        emitOptional(term, result);
                        Pool.update(mark, env.tree, result, left);
                    }
                }
                for (NameSpec term = left.firstTerm(); term != null; term = left.nextTerm()) {
                    emitOptional(term, result);
                    Pool.update(mark, env.tree, result, left);
                }
                env.tree.reset();
            }
            if (source == null || source == PN.aNull) {
                if (start != null) {
                    Expression project = env.tree.split(start);
                    for (NameSpec term = project.firstTerm(); term != null; term = project.nextTerm()) {
                        emitOptional(term, result);
                        Pool.update(mark, env.tree, result, left);
                    }
                }
                for (NameSpec term = left.firstTerm(); term != null; term = left.nextTerm()) {
                    emitOptional(term, result);
                    Pool.update(mark, env.tree, result, left);
                }
            }
        } else {
            // Each key-56 term from the range of source between 56 and 64 scopes both env.tree and
            // result, so matches are stored under the same path. Both are reset before the next
            // term.
            Expression range = env.tree.between(source, 56, 64);
            for (NameSpec sourceTerm = range.first(56); sourceTerm != null; sourceTerm = range.next(56)) {
                env.tree.enter(sourceTerm).enter(56);
                result.enter(sourceTerm).enter(56);
                if (start != null) {
                    Expression project = env.tree.split(start);
                    for (NameSpec term = project.firstTerm(); term != null; term = project.nextTerm()) {
                        emitPairBody(sourceTerm, term, result);
                        Pool.update(mark, env.tree, result, left);
                    }
                }
                for (NameSpec term = left.firstTerm(); term != null; term = left.nextTerm()) {
                    emitPairBody(sourceTerm, term, result);
                    Pool.update(mark, env.tree, result, left);
                }
                env.tree.reset();
                result.reset();
            }
            return result;
        }
        // Only a null source with exact set skips the final combineAll.
        if (exact && source == null) {
            return result;
        }
        return env.combineAll(source, result);
    }


    /**
     * Builds the expression for a clause list that starts with a number slot.
     */
    Expression buildPrefixed() throws IOException {
        NameSpec head;
        mode = modeNone;
        Expression result = new Expression();
        // head is the first clause's name; a textless number slot leaves it null, and then
        // everything under 37 is taken.
        head = ((Clause) nodes.getFirst()).name;

        // Same two-pass scheme as buildCombined. The second pass pops its pushChar instead of
        // resetting.
        if (source == null || source == PN.aNull) {
            if (source != null) {
                env.tree.enter(58);
                if (head != null) {
                    result.appendName(env.tree.lookup(head, 56));
                } else {
                    env.tree.pushChar(37);
                    result.appendAll(env.tree);
                }
                env.tree.reset();
            }
            if (source == null || source == PN.aNull) {
                if (head != null) {
                    result.appendName(env.tree.lookup(head, 56));
                } else {
                    env.tree.pushChar(37);
                    result.appendAll(env.tree);
                    env.tree.popState();
                }
            }
        } else {
            // For each key-56 source term, the head lookup or the 37 contents are recorded in
            // result under that term and 56.
            Long1 mark = Pool.acquire();
            NameSpec sourceTerm = source.first(56);
            for (; sourceTerm != null; sourceTerm = source.next(56)) {
                env.tree.enter(sourceTerm).enter(56);
                result.enter(sourceTerm).enter(56);
                if (head != null) {
                    result.appendName(env.tree.lookup(head, 56));
                } else {
                    env.tree.pushChar(37);
                    result.appendAll(env.tree);
                }
                env.tree.reset();
                result.reset();
                Pool.update(mark, env.tree, source, result);
            }
            return result;
        }
        if (exact && source == null) {
            return result;
        }
        return env.combineAll(source, result);
    }


    /**
     * Main wildcard-expression builder.
     * Uses the joined term as the constraint and the source as the
     * structural expression.
     */
    Expression buildExpression() throws IOException {
        mode = modePlain;
        // The joined leading names form the constraint. filter starts as source and may be
        // narrowed to its suffix part below.
        NameSpec constraint = joinedTerm();
        Expression filter = source;
        Expression result = new Expression();
        Long1 mark = Pool.acquire();

        // The direct path covers a missing source and a plain literal: no wildcard, no gap, a
        // symbol-like first clause and a simple source.
        if (source == null || source == PN.aNull
                || !leadingWildcard && !hasGap && kind < 0 && source.isSimple()) {
            if (leadingWildcard) {
                if (source != null) {
                    env.tree.enter(58);
                    if (constraint != null) {
                        Expression split = env.tree.split(constraint);
                        for (NameSpec term = split.firstTerm(); term != null; term = split.nextTerm()) {
                            emitOptional(term, result);
                            Pool.update(mark, env.tree, result);
                        }
                    } else {
                        emitOptional(null, result);
                        Pool.update(mark, env.tree, result);
                    }
                    env.tree.reset();
                }
                if (source == null || source == PN.aNull) {
                    if (constraint != null) {
                        Expression split = env.tree.split(constraint);
                        for (NameSpec term = split.firstTerm(); term != null; term = split.nextTerm()) {
                            emitOptional(term, result);
                            Pool.update(mark, env.tree, result);
                        }
                    } else {
                        emitOptional(null, result);
                        Pool.update(mark, env.tree, result);
                    }
                }
            } else {
                result = wrap(constraint);
            }

            // A null source with exact returns the matches unchanged.
            if (exact && source == null) {
                return result;
            }
            // A closed source is combined whole with the result. An open-ended source combines its
            // prefix part here and leaves the suffix part to the per-term loop below.
            if (source == null || !source.isOpenEnded()) {
                return env.combineAll(filter, result);
            }
            Expression base = source.prefixPart();
            result = env.combineAll(base, result);
            filter = source.suffixPart();
        }

        // filter is non-null here, because a null source has already returned above.
        for (NameSpec term = filter.first(56); term != null; term = filter.next(56)) {
            env.tree.enter(term).enter(56);
            result.enter(term).enter(56);
            if (leadingWildcard) {
                if (constraint != null) {
                    Expression split = env.tree.split(constraint);
                    for (NameSpec term2 = split.firstTerm(); term2 != null; term2 = split.nextTerm()) {
                        emitPairBody(term, term2, result);
                        Pool.update(mark, env.tree, result);
                    }
                } else {
                    emitPairBody(term, null, result);
                    Pool.update(mark, env.tree, result);
                }
            } else {
                // Without a wildcard the constraint is looked up directly under each source term;
                // emitPair handles gaps itself.
                emitPair(term, constraint, result);
            }
            env.tree.reset();
            result.reset();
            Pool.update(mark, env.tree, result);
        }
        return result;
    }


    /**
     * Matches the clause list against expr and adds the matches to store.
     */
    void appendTo(Expression expr, Expression store) throws IOException {
        NameSpec term;
        // modeSuffix keeps matchTerms on the clause walk rather than matchWords.
        mode = modeSuffix;
        // A leading number slot takes every entry under 37 of expr.
        if (firstType == 2) {
            expr.pushChar(37);
            store.appendAll(expr);
            expr.popState();
            return;
        }
        term = joinedTerm();
        // With a wildcard, expr is split by the joined term and each split term is pushed before
        // matching. Without a joined term, an anchor character picked by kind is pushed when the
        // first clause has text.
        if (leadingWildcard) {
            if (term != null) {
                Expression split = expr.split(term);
                for (NameSpec term2 = split.firstTerm(); term2 != null; term2 = split.nextTerm()) {
                    expr.pushChar(term2);
                    matchTerms(expr, store);
                }
                expr.popState();
            } else if (kind > 1 && head != null) {
                emitAnchor(expr, kind);
                matchTerms(expr, store);
                expr.popState();
            } else {
                matchTerms(expr, store);
            }
        } else {
            // Without a wildcard the joined term itself is the match.
            store.appendName(term);
        }
    }


    /**
     * Matches the clause list against f and returns the matches.
     */
    Expression buildTo(Expression f) throws IOException {
        NameSpec term;
        mode = modeSuffix;
        // Same logic as appendTo, but the matches go into a new expression that is returned.
        if (firstType == 2) {
            f.pushChar(37);
            Expression result = f.collect();
            f.popState();
            return result;
        }
        term = joinedTerm();
        Expression result = new Expression();
        if (leadingWildcard) {
            if (term != null) {
                Expression split = f.split(term);
                for (NameSpec term2 = split.firstTerm(); term2 != null; term2 = split.nextTerm()) {
                    f.pushChar(term2);
                    matchTerms(f, result);
                }
                f.popState();
            } else if (kind > 1 && head != null) {
                emitAnchor(f, kind);
                matchTerms(f, result);
                f.popState();
            } else {
                matchTerms(f, result);
            }
        } else {
            result.appendName(term);
        }
        return result;
    }


    void emitAnchor(Expression f, int kind) {
        // Maps the clause kind to the character pushed before matching: 37 for a number slot, a
        // double quote for double-quoted, 36 for single-quoted. appendTo and buildTo pop it after
        // matching.
        switch (kind) {
            case 2:
                f.pushChar(37);
                break;
            case 3:
                f.pushChar("\"");
                break;
            case 4:
                f.pushChar(36);
                break;
        }
    }


    /**
     * Tests whether tokenized value words match the clause words.
     */
    boolean matchWords(String value, NameSpec term, Expression out) throws IOException {
        // value arrives lower-cased from matchTerms; words holds its word runs for the
        // middle-clause test.
        String[] words = valuesOf(value);
        Clause last = (Clause) nodes.getLast();
        Clause first = (Clause) nodes.getFirst();
        // Clause texts lose their quotes and are lower-cased. The first clause must prefix value,
        // the last must end it, a middle word-only clause must begin some word, and any other
        // middle clause must occur somewhere. For "foo-bar-baz", the clauses 'foo', 'bar', 'baz'
        // all pass.
        for (Clause node = first; node != null; node = (Clause) nodes.getNext()) {
            if (node.type == 1) {
                continue;
            }
            String s1 = node.text.toString();
            int n = s1.length();
            // Clause texts of two characters or fewer impose no condition.
            if (n > 2) {
                s1 = s1.substring(1, n - 1).toLowerCase();
                // With a single clause, first and last are the same node, so only the prefix test
                // applies.
                if (node == first) {
                    if (!value.startsWith(s1)) {
                        return false;
                    }
                } else if (node == last) {
                    if (!value.endsWith(s1)) {
                        return false;
                    }
                } else if (isWordChars(s1)) {
                    int i;
                    for (i = 0; i < words.length; i++) {
                        if (words[i].startsWith(s1)) {
                            break;
                        }
                    }
                    if (i == words.length) {
                        return false;
                    }
                } else if (value.indexOf(s1) < 0) {
                    return false;
                }
            }
        }
        // Only a name that passed every clause is recorded.
        out.appendName(term);
        return true;
    }


    /**
     * Returns the constraint directly, or the values found after it when
     * the clause list has gaps.
     */
    Expression wrap(NameSpec constraint) throws IOException {
        Expression result = new Expression();
        // Without gaps the constraint is used as it stands.
        if (!hasGap) {
            result.appendName(constraint);
            return result;
        }
        // emitBody resets env.tree when it finishes, so the second call starts from the reset
        // state rather than inside group 58.
        if (source != null) {
            env.tree.enter(58);
            emitBody(constraint, result);
        }
        if (source == null || source == PN.aNull) {
            emitBody(constraint, result);
        }
        return result;
    }


    /**
     * Emits a structural slot followed by constraint filtering.
     */
    void emitOptional(NameSpec slot, Expression out) throws IOException {
        // A slot is pushed only for the duration of the match. With no slot, an anchor character
        // is pushed when kind is 2, 3 or 4 and the first clause has text.
        if (slot != null) {
            env.tree.pushChar(slot);
        } else if (slot == null && kind > 1 && head != null) {
            emitAnchor(env.tree, kind);
        }
        matchTerms(env.tree, out);
        if (slot != null) {
            env.tree.popState();
        }
    }


    /**
     * Adds term and the value found after it to out.
     */
    void emitBody(NameSpec term, Expression out) throws IOException {
        // Walks term, 33 and 37, and takes the last key-45 entry there. The same path is then
        // written into out only when such an entry exists.
        env.tree.enter(term);
        if (term != null) {
            env.tree.enter(33);
        }
        env.tree.pushChar(37);
        NameSpec candidate = env.tree.last(45);
        env.tree.reset();
        if (candidate != null) {
            out.enter(term);
            if (term != null) {
                out.enter(33);
            }
            out.appendName(candidate);
            out.reset();
        }
    }


    /**
     * Looks up the constraint under a source term and records the term on a match.
     */
    void emitPair(NameSpec term, NameSpec constraint, Expression out) throws IOException {
        NameSpec candidate;
        // Without gaps the constraint is a direct key-45 lookup. With gaps, the last entry under
        // the constraint, 33 and 37 is taken, and out follows the same path; the caller resets
        // both.
        if (!hasGap) {
            candidate = env.tree.lookup(constraint, 45);
        } else {
            if (constraint != null) {
                env.tree.enter(constraint);
                env.tree.enter(33);
                out.enter(constraint);
                out.enter(33);
            }
            env.tree.pushChar(37);
            candidate = env.tree.last(45);
        }

        // A hit records the candidate in out and, when a collector is present, the source term
        // that produced it.
        if (candidate != null) {
            out.appendName(candidate);
            if (env.collector != null) {
                env.collector.appendName(term);
            }
        }
    }


    /**
     * Emits one expression and filters it against the constraint.
     */
    void emitPairBody(NameSpec term, NameSpec slot, Expression out) throws IOException {
        // Same push rule as emitOptional, but the source term is reported to the collector only
        // when matchTerms finds a match.
        if (slot != null) {
            env.tree.pushChar(slot);
        } else if (slot == null && kind > 1 && head != null) {
            emitAnchor(env.tree, kind);
        }

        // Matching is skipped when the tree has not started at the current position.
        if (env.tree.hasStarted()) {
            boolean match = matchTerms(env.tree, out);
            if (env.collector != null && match) {
                env.collector.appendName(term);
            }
        }
        if (slot != null) {
            env.tree.popState();
        }
    }


    /**
     * Core candidate matcher shared by normal search.
     */
    boolean matchTerms(Expression in, Expression out) throws IOException {
        boolean skipCheck = Session.skipCheck;

        // With no clauses every key-45 entry matches, and the result reports whether in has
        // started.
        if (nodes.size() == 0) {
            out.addFrom(in, 45);
            return in.hasStarted();
        }

        boolean result = false;
        Long1 mark = Pool.acquire();
        // Each key-45 name of in is a candidate. Pool.update is called with the mark before each
        // one is tested.
        NameSpec term = in.first(45);
        // The end-of-list check is skipped once when the session flag is set
        boolean checkTerm = !skipCheck;

        while (true) {
            if (checkTerm && term == null) {
                return result;
            }
            Pool.update(mark, in, out);
            String name = term.toString();
            candidate: {
                // When the first clause is symbol-like, names beginning with '$' are skipped.
                if (name.startsWith("$") && kind < 0) {
                    break candidate;
                }
                int length = name.length();

                // Remove <...> sections from the name
                int left = 0;
                // Removes each <...> section: "List<int>x" becomes "Listx". An unclosed '<' keeps
                // the rest of the name unchanged.
                int right = name.indexOf('<', left);
                if (right >= 0) {
                    StringBuffer sb = new StringBuffer();
                    while (true) {
                        int end = name.indexOf('>', right + 1);
                        if (end < 0) {
                            sb.append(name.substring(left));
                            if (!skipCheck) {
                                break;
                            }
                        }
                        if (right > left) {
                            sb.append(name.substring(left, right));
                        }
                        left = end + 1;
                        if (left == length) {
                            break;
                        }
                        right = name.indexOf('<', left);
                        if (right < 0) {
                            sb.append(name.substring(left));
                            break;
                        }
                    }
                    name = sb.toString();
                    length = name.length();
                }

                // Candidates are compared in lower case, matching the lower-cased clause texts.
                name = name.toLowerCase();
                // For quoted kinds, the name must open with the same quote character, and both
                // ends are stripped before the walk; names under two characters are skipped.
                if (kind == 4 || kind == 3) {
                    if (name.length() < 2) {
                        break candidate;
                    }

                    char q = name.charAt(0);
                    if (kind == 4 && q != '\'' || kind == 3 && q != '"') {
                        break candidate;
                    }

                    name = name.substring(1, name.length() - 1);
                    length = name.length();
                }

                // In modeFull the decision comes from matchWords alone, and the clause walk below
                // does not run.
                if (mode == modeFull) {
                    result |= matchWords(name, term, out);
                    if (!skipCheck) {
                        break candidate;
                    }
                }

                // pos is the cursor into name. A set wildcard flag lets the next text be found
                // anywhere after pos; otherwise the text must start exactly at pos.
                int type = firstType;
                boolean wildcard = false;
                int quoteEnd = 0;
                int pos = 0;
                Clause node = (Clause) nodes.getFirst();
                boolean startsWithWildcard = false;

                // A leading wildcard is consumed here and makes quoted texts skip ahead to the
                // next quote character.
                if (node.type == 1) {
                    wildcard = true;
                    startsWithWildcard = true;
                    node = (Clause) nodes.getNext();
                }

                String text = null;

                while (true) {
                    clause: {
                        if (node != null) {
                            // A later wildcard only sets the flag. After a leading one it also
                            // moves pos back to the end of the last matched quote.
                            if (node.type == 1) {
                                wildcard = true;
                                if (!startsWithWildcard) {
                                    node = (Clause) nodes.getNext();
                                    continue;
                                }
                                pos = quoteEnd;
                                if (!skipCheck) {
                                    node = (Clause) nodes.getNext();
                                    continue;
                                }
                            }

                            // Once the whole name is consumed, the clause block is left, and only
                            // the end check below decides.
                            if (pos != length) {
                                // Between clauses matched without a wildcard, exactly one space
                                // must separate them.
                                if (!wildcard && pos > 0) {
                                    if (name.charAt(pos) != ' ') {
                                        break clause;
                                    }
                                    pos++;
                                }

                                NameSpec key = node.name;
                                if (node.type == 2) {
                                    // The trailing number must start at or after pos, and exactly
                                    // at pos without a wildcard. It is normalized, and a slot with
                                    // text must equal it.
                                    int digits = numericSuffixIndex(name);
                                    if (digits < pos || !wildcard && digits - pos != 0) {
                                        break clause;
                                    }
                                    String num;
                                    if (digits == 0) {
                                        num = NameSpec.tryNormalize(name.substring(digits), true);
                                        if (skipCheck) {
                                            num = NameSpec.normalizeName(name.substring(digits));
                                        }
                                    } else {
                                        num = NameSpec.normalizeName(name.substring(digits));
                                    }

                                    if (num == null || key != null && !key.toString().equals(num)) {
                                        break clause;
                                    }
                                    // The walk leaves the clause block after a number slot, so the
                                    // name matches only if no clause follows the slot.
                                    node = (Clause) nodes.getNext();
                                    if (name.charAt(digits) == '#' || name.charAt(digits) == '$') {
                                        digits++;
                                    }
                                    // pos moves past an optional '#' or '$' and the normalized
                                    // number.
                                    pos = digits + num.length();
                                    if (!skipCheck) {
                                        break clause;
                                    }
                                }

                                text = key.toString().toLowerCase();
                                quoted: {
                                    // A clause of type other than 5 has its surrounding quote
                                    // stripped. When the running type is 5, the name must show
                                    // that quote at pos, reached by scanning ahead under a
                                    // wildcard, and the clause's type becomes the running type.
                                    if (node.type != 5) {
                                        char sep = text.charAt(0);
                                        text = text.substring(1, text.length() - 1);
                                        if (type != 5) {
                                            break quoted;
                                        }
                                        // Scans from pos + 1 to the next quote character in name;
                                        // reaching the end fails this candidate.
                                        if (wildcard) {
                                            int scan = pos + 1;
                                            boolean checkBound = !skipCheck;
                                            while ((!checkBound || scan < length)
                                                    && name.charAt(scan) != '"' && name.charAt(scan) != '\'') {
                                                scan++;
                                                checkBound = true;
                                            }
                                            if (scan == length) {
                                                break clause;
                                            }
                                            pos = scan;
                                        }
                                        if (name.charAt(pos) != sep) {
                                            break clause;
                                        }
                                        pos++;
                                        quoteEnd = pos;
                                        type = node.type;
                                        if (!skipCheck) {
                                            break quoted;
                                        }
                                    }
                                    if (type != 5) {
                                        break clause;
                                    }
                                }

                                // An empty clause text matches the rest of the name by moving pos
                                // to its end.
                                if (text.length() == 0) {
                                    pos = name.length();
                                    if (!skipCheck) {
                                        node = (Clause) nodes.getNext();
                                        continue;
                                    }
                                }

                                // A match advances pos past the text and clears the wildcard flag,
                                // so the next clause is anchored again.
                                if (!wildcard) {
                                    if (name.startsWith(text, pos)) {
                                        pos += text.length();
                                        wildcard = false;
                                        node = (Clause) nodes.getNext();
                                        continue;
                                    }
                                } else {
                                    // For type-5 clauses the hit is accepted only if no quote
                                    // character lies between pos and the found position.
                                    int found = name.indexOf(text, pos);
                                    if (found >= 0) {
                                        if (node.type != 5) {
                                            pos = found;
                                            pos += text.length();
                                            wildcard = false;
                                            node = (Clause) nodes.getNext();
                                            continue;
                                        }

                                        for (; pos < found; pos++) {
                                            char ch = name.charAt(pos);
                                            if (ch == '"' || ch == '\'') {
                                                break;
                                            }
                                        }
                                        if (pos >= found) {
                                            pos += text.length();
                                            wildcard = false;
                                            node = (Clause) nodes.getNext();
                                            continue;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // All clauses consumed: check the end of the name
                    if (node == null) {
                        // A final wildcard accepts any remaining tail. Otherwise the name must be
                        // fully consumed or end with the last clause text.
                        if (((Clause) nodes.getLast()).type != 1) {
                            if (pos != length && !name.endsWith(text)) {
                                break;
                            }
                            out.appendName(term);
                            result = true;
                            if (!skipCheck) {
                                break;
                            }
                        }
                        // Reached when the last clause is a wildcard, and the term is recorded.
                        out.appendName(term);
                        result = true;
                    }
                    break;
                }
            }
            // checkTerm becomes true after the first candidate, so the end-of-list test applies
            // from then on.
            term = in.next(45);
            checkTerm = true;
        }
    }


    /**
     * Returns the word parts of a split value.
     *
     * @return the words, or an empty array
     */
    String[] valuesOf(String search) {
        // Keeps the odd-indexed tokens, which are the word runs: "foo-bar" gives "", "foo", "-",
        // "bar", so the result is "foo" and "bar".
        Vector words = tokenize(search);
        int n = words.size();
        if (n < 2) {
            return new String[0];
        }
        // Integer division drops a lone leading token, and fewer than two tokens give an empty
        // array.
        String[] result = new String[n / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) words.get(i * 2 + 1);
        }
        return result;
    }

    /**
     * Splits a possibly quoted text into alternating runs of other
     * characters and word characters.
     *
     * @return a list of tokens
     */
    Vector tokenize(String search) {
        char quote;
        int n;
        // A leading quote character strips both the first and the last character, whatever the
        // last one is.
        quote = search.charAt(0);
        if (quote == '\'' || quote == '"') {
            search = search.substring(1, search.length() - 1);
        }

        n = search.length();
        Vector words = new Vector();

        // Each round adds a non-word run and then a word run, either of which may be empty, so the
        // list always has an even length. "'a.b'" gives "", "a", ".", "b".
        for (int i = 0;;) {
            if (i >= n) {
                break;
            }
            int j = i;
            // Skips characters outside the word set (ASCII digits, letters and anything above '~')
            // to form the non-word run.
            for (; i < n; i++) {
                char ch = search.charAt(i);
                if (ch >= '0' && (ch <= '9' || ch >= 'A') && (ch <= 'Z' || ch >= 'a') &&
                    (ch <= 'z' || ch > '~')) {
                    break;
                }
            }
            words.add(search.substring(j, i));

            // Collects the following word run, which ends at the first character outside that set.
            for (j = i; i < n; i++) {
                char ch = search.charAt(i);
                if (ch < '0' || ch > '9' && ch < 'A' || ch > 'Z' && ch < 'a' ||
                    ch > 'z' && ch <= '~') {
                    break;
                }
            }
            words.add(search.substring(j, i));
        }

        return words;
    }
}
