/*
 * Compiles a predicate string into RealmQuery calls in two passes. tokenize splits the text into
 * typed tokens that always end with an END token. A recursive descent through parseOr, parseAnd,
 * parseUnary and parseComparison then reads those tokens and appends conditions, groups, not() and
 * or() to a single query as it goes. parsePredicate resets the cursor state (tokens, next,
 * nextParameter, query) each time, so a second call builds a fresh query and consumes parameters
 * from the first one again. Each comparison needs a key path on one side and a literal or %@ on
 * the other.
 */
package com.dorsavia.eventcast.nspredicateparser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;

/**
 * Turns an NSPredicate-format filter such as {@code name BEGINSWITH[c] 'wal' AND rating > 3} into
 * a RealmQuery on clazz. Each %@ takes the next replacement parameter, in order, when
 * parsePredicate runs. Anything it cannot read throws IllegalArgumentException.
 */
public class NSPredicateParser<T extends RealmObject> {

    /**
     * PATH is a key path, VALUE a literal with its Java value, PARAM a %@, OP a symbol comparison,
     * TEXT_OP a string operator word, OPTIONS a bracketed modifier, and END the sentinel that is
     * always the last token.
     */
    private enum Kind { PATH, VALUE, PARAM, OP, TEXT_OP, OPTIONS, LPAREN, RPAREN, AND, OR, NOT, ANY, END }

    /**
     * text is the token as written, except that operators are stored in canonical form. value is
     * meaningful only for VALUE tokens. position is the character index in predicate, used in
     * error messages.
     */
    private static final class Token {
        final Kind kind;
        final String text;
        final Object value;
        final int position;

        Token(Kind kind, String text, Object value, int position) {
            this.kind = kind;
            this.text = text;
            this.value = value;
            this.position = position;
        }
    }

    /** Longest first, so that "<=" is not read as "<" followed by "=". */
    private static final String[] SYMBOLS = {"==", "!=", "<>", "<=", "=<", ">=", "=>", "&&", "||", "=", "<", ">", "!", "(", ")"};

    private final Realm realm;
    private final String predicate;
    private final Class<T> clazz;
    private final ArrayList<Object> replacementParameters;

    /**
     * Parse cursor. next indexes tokens, nextParameter indexes replacementParameters, and query is
     * the RealmQuery being built.
     */
    private List<Token> tokens;
    private int next;
    private int nextParameter;
    private RealmQuery<T> query;

    public NSPredicateParser(Realm realm, String predicate, Class<T> clazz, ArrayList<Object> replacementParameters) {
        this.realm = realm;
        this.predicate = predicate;
        this.clazz = clazz;
        // A null list is treated as empty, so any %@ in the predicate then fails with "no
        // replacement parameter left".
        this.replacementParameters = replacementParameters != null ? replacementParameters : new ArrayList<>();
    }

    public RealmQuery<T> parsePredicate() {
        if (predicate == null) {
            throw new IllegalArgumentException("No predicate to parse");
        }
        tokens = tokenize();
        next = 0;
        nextParameter = 0;
        query = realm.where(clazz);
        parseOr();
        // parseOr stops at the first token it cannot continue with. Anything left over, such as
        // the stray ')' in "a == 1)", is reported here.
        if (peek().kind != Kind.END) {
            throw error(peek(), "unexpected '" + peek().text + "'");
        }
        return query;
    }

    private void parseOr() {
        parseAnd();
        while (accept(Kind.OR)) {
            // or() is emitted between operands as they are read. For example, "a == 1 OR b == 2
            // AND c == 3" becomes a==1, or(), b==2, c==3.
            query.or();
            parseAnd();
        }
    }

    /** RealmQuery joins consecutive conditions with AND, and binds AND tighter than or(). */
    private void parseAnd() {
        parseUnary();
        while (accept(Kind.AND)) {
            parseUnary();
        }
    }

    private void parseUnary() {
        if (accept(Kind.NOT)) {
            // not() is emitted before the operand it negates. "NOT a == 1 AND b == 2" therefore
            // negates only a == 1, while "NOT (a == 1 OR b == 2)" negates the whole group.
            query.not();
            parseUnary();
        } else if (accept(Kind.LPAREN)) {
            // Parentheses become beginGroup and endGroup around a full OR expression, so nesting
            // is unbounded.
            query.beginGroup();
            parseOr();
            if (!accept(Kind.RPAREN)) {
                throw error(peek(), "expected ')'");
            }
            query.endGroup();
        } else {
            parseComparison();
        }
    }

