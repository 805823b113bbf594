/*
 * Public entry points pass text to evaluate, which fetches a parsed tree from a static cache
 * shared by all instances (parsing and storing it on a miss) and walks it recursively in eval.
 * Variable operands come from the instance's map and location operands from the resolver; both
 * pass through normalize so that every language value is Long, BigDecimal, String, Boolean or
 * null. Arithmetic and comparison convert operands through toNumber and toDecimal. The field _expr
 * is set before each walk so that error can name the expression, which ties one instance to one
 * evaluation at a time.
 */
package org.talend.transform.expression.language.interpreter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import renribex.ParseException;
import renribex.RenriBexNode;
import renribex.RenriBexParser;
import renribex.RenriBexParserConstants;

/**
 * Interpreter of the RenriBex expressions of flat and COBOL schemas (syntax: {@link RenriBexParser}). Values are
 * Long, BigDecimal, String, Boolean or null. Operand values are converted: integral numbers to Long, other numbers to
 * BigDecimal, and a String is taken as a number where a number is needed. Arithmetic on two Longs stays integral
 * ({@code /} truncates); with a BigDecimal it is decimal. Strings compare without their trailing blanks, as COBOL pads
 * the shorter one; a number compares with a String as numbers. {@code && ||} short-circuit. Every error is an
 * {@link AvroExprException} naming the expression, as is its innermost cause (the one a status report shows). Parsed
 * expressions are cached by text. Not thread-safe.
 */
public class AvroExprInterpreter implements RenriBexParserConstants {

    /**
     * When the cache reaches this size it is emptied entirely, not pruned, so every expression is
     * parsed again on its next use.
     */
    private static final int CACHE_MAX = 1000;

    /**
     * Keyed by the exact expression text, so texts that differ only in spacing are parsed and
     * stored separately.
     */
    private static final Map<String, RenriBexNode> _cache = new ConcurrentHashMap<>();

    private final Map<String, Object> _variables;

    private final AvroOperandResolver _resolver;

    /** The expression being evaluated, for the messages */
    private String _expr;

    /**
     * @param variables the variables, by name without {@code $}; assignments go into this map (a new map when null)
     * @param resolver gives the values of the Avro locations
     */
    public AvroExprInterpreter(Map<String, Object> variables, AvroOperandResolver resolver) {
        // The caller's map is kept, not copied, so assignments made by statements are visible to
        // the caller afterwards.
        _variables = variables == null ? new HashMap<String, Object>() : variables;
        _resolver = resolver;
    }

    public Map<String, Object> getVariables() {
        return _variables;
    }

    /** Evaluates expr (statements: the last one gives the value) to an integer. */
    public long evaluateAsInteger(String expr) {
        Object value = evaluate(expr);
        try {
            if (value instanceof Long) {
                return (Long) value;
            }
            // A decimal or numeric string passes only when it has no fractional part and fits in a
            // long: "12.0" gives 12, while "12.5" or an out-of-range value throws
            // ArithmeticException, and "abc" throws from toDecimal; both are caught and reported
            // by the throw below.
            if (value instanceof BigDecimal || value instanceof String) {
                return toDecimal(value).toBigIntegerExact().longValueExact();
            }
        } catch (ArithmeticException | AvroExprException e) {
            // reported below
        }
        // Null and Boolean results also end here.
        throw new AvroExprException("Expression '" + expr + "' gives " + describe(value) + ", not an integer");
    }

    /** Evaluates expr (statements: the last one gives the value) to a boolean. */
    public boolean evaluateAsBoolean(String expr) {
        Object value = evaluate(expr);
        if (!(value instanceof Boolean)) {
            throw new AvroExprException("Expression '" + expr + "' gives " + describe(value) + ", not a boolean");
        }
        return (Boolean) value;
    }

    /** Runs statements for their assignments. */
    public void execute(String statements) {
        evaluate(statements);
    }

