/*
 * The constructor parses the pattern once into Term arrays: an outer array of alternatives, each a
 * sequence, where GROUP terms nest their own alternatives. matches tries each top-level
 * alternative from position 0 and succeeds only when the whole input is consumed. Single-character
 * terms are counted greedily and then backed off one at a time. Groups repeat through repeatGroup,
 * and a chain of Frame objects carries the rest of each enclosing sequence so that one group
 * iteration can continue into what follows it. The input is kept in a field that every match call
 * reads.
 */
package unnamed;

import java.util.Vector;

/**
 * A small regular-expression matcher for CLDC, which has none. matches tests the whole string, so
 * "^" and "$" are optional. Supported: literals, "\" escapes (also \d \w \s), ".", classes
 * "[a-z_\-]" and "[^...]", groups "( )", alternatives "|", and the greedy quantifiers * + ? {m}
 * {m,} {m,n}. Matching backtracks.
 */
final class RegexMatcher {
    /**
     * Term kinds: CHAR, ANY and SET consume one character each, GROUP holds nested alternatives,
     * and BEGIN and END are zero-width anchors.
     */
    private static final int CHAR = 0;
    private static final int ANY = 1;
    private static final int SET = 2;
    private static final int GROUP = 3;
    private static final int BEGIN = 4;
    private static final int END = 5;
    /**
     * Upper repeat bound for *, + and {m,}; the greedy count loop stops at it.
     */
    private static final int INFINITE = Integer.MAX_VALUE;

    /** One pattern element with its repeat range. */
    private static final class Term {
        int type;
        char ch;
        /** SET: pairs of inclusive bounds, lo[i]..hi[i]. */
        char[] lo;
        char[] hi;
        boolean negated;
        /** GROUP: the alternatives, each a Term[]. */
        Term[][] alternatives;
        /**
         * The default range 1..1 makes a term without a quantifier match exactly once.
         */
        int min = 1;
        int max = 1;
    }

    /** What is left to match after a group iteration: the rest of the enclosing sequence. */
    private static final class Frame {
        Term[] seq;
        /**
         * index is the group term within seq, count the iterations done so far, start the position
         * where the last iteration began; next is the frame of the group enclosing seq.
         */
        int index;
        int count;
        int start;
        Frame next;

        Frame(Term[] seq, int index, int count, int start, Frame next) {
            this.seq = seq;
            this.index = index;
            this.count = count;
            this.start = start;
            this.next = next;
        }
    }

    private final String pattern;
    /**
     * Read position in the pattern while parsing; each parse method advances it.
     */
    private int cursor;
    private final Term[][] root;
    private String input;

    /** Flags are not used; callers pass 0. */
    RegexMatcher(String pattern, byte flags) {
        this.pattern = pattern;
        this.cursor = 0;
        // Parsing is lenient: a missing ')' or ']' ends the group or set at the end of the
        // pattern.
        this.root = parseAlternatives();
    }

    public final boolean matches(String text) {
        if (text == null) {
            return false;
        }
        input = text;
        for (int i = 0; i < root.length; i++) {
            // Each alternative starts at position 0 with no frames, so it has to span the whole
            // text.
            if (match(root[i], 0, 0, null)) {
                return true;
            }
        }
        return false;
    }

    // ---- parsing ----

    private Term[][] parseAlternatives() {
        Vector alternatives = new Vector();
        alternatives.addElement(parseSequence());
        // A '|' at this level starts another alternative; ')' or the pattern end stops the loop
        // and leaves the ')' for the GROUP case to consume.
        while (cursor < pattern.length() && pattern.charAt(cursor) == '|') {
            cursor++;
            alternatives.addElement(parseSequence());
        }
        Term[][] result = new Term[alternatives.size()][];
        alternatives.copyInto(result);
        return result;
    }

    private Term[] parseSequence() {
        Vector terms = new Vector();
        while (cursor < pattern.length()) {
            char c = pattern.charAt(cursor);
            if (c == '|' || c == ')') {
                break;
            }
            cursor++;
            Term t = new Term();
            switch (c) {
            case '^':
                t.type = BEGIN;
                break;
            case '$':
                t.type = END;
                break;
            case '.':
                t.type = ANY;
                break;
            case '(':
                t.type = GROUP;
                t.alternatives = parseAlternatives();
                if (cursor < pattern.length() && pattern.charAt(cursor) == ')') {
                    cursor++;
                }
                break;
            case '[':
                parseSet(t);
                break;
            case '\\':
                parseEscape(t);
                break;
            default:
                t.type = CHAR;
                t.ch = c;
            }
            // Anchors take no quantifier, so a '*' after '^' is parsed as its own CHAR term.
            if (t.type != BEGIN && t.type != END) {
                parseQuantifier(t);
            }
            terms.addElement(t);
        }
        Term[] result = new Term[terms.size()];
        terms.copyInto(result);
        return result;
    }

    private void parseEscape(Term t) {
        // A trailing backslash at the end of the pattern becomes a literal backslash.
        char c = cursor < pattern.length() ? pattern.charAt(cursor++) : '\\';
        switch (c) {
        case 'd':
            // setRanges takes consecutive bound pairs: "09" is '0'..'9', and "azAZ09__" gives four
            // ranges, the last being '_' alone.
            setRanges(t, "09");
            break;
        case 'w':
            setRanges(t, "azAZ09__");
            break;
        case 's':
            setRanges(t, "  \t\t\n\n\r\r");
            break;
        default:
            t.type = CHAR;
            t.ch = c;
        }
    }

    private static void setRanges(Term t, String pairs) {
        t.type = SET;
        t.lo = new char[pairs.length() / 2];
        t.hi = new char[pairs.length() / 2];
        for (int i = 0; i < t.lo.length; i++) {
            t.lo[i] = pairs.charAt(i * 2);
            t.hi[i] = pairs.charAt(i * 2 + 1);
        }
    }