    /** ANY is accepted and ignored: a condition through a list already matches when any element does. */
    private void parseComparison() {
        accept(Kind.ANY);
        // take rather than peek, so a predicate that stops early, such as "name ==", fails with
        // "unexpected end".
        Token left = take();
        Token op = take();
        if (op.kind != Kind.OP && op.kind != Kind.TEXT_OP) {
            throw error(op, "expected a comparison operator");
        }
        Case casing = Case.SENSITIVE;
        // Only [c] is accepted. With a symbol operator it is allowed only after == and !=: "name
        // ==[c] 'Wal'" and "name CONTAINS[c] 'al'" pass, while "age <[c] 3" and "[cd]" throw.
        if (peek().kind == Kind.OPTIONS) {
            Token options = take();
            if (!options.text.equalsIgnoreCase("[c]")
                    || (op.kind == Kind.OP && !op.text.equals("==") && !op.text.equals("!="))) {
                throw error(options, "unsupported option " + options.text + " after " + op.text);
            }
            casing = Case.INSENSITIVE;
        }
        Token right = take();
        // A path on the right is accepted only with a symbol operator, so "'wal' BEGINSWITH name"
        // is rejected. A path compared with a path is rejected too. A non-value on the right, such
        // as '(', fails later in value().
        if (left.kind == Kind.PATH && right.kind != Kind.PATH) {
            apply(left.text, op.text, casing, value(right));
        } else if (right.kind == Kind.PATH && left.kind != Kind.PATH && op.kind == Kind.OP) {
            // The operator is mirrored so the path can lead. For example, "3 < rating" becomes
            // rating > 3.
            apply(right.text, mirror(op.text), casing, value(left));
        } else {
            throw error(left, "expected a key path compared with a value");
        }
    }

    private static String mirror(String op) {
        switch (op) {
            case "<": return ">";
            case "<=": return ">=";
            case ">": return "<";
            case ">=": return "<=";
            // == and != are symmetric, so they pass through unchanged.
            default: return op;
        }
    }

    private void apply(String key, String op, Case casing, Object value) {
        switch (op) {
            case "==":
            case "!=":
                applyEquality(key, op.equals("!="), casing, value);
                break;
            case "<":
            case "<=":
            case ">":
            case ">=":
                applyOrder(key, op, value);
                break;
            // Symbol operators reach apply only in the six canonical forms handled above, so op
            // here is BEGINSWITH, ENDSWITH or CONTAINS, already uppercased by word().
            default:
                // A null, number, boolean or date after a string operator throws here.
                if (!(value instanceof String)) {
                    throw new IllegalArgumentException(op + " needs a string, for '" + key + "'");
                }
                String text = (String) value;
                if (op.equals("BEGINSWITH")) {
                    query.beginsWith(key, text, casing);
                } else if (op.equals("ENDSWITH")) {
                    query.endsWith(key, text, casing);
                } else {
                    query.contains(key, text, casing);
                }
        }
    }

    private void applyEquality(String key, boolean negate, Case casing, Object value) {
        // "x == nil" becomes isNull, and "x != NULL" becomes isNotNull.
        if (value == null) {
            if (negate) {
                query.isNotNull(key);
            } else {
                query.isNull(key);
            }
        } else if (value instanceof String) {
            if (negate) {
                query.notEqualTo(key, (String) value, casing);
            } else {
                query.equalTo(key, (String) value, casing);
            }
        } else if (value instanceof Boolean) {
            if (negate) {
                query.notEqualTo(key, (Boolean) value);
            } else {
                query.equalTo(key, (Boolean) value);
            }
        } else if (value instanceof Long) {
            if (negate) {
                query.notEqualTo(key, (Long) value);
            } else {
                query.equalTo(key, (Long) value);
            }
        } else if (value instanceof Double) {
            if (negate) {
                query.notEqualTo(key, (Double) value);
            } else {
                query.equalTo(key, (Double) value);
            }
        } else if (negate) {
            query.notEqualTo(key, (Date) value);
        } else {
            query.equalTo(key, (Date) value);
        }
    }

