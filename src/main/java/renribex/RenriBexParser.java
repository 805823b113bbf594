package renribex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Recursive descent parser of the RenriBex expression language, the language of the loop count, is-present and util
 * expressions of flat and COBOL schemas. Its tokens are the {@link RenriBexParserConstants} kinds, given by
 * {@link RenriBexParserTokenManager}; it builds a tree of {@link RenriBexNode}s.
 *
 * <pre>
 * statements := statement (';' statement)* [';']       its value is the last statement's
 * statement  := VARIABLE ':=' expr | expr
 * expr       := and ('||' and)*
 * and        := comparison ('&amp;&amp;' comparison)*
 * comparison := sum [('=' | '&lt;&gt;' | '&lt;' | '&gt;' | '&lt;=' | '&gt;=') sum]
 * sum        := product (('+' | '-') product)*
 * product    := unary (('*' | '/' | '%') unary)*
 * unary      := ('-' | '!') unary | primary
 * primary    := literal | VARIABLE | AVRO_LOC | '(' expr ')'
 *             | 'if' expr 'then' statements ('elseif' expr 'then' statements)* ['else' statements] 'end'
 *             | 'switch' expr ('case' expr (',' expr)* ':' statements)* ['default' ':' statements] 'end'
 * </pre>
 *
 * Literals: {@code 42}, {@code 0x2A}, {@code 4.2}, {@code 1e3}, {@code 'text'} or {@code "text"} (with {@code \}
 * escapes), {@code true}, {@code false}, {@code null}. A variable is {@code $name}. An Avro location is written as
 * {@code AvroLocationBuilder} gives it, {@code /Root/field/sub}, a choice alternative being its index
 * ({@code /Root/choice/1/code}); a {@code /} right after an operand is a division, so write a blank before a division
 * that follows a location ({@code /Root/total / 2}). Keywords are lower case; comments are {@code /* ... *}{@code /}.
 * Examples: {@code /Root/count * 2}, {@code /Root/rec/type = 'A' && $n > 0},
 * {@code $n := if /Root/kind = 'L' then /Root/count else 0 end},
 * {@code switch /Root/kind case 'A', 'B' : 1 default : 2 end}.
 */
public class RenriBexParser implements RenriBexParserConstants {

    private final RenriBexParserTokenManager _tokens;

    private Token _token;

    public RenriBexParser(String text) {
        _tokens = new RenriBexParserTokenManager(text);
    }

    /** Parses the whole text as statements. */
    public RenriBexNode parseStatements() throws ParseException {
        _token = _tokens.getNextToken();
        RenriBexNode statements = statements();
        expect(EOF);
        return statements;
    }

    private RenriBexNode statements() throws ParseException {
        List<RenriBexNode> list = new ArrayList<>();
        int column = _token.beginColumn;
        list.add(statement());
        while (accept(SEMICOLON) && !endsStatements()) {
            list.add(statement());
        }
        return list.size() == 1 ? list.get(0) : node(SEMICOLON, null, column, list);
    }

    private boolean endsStatements() {
        int kind = _token.kind;
        return kind == EOF || kind == ELSEIF || kind == ELSE || kind == END || kind == CASE || kind == DEFAULT_CASE;
    }

    private RenriBexNode statement() throws ParseException {
        if (_token.kind == VARIABLE) {
            Token variable = _token;
            next();
            if (accept(ASSIGN)) {
                return node(ASSIGN, variable.image.substring(1), variable.beginColumn, expr());
            }
            return binaryRest(variableNode(variable));
        }
        return expr();
    }

    private RenriBexNode expr() throws ParseException {
        return binaryRest(unary());
    }

    /** Parses the binary operators after a first operand already parsed, by precedence climbing. */
    private RenriBexNode binaryRest(RenriBexNode first) throws ParseException {
        return binary(first, 0);
    }

    private static final List<List<Integer>> LEVELS = Arrays.asList(Arrays.asList(OR), Arrays.asList(AND),
            Arrays.asList(EQ, NE, LT, GT, LE, GE), Arrays.asList(PLUS, MINUS), Arrays.asList(STAR, SLASH, MOD));

    private RenriBexNode binary(RenriBexNode left, int level) throws ParseException {
        if (level == LEVELS.size()) {
            return left;
        }
        left = binary(left, level + 1);
        boolean comparison = level == 2;
        while (LEVELS.get(level).contains(_token.kind)) {
            Token operator = _token;
            next();
            left = node(operator.kind, operator.image, operator.beginColumn, left, binary(unary(), level + 1));
            if (comparison && LEVELS.get(level).contains(_token.kind)) {
                throw error("Comparisons cannot be chained", _token);
            }
        }
        return left;
    }

    private RenriBexNode unary() throws ParseException {
        Token operator = _token;
        if (accept(MINUS) || accept(NOT)) {
            return node(operator.kind, operator.image, operator.beginColumn, unary());
        }
        return primary();
    }

    private RenriBexNode primary() throws ParseException {
        Token token = _token;
        switch (token.kind) {
        case LONG_LITERAL:
            next();
            return literal(token, parseLong(token));
        case DOUBLE_LITERAL:
            next();
            return literal(token, new BigDecimal(token.image));
        case STRING_LITERAL:
            next();
            return literal(token, unescape(token));
        case BOOLEAN_LITERAL:
            next();
            return literal(token, Boolean.valueOf(token.image));
        case NULL_LITERAL:
            next();
            return literal(token, null);
        case VARIABLE:
            next();
            return variableNode(token);
        case AVRO_LOC:
            next();
            return node(AVRO_LOC, token.image, token.beginColumn);
        case LEFT_PAREN:
            next();
            RenriBexNode inner = expr();
            expect(RIGHT_PAREN);
            return inner;
        case IF:
            return ifExpr();
        case SWITCH:
            return switchExpr();
        default:
            throw unexpected();
        }
    }

    private RenriBexNode ifExpr() throws ParseException {
        int column = _token.beginColumn;
        List<RenriBexNode> children = new ArrayList<>();
        do {
            next(); // if or elseif
            children.add(expr());
            expect(THEN);
            children.add(statements());
        } while (_token.kind == ELSEIF);
        if (accept(ELSE)) {
            children.add(statements());
        }
        expect(END);
        return node(IF, "if", column, children);
    }

    private RenriBexNode switchExpr() throws ParseException {
        int column = _token.beginColumn;
        next();
        List<RenriBexNode> children = new ArrayList<>();
        children.add(expr());
        while (_token.kind == CASE) {
            Token caseToken = _token;
            next();
            List<RenriBexNode> values = new ArrayList<>();
            do {
                values.add(expr());
            } while (accept(COMMA));
            expect(COLON);
            values.add(statements());
            children.add(node(CASE, caseToken.image, caseToken.beginColumn, values));
        }
        Token defaultToken = _token;
        if (accept(DEFAULT_CASE)) {
            expect(COLON);
            children.add(node(DEFAULT_CASE, defaultToken.image, defaultToken.beginColumn, statements()));
        }
        expect(END);
        return node(SWITCH, "switch", column, children);
    }

    private static RenriBexNode variableNode(Token token) {
        return node(VARIABLE, token.image.substring(1), token.beginColumn);
    }

    private static RenriBexNode literal(Token token, Object value) {
        return new RenriBexNode(token.kind, token.image, value, Collections.<RenriBexNode> emptyList(),
                token.beginColumn);
    }

    private static RenriBexNode node(int kind, String image, int column, RenriBexNode... children) {
        return node(kind, image, column, Arrays.asList(children));
    }

    private static RenriBexNode node(int kind, String image, int column, List<RenriBexNode> children) {
        return new RenriBexNode(kind, image, null, children, column);
    }

    private Long parseLong(Token token) throws ParseException {
        try {
            String image = token.image;
            boolean hex = image.length() > 2 && (image.charAt(1) == 'x' || image.charAt(1) == 'X');
            return hex ? Long.parseLong(image.substring(2), 16) : Long.parseLong(image);
        } catch (NumberFormatException e) {
            throw error("Integer out of range " + token, token);
        }
    }

    private String unescape(Token token) throws ParseException {
        String image = token.image;
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < image.length() - 1; i++) {
            char c = image.charAt(i);
            if (c == '\\') {
                c = image.charAt(++i);
                int escape = "nrt\\'\"".indexOf(c);
                if (escape < 0) {
                    throw _tokens.error("Invalid escape \\" + c, token.beginColumn + i - 2);
                }
                c = "\n\r\t\\'\"".charAt(escape);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private void next() throws ParseException {
        _token = _tokens.getNextToken();
    }

    private boolean accept(int kind) throws ParseException {
        if (_token.kind != kind) {
            return false;
        }
        next();
        return true;
    }

    private void expect(int kind) throws ParseException {
        if (!accept(kind)) {
            throw error("Expected " + tokenImage[kind] + " but found " + _token, _token);
        }
    }

    private ParseException unexpected() {
        String found = _token.kind == IDENTIFIER ? "unknown name " + _token : _token.toString();
        return error("Unexpected " + found, _token);
    }

    private ParseException error(String message, Token token) {
        return _tokens.error(message, token.beginColumn - 1);
    }
}