    private Object evaluate(String expr) {
        RenriBexNode tree = parse(expr);
        // Set only after a successful parse, so error messages raised during the walk can quote
        // the text.
        _expr = expr;
        return eval(tree);
    }

    private static RenriBexNode parse(String expr) {
        if (expr == null) {
            throw new AvroExprException("No expression");
        }
        RenriBexNode tree = _cache.get(expr);
        if (tree == null) {
            try {
                tree = new RenriBexParser(expr).parseStatements();
            } catch (ParseException e) {
                throw new AvroExprException("Syntax error: " + e.getMessage(), e);
            }
            if (_cache.size() >= CACHE_MAX) {
                _cache.clear();
            }
            _cache.put(expr, tree);
        }
        return tree;
    }

    private Object eval(RenriBexNode node) {
        List<RenriBexNode> children = node.getChildren();
        switch (node.getKind()) {
        // An empty statement list yields null; otherwise the value of the last statement.
        case SEMICOLON:
            Object last = null;
            for (RenriBexNode statement : children) {
                last = eval(statement);
            }
            return last;
        case ASSIGN:
            Object value = eval(node.getChild(0));
            // The value stored is already a language value, so reading the variable back
            // normalizes it to itself.
            _variables.put(node.getImage(), value);
            return value;
        case VARIABLE:
            // containsKey tells an undefined variable apart from one assigned null, which is
            // allowed.
            if (!_variables.containsKey(node.getImage())) {
                throw error(node, "unknown variable $" + node.getImage());
            }
            return normalize(node, _variables.get(node.getImage()));
        case AVRO_LOC:
            Object operand = resolve(node);
            // A location never evaluates to null: a missing resolver or an unread field is an
            // error.
            if (operand == null) {
                throw error(node, "no operand value read at " + node.getImage());
            }
            return normalize(node, operand);
        case IF:
            // Children are condition and value pairs, then an optional else branch: with 5
            // children the conditions are at 0 and 2, the loop stops at i = 4 and the else runs;
            // with 4 children i = 4 equals the size and the result is null.
            int i = 0;
            for (; i + 1 < children.size(); i += 2) {
                if (toBoolean(node, eval(children.get(i)))) {
                    return eval(children.get(i + 1));
                }
            }
            return i < children.size() ? eval(children.get(i)) : null;
        case SWITCH:
            return evalSwitch(node);
        case AND:
            // Java's && skips the right operand when the left is false; a non-boolean left operand
            // is an error before that.
            return toBoolean(node, eval(node.getChild(0))) && toBoolean(node, eval(node.getChild(1)));
        case OR:
            return toBoolean(node, eval(node.getChild(0))) || toBoolean(node, eval(node.getChild(1)));
        case NOT:
            return !toBoolean(node, eval(node.getChild(0)));
        case MINUS:
            if (children.size() == 1) {
                Object number = toNumber(node, eval(node.getChild(0)));
                if (number instanceof BigDecimal) {
                    return ((BigDecimal) number).negate();
                }
                // toNumber returns only Long or BigDecimal, so this cast holds; negating
                // Long.MIN_VALUE would overflow back to itself.
                if ((Long) number == Long.MIN_VALUE) {
                    throw error(node, "integer overflow");
                }
                return -(Long) number;
            }
            return arithmetic(node, eval(node.getChild(0)), eval(node.getChild(1)));
        case PLUS:
        case STAR:
        case SLASH:
        case MOD:
            return arithmetic(node, eval(node.getChild(0)), eval(node.getChild(1)));
        case EQ:
        case NE:
        case LT:
        case GT:
        case LE:
        case GE:
            return compare(node, eval(node.getChild(0)), eval(node.getChild(1)));
        default: // literals
            return node.getValue();
        }
    }