    /**
     * Ordering works only on Long, Double and Date values. "name > 'a'", a boolean or a nil value
     * throws.
     */
    private void applyOrder(String key, String op, Object value) {
        if (value instanceof Long) {
            Long number = (Long) value;
            if (op.equals("<")) {
                query.lessThan(key, number);
            } else if (op.equals("<=")) {
                query.lessThanOrEqualTo(key, number);
            } else if (op.equals(">")) {
                query.greaterThan(key, number);
            } else {
                query.greaterThanOrEqualTo(key, number);
            }
        } else if (value instanceof Double) {
            Double number = (Double) value;
            if (op.equals("<")) {
                query.lessThan(key, number);
            } else if (op.equals("<=")) {
                query.lessThanOrEqualTo(key, number);
            } else if (op.equals(">")) {
                query.greaterThan(key, number);
            } else {
                query.greaterThanOrEqualTo(key, number);
            }
        } else if (value instanceof Date) {
            Date date = (Date) value;
            if (op.equals("<")) {
                query.lessThan(key, date);
            } else if (op.equals("<=")) {
                query.lessThanOrEqualTo(key, date);
            } else if (op.equals(">")) {
                query.greaterThan(key, date);
            } else {
                query.greaterThanOrEqualTo(key, date);
            }
        } else {
            throw new IllegalArgumentException(op + " needs a number or a date, for '" + key + "'");
        }
    }

    /** A literal as tokenized, or the next replacement parameter with numbers widened to Long or Double. */
    private Object value(Token token) {
        if (token.kind == Kind.VALUE) {
            return token.value;
        }
        if (token.kind != Kind.PARAM) {
            throw error(token, "expected a value");
        }
        if (nextParameter >= replacementParameters.size()) {
            throw error(token, "no replacement parameter left for %@");
        }
        Object parameter = replacementParameters.get(nextParameter++);
        // Float, Double and BigDecimal become Double, so 2.5f gives 2.5. A BigDecimal can lose
        // digits in this conversion.
        if (parameter instanceof Float || parameter instanceof Double || parameter instanceof BigDecimal) {
            return ((Number) parameter).doubleValue();
        }
        if (parameter instanceof Number) {
            // Integer, Short, Byte and Long become Long, so 7 gives 7L. A BigInteger outside the
            // long range keeps only its low 64 bits.
            return ((Number) parameter).longValue();
        }
        // A null parameter is allowed and turns == into an isNull test.
        if (parameter == null || parameter instanceof String || parameter instanceof Boolean || parameter instanceof Date) {
            return parameter;
        }
        // Any other type, such as a Character or a List, throws.
        throw error(token, "unsupported replacement parameter " + parameter.getClass().getSimpleName());
    }

    private Token peek() {
        // Never runs off the list: END is always last, take throws instead of stepping past it,
        // and accept only steps past a token of the kind asked for.
        return tokens.get(next);
    }

    private Token take() {
        Token token = tokens.get(next);
        if (token.kind == Kind.END) {
            throw error(token, "unexpected end");
        }
        next++;
        return token;
    }

    private boolean accept(Kind kind) {
        if (peek().kind != kind) {
            return false;
        }
        next++;
        return true;
    }

    private IllegalArgumentException error(Token token, String message) {
        return error(token.position, message);
    }

    private IllegalArgumentException error(int position, String message) {
        // For example: Cannot parse predicate at 5: expected a value in "name == )".
        return new IllegalArgumentException("Cannot parse predicate at " + position + ": " + message + " in \"" + predicate + "\"");
    }