    private void parseSet(Term t) {
        t.type = SET;
        StringBuffer pairs = new StringBuffer();
        if (cursor < pattern.length() && pattern.charAt(cursor) == '^') {
            t.negated = true;
            cursor++;
        }
        boolean first = true;
        while (cursor < pattern.length()) {
            char c = pattern.charAt(cursor++);
            // A ']' directly after '[' or '[^' is a member of the set, not its end.
            if (c == ']' && !first) {
                break;
            }
            first = false;
            // Inside a set an escape just takes the next character literally, so "\d" here is the
            // letter d.
            if (c == '\\' && cursor < pattern.length()) {
                c = pattern.charAt(cursor++);
            }
            char last = c;
            // "a-z" is a range; a '-' before ']' is a literal.
            if (cursor + 1 < pattern.length() && pattern.charAt(cursor) == '-' && pattern.charAt(cursor + 1) != ']') {
                cursor++;
                last = pattern.charAt(cursor++);
                if (last == '\\' && cursor < pattern.length()) {
                    last = pattern.charAt(cursor++);
                }
            }
            // Each member becomes a pair; a lone character c is stored as c..c, so "[a-c_]" yields
            // the pairs "ac__".
            pairs.append(c).append(last);
        }
        String p = pairs.toString();
        boolean negated = t.negated;
        setRanges(t, p);
        t.negated = negated;
    }

    private void parseQuantifier(Term t) {
        if (cursor >= pattern.length()) {
            return;
        }
        char c = pattern.charAt(cursor);
        if (c == '*') {
            t.min = 0;
            t.max = INFINITE;
            cursor++;
        } else if (c == '+') {
            t.min = 1;
            t.max = INFINITE;
            cursor++;
        } else if (c == '?') {
            t.min = 0;
            t.max = 1;
            cursor++;
        } else if (c == '{') {
            int close = pattern.indexOf('}', cursor);
            if (close < 0) {
                return;
            }
            // Example: "{2,5}" gives min 2 and max 5, "{3}" gives 3..3, and "{2,}" gives
            // 2..INFINITE.
            String body = pattern.substring(cursor + 1, close);
            try {
                int comma = body.indexOf(',');
                if (comma < 0) {
                    t.min = Integer.parseInt(body.trim());
                    t.max = t.min;
                } else {
                    t.min = Integer.parseInt(body.substring(0, comma).trim());
                    String upper = body.substring(comma + 1).trim();
                    t.max = upper.length() == 0 ? INFINITE : Integer.parseInt(upper);
                }
                cursor = close + 1;
            } catch (NumberFormatException e) {
                // not a repeat count: the '{' stays a literal for the next term
            }
        }
    }

    // ---- matching ----

    private boolean matchOne(Term t, int pos) {
        // Past the end no single-character term matches, which also bounds the greedy count loop
        // in match.
        if (pos >= input.length()) {
            return false;
        }
        char c = input.charAt(pos);
        switch (t.type) {
        case CHAR:
            return c == t.ch;
        case ANY:
            // '.' matches any character except a newline.
            return c != '\n';
        case SET:
            boolean inside = false;
            for (int i = 0; i < t.lo.length; i++) {
                if (c >= t.lo[i] && c <= t.hi[i]) {
                    inside = true;
                    break;
                }
            }
            // The result flips when the set is negated: for "[^0-9]", '5' is inside and the term
            // fails.
            return inside != t.negated;
        }
        return false;
    }

    /** Matches seq[index..] at pos, then what the frames hold, ending exactly at the end. */
    private boolean match(Term[] seq, int index, int pos, Frame next) {
        // At the end of a sequence either the whole input must be used or the innermost pending
        // group decides whether to iterate again or move on.
        if (index == seq.length) {
            if (next == null) {
                return pos == input.length();
            }
            return resume(next, pos);
        }
        Term t = seq[index];
        switch (t.type) {
        case BEGIN:
            return pos == 0 && match(seq, index + 1, pos, next);
        case END:
            return pos == input.length() && match(seq, index + 1, pos, next);
        case GROUP:
            return repeatGroup(seq, index, 0, pos, pos, next);
        }
        // Greedy: count as many matches as allowed, then try the rest at each shorter count down
        // to min. For "a{1,3}" on "aaaa", the count stops at 3 and the rest is tried after 3, 2
        // and then 1 characters.
        int count = 0;
        while (count < t.max && matchOne(t, pos + count)) {
            count++;
        }
        for (; count >= t.min; count--) {
            if (match(seq, index + 1, pos + count, next)) {
                return true;
            }
        }
        return false;
    }

    /** After count iterations of the group seq[index] (the last began at start), at pos. */
    private boolean repeatGroup(Term[] seq, int index, int count, int start, int pos, Frame next) {
        Term t = seq[index];
        // An empty iteration beyond the minimum would loop forever, so it ends the repeat.
        if (count < t.max && (count < t.min || count == 0 || pos != start)) {
            for (int i = 0; i < t.alternatives.length; i++) {
                // The new frame records this iteration, so when the alternative's sequence ends,
                // resume comes back here with count + 1 and the new start.
                if (match(t.alternatives[i], 0, pos, new Frame(seq, index, count + 1, pos, next))) {
                    return true;
                }
            }
        }
        // Leaving the group needs min iterations done; it is tried only after further iterations
        // fail, which keeps the repeat greedy.
        return count >= t.min && match(seq, index + 1, pos, next);
    }

    private boolean resume(Frame f, int pos) {
        // Reached when a group alternative has fully matched; continues that group's repeat at the
        // new position.
        return repeatGroup(f.seq, f.index, f.count, f.start, pos, f.next);
    }
}