    private Object evalSwitch(RenriBexNode node) {
        Object selector = eval(node.getChild(0));
        // The first child is the selector, evaluated once; in each branch the last child is the
        // body and the others are case values. A default branch returns at its own position, so
        // branches after it are never tried, and no match gives null.
        for (RenriBexNode branch : node.getChildren().subList(1, node.getChildren().size())) {
            List<RenriBexNode> values = branch.getChildren();
            RenriBexNode body = values.get(values.size() - 1);
            if (branch.getKind() == DEFAULT_CASE) {
                return eval(body);
            }
            for (RenriBexNode caseValue : values.subList(0, values.size() - 1)) {
                if (compareValues(branch, selector, eval(caseValue)) == 0) {
                    return eval(body);
                }
            }
        }
        return null;
    }

    private Object arithmetic(RenriBexNode node, Object left, Object right) {
        Object l = toNumber(node, left);
        Object r = toNumber(node, right);
        int kind = node.getKind();
        // Checked through toDecimal so both 0 and 0.00 count as zero, whatever the operand types.
        if ((kind == SLASH || kind == MOD) && toDecimal(r).signum() == 0) {
            throw error(node, "division by zero");
        }
        if (l instanceof Long && r instanceof Long) {
            long a = (Long) l;
            long b = (Long) r;
            try {
                switch (kind) {
                case PLUS:
                    return Math.addExact(a, b);
                case MINUS:
                    return Math.subtractExact(a, b);
                case STAR:
                    return Math.multiplyExact(a, b);
                case SLASH:
                    // Long.MIN_VALUE / -1 silently overflows in Java; negateExact turns that case
                    // into the overflow error instead.
                    return b == -1 ? Math.negateExact(a) : a / b;
                default:
                    // The sign follows the dividend, as in Java: -7 % 2 gives -1.
                    return a % b;
                }
            } catch (ArithmeticException e) {
                throw error(node, "integer overflow");
            }
        }
        // With any decimal operand the result is a BigDecimal that is not normalized here: 7 / 2.0
        // gives 3.5, and 2.5 * 2 stays the decimal 5.0.
        BigDecimal a = toDecimal(l);
        BigDecimal b = toDecimal(r);
        switch (kind) {
        case PLUS:
            return a.add(b);
        case MINUS:
            return a.subtract(b);
        case STAR:
            return a.multiply(b);
        case SLASH:
            // DECIMAL128 rounds to 34 digits, so 1 / 3.0 gives a rounded value instead of the
            // exception an unlimited precision division would throw.
            return a.divide(b, MathContext.DECIMAL128);
        default:
            return a.remainder(b);
        }
    }

    private Boolean compare(RenriBexNode node, Object left, Object right) {
        int kind = node.getKind();
        // Null and booleans only support equality; compareValues returns 1 for them only to mean
        // different, which is not an order.
        if (left == null || right == null || left instanceof Boolean || right instanceof Boolean) {
            if (kind != EQ && kind != NE) {
                throw error(node, "cannot order " + describe(left) + " and " + describe(right));
            }
        }
        int c = compareValues(node, left, right);
        switch (kind) {
        case EQ:
            return c == 0;
        case NE:
            return c != 0;
        case LT:
            return c < 0;
        case GT:
            return c > 0;
        case LE:
            return c <= 0;
        default:
            return c >= 0;
        }
    }

    /** @return 0 when equal; for null and booleans, non-zero when different */
    private int compareValues(RenriBexNode node, Object left, Object right) {
        if (left == null || right == null) {
            return left == right ? 0 : 1;
        }
        // Both strings compare as text after trailing blanks are removed, so '10' < '9', and 'AB '
        // equals 'AB'; leading blanks still count.
        if (left instanceof String && right instanceof String) {
            return trimEnd((String) left).compareTo(trimEnd((String) right));
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            if (!(left instanceof Boolean && right instanceof Boolean)) {
                throw error(node, "cannot compare " + describe(left) + " with " + describe(right));
            }
            return left.equals(right) ? 0 : 1;
        }
        // A string against a number compares numerically: '10' against 9 gives 10 > 9; a
        // non-numeric string is an error.
        return toDecimal(toNumber(node, left)).compareTo(toDecimal(toNumber(node, right)));
    }