    private List<Token> tokenize() {
        List<Token> result = new ArrayList<>();
        String s = predicate;
        int i = 0;
        // Each pass of the loop either skips one whitespace character or reads one whole token.
        // The order of branches matters: a leading sign is tried as a number before it is tried as
        // a symbol.
        while (i < s.length()) {
            char c = s.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'' || c == '"') {
                StringBuilder text = new StringBuilder();
                // A string may use either quote character and ends at the next unescaped copy of
                // the same one, so "it's" in double quotes needs no escape.
                for (i++; i < s.length() && s.charAt(i) != c; i++) {
                    char d = s.charAt(i);
                    if (d == '\\' && ++i < s.length()) {
                        d = s.charAt(i);
                        // \n, \t and \r are translated, and any other escaped character is taken
                        // literally. For example, 'it\'s' gives it's.
                        d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d;
                    }
                    text.append(d);
                }
                // Reaching the end of the input without the closing quote, including after a
                // trailing backslash, is an error.
                if (i >= s.length()) {
                    throw error(start, "unterminated string");
                }
                i++;
                // The token text keeps the quotes, while the value holds the unescaped contents.
                result.add(new Token(Kind.VALUE, s.substring(start, i), text.toString(), start));
            } else if (Character.isDigit(c) || ((c == '-' || c == '+') && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1)))) {
                i = number(s, i, result);
            } else if (Character.isLetter(c) || c == '_' || c == '$') {
                // Dots and digits continue a word, so "user.audiences.id" is a single PATH token.
                while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_$.".indexOf(s.charAt(i)) >= 0)) {
                    i++;
                }
                result.add(word(s.substring(start, i), start));
            } else if (s.startsWith("%@", i)) {
                i += 2;
                result.add(new Token(Kind.PARAM, "%@", null, start));
            } else if (c == '[') {
                // indexOf returns -1 when there is no ']', which makes i zero. The OPTIONS text
                // keeps its brackets, such as "[c]".
                i = s.indexOf(']', i) + 1;
                if (i == 0) {
                    throw error(start, "unterminated [");
                }
                result.add(new Token(Kind.OPTIONS, s.substring(start, i), null, start));
            } else {
                i = symbol(s, i, result);
            }
        }
        // END takes the input length as its position, which is used by "unexpected end" messages.
        result.add(new Token(Kind.END, "end", null, s.length()));
        return result;
    }

    private int number(String s, int start, List<Token> result) {
        int i = start + 1;
        // Scans digits, dots, e or E, and a sign directly after the e. "1e-3" is read as one
        // token, but "1-3" stops before the '-'.
        while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.'
                || Character.toLowerCase(s.charAt(i)) == 'e'
                || ((s.charAt(i) == '-' || s.charAt(i) == '+') && Character.toLowerCase(s.charAt(i - 1)) == 'e'))) {
            i++;
        }
        String text = s.substring(start, i);
        try {
            // A dot or an exponent makes a Double: "1e-3" gives 0.001 and "42" gives 42L. "1.2.3"
            // and "99999999999999999999" fail with "bad number".
            boolean decimal = text.indexOf('.') >= 0 || text.toLowerCase(Locale.ROOT).indexOf('e') >= 0;
            Object value = decimal ? (Object) Double.valueOf(text) : (Object) Long.valueOf(text);
            result.add(new Token(Kind.VALUE, text, value, start));
        } catch (NumberFormatException e) {
            throw error(start, "bad number " + text);
        }
        return i;
    }

    private Token word(String text, int start) {
        // Keywords are matched in any case, so "and", "Yes" and "nil" are keywords. Such words can
        // never be used as key paths.
        switch (text.toUpperCase(Locale.ROOT)) {
            case "AND": return new Token(Kind.AND, text, null, start);
            case "OR": return new Token(Kind.OR, text, null, start);
            case "NOT": return new Token(Kind.NOT, text, null, start);
            case "ANY":
            case "SOME": return new Token(Kind.ANY, text, null, start);
            case "TRUE":
            case "YES": return new Token(Kind.VALUE, text, Boolean.TRUE, start);
            case "FALSE":
            case "NO": return new Token(Kind.VALUE, text, Boolean.FALSE, start);
            case "NIL":
            case "NULL": return new Token(Kind.VALUE, text, null, start);
            case "BEGINSWITH":
            case "ENDSWITH":
            // The text is uppercased here so that apply() can match it exactly.
            case "CONTAINS": return new Token(Kind.TEXT_OP, text.toUpperCase(Locale.ROOT), null, start);
            default:
                // Rejects key paths such as "user." and "a..b".
                if (text.startsWith(".") || text.endsWith(".") || text.contains("..")) {
                    throw error(start, "bad key path " + text);
                }
                return new Token(Kind.PATH, text, null, start);
        }
    }

    private int symbol(String s, int start, List<Token> result) {
        // The first entry that matches wins, which is why the longer symbols are listed first. For
        // example, "a=<3" matches "=<" rather than "=".
        for (String symbol : SYMBOLS) {
            if (s.startsWith(symbol, start)) {
                Kind kind = Kind.OP;
                String text = symbol;
                switch (symbol) {
                    case "&&": kind = Kind.AND; break;
                    case "||": kind = Kind.OR; break;
                    case "!": kind = Kind.NOT; break;
                    case "(": kind = Kind.LPAREN; break;
                    case ")": kind = Kind.RPAREN; break;
                    // Aliases are stored in canonical form, so apply() and mirror() only ever see
                    // ==, !=, <, <=, > and >=.
                    case "=": text = "=="; break;
                    case "<>": text = "!="; break;
                    case "=<": text = "<="; break;
                    case "=>": text = ">="; break;
                    default: break;
                }
                result.add(new Token(kind, text, null, start));
                return start + symbol.length();
            }
        }
        // Any other character, such as '#' or a '%' not followed by '@', throws.
        throw error(start, "unexpected character '" + s.charAt(start) + "'");
    }
}