    /** @return value as a Long or BigDecimal */
    private Object toNumber(RenriBexNode node, Object value) {
        if (value instanceof Long || value instanceof BigDecimal) {
            return value;
        }
        if (value instanceof String) {
            try {
                // normalize turns "12.00" into the Long 12, so numeric strings take the same
                // integral arithmetic path as Long operands.
                return normalize(node, new BigDecimal(((String) value).trim()));
            } catch (NumberFormatException e) {
                // reported below
            }
        }
        throw error(node, describe(value) + " is not a number");
    }

    private boolean toBoolean(RenriBexNode node, Object value) {
        if (!(value instanceof Boolean)) {
            throw error(node, describe(value) + " is not a boolean");
        }
        return (Boolean) value;
    }

    /** Converts a Java value to a language value: Long, BigDecimal, String, Boolean or null. */
    private Object normalize(RenriBexNode node, Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        // Going through toString keeps the printed value: the double 0.1 becomes 0.1, not its
        // exact binary expansion.
        if (value instanceof Float || value instanceof Double) {
            value = new BigDecimal(value.toString());
        } else if (value instanceof Number && !(value instanceof Long) && !(value instanceof BigDecimal)) {
            value = new BigDecimal(value.toString());
        } else if (value instanceof Character) {
            return value.toString();
        } else if (!(value == null || value instanceof Long || value instanceof BigDecimal || value instanceof String
                || value instanceof Boolean)) {
            throw error(node, "unsupported value " + describe(value));
        }
        if (value instanceof BigDecimal) {
            BigDecimal decimal = (BigDecimal) value;
            // Integral decimals become Long: 12.00 and 1E+3 give 12 and 1000, while 12.5 stays a
            // BigDecimal; zero in any scale gives 0.
            if (decimal.signum() == 0 || decimal.stripTrailingZeros().scale() <= 0) {
                try {
                    return decimal.toBigIntegerExact().longValueExact();
                } catch (ArithmeticException e) {
                    // Integral but outside the long range, so it is kept as a BigDecimal.
                    return decimal; // too large for a long
                }
            }
        }
        return value;
    }

    private static BigDecimal toDecimal(Object number) {
        if (number instanceof String) {
            try {
                return new BigDecimal(((String) number).trim());
            } catch (NumberFormatException e) {
                // Static, so this message names neither the expression nor a column.
                throw new AvroExprException(describe(number) + " is not a number");
            }
        }
        return number instanceof Long ? BigDecimal.valueOf((Long) number) : (BigDecimal) number;
    }

    private Object resolve(RenriBexNode node) {
        try {
            return _resolver == null ? null : _resolver.getOperandValue(node.getImage());
        } catch (AvroExprException e) {
            // The resolver's message is prefixed with the expression and the original exception is
            // kept as the cause.
            throw new AvroExprException("Cannot evaluate expression '" + _expr + "': " + e.getMessage(), e);
        }
    }

    private static String trimEnd(String s) {
        int end = s.length();
        // Only the space character is removed; tabs and other white space stay significant.
        while (end > 0 && s.charAt(end - 1) == ' ') {
            end--;
        }
        return s.substring(0, end);
    }

    private static String describe(Object value) {
        if (value == null) {
            return "null";
        }
        // Strings are quoted so that blanks show, and the type is appended, e.g. '12a' (String).
        return (value instanceof String ? "'" + value + "'" : value.toString()) + " ("
                + value.getClass().getSimpleName() + ")";
    }

    /**
     * The column is the one recorded on the node whose evaluation failed.
     */
    private AvroExprException error(RenriBexNode node, String message) {
        return new AvroExprException(
                "Cannot evaluate expression '" + _expr + "': " + message + " at column " + node.getColumn());
    }
}
