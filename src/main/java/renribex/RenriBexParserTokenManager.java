package renribex;

/**
 * Hand-written lexer of the RenriBex language, giving tokens of the {@link RenriBexParserConstants} kinds. Blanks
 * (kinds 65-68) and block comments ({@code /* ... *}{@code /}, {@link RenriBexParserConstants#BLOCK_COMMENT_STATE})
 * are skipped. A {@code /} where an operand is expected starts an {@link RenriBexParserConstants#AVRO_LOC} (see
 * {@link RenriBexParser}); after an operand it is the division {@link RenriBexParserConstants#SLASH}.
 */
public class RenriBexParserTokenManager implements RenriBexParserConstants {

    private final String _text;

    private int _pos;

    /** Kind of the last token given, to tell a location from a division. */
    private int _lastKind = -1;

    public RenriBexParserTokenManager(String text) {
        _text = text;
    }

    /** @return the next token, of kind {@link #EOF} at the end */
    public Token getNextToken() throws ParseException {
        skipBlanksAndComments();
        int begin = _pos;
        int kind = _pos >= _text.length() ? EOF : scan();
        Token token = new Token(kind, _text.substring(begin, _pos), begin + 1);
        _lastKind = kind;
        return token;
    }

    private void skipBlanksAndComments() throws ParseException {
        while (_pos < _text.length()) {
            char c = _text.charAt(_pos);
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                _pos++;
            } else if (_text.startsWith("/*", _pos)) {
                int end = _text.indexOf("*/", _pos + 2);
                if (end < 0) {
                    throw error("Unterminated comment", _pos);
                }
                _pos = end + 2;
            } else {
                return;
            }
        }
    }

    /** Scans the token at the current position, moving past it; returns its kind. */
    private int scan() throws ParseException {
        char c = _text.charAt(_pos);
        if (c == '/' && !afterOperand() && isSegmentChar(peek(1), true)) {
            return scanAvroLocation();
        }
        if (isDigit(c)) {
            return scanNumber();
        }
        if (c == '\'' || c == '"') {
            return scanString(c);
        }
        if (c == '$' && isNameStart(peek(1))) {
            _pos++;
            scanName();
            return VARIABLE;
        }
        if (isNameStart(c)) {
            return keywordKind(scanName());
        }
        for (int kind = SLASH; kind <= DEFAULT_CASE; kind++) {
            String image = tokenImage[kind];
            image = image.substring(1, image.length() - 1);
            // two-character operators come after their first character in the table: prefer the longest
            if (image.length() == 1 && _text.startsWith(image, _pos) && isOperatorPrefix(peek(1), c)) {
                continue;
            }
            if (!Character.isLetter(image.charAt(0)) && _text.startsWith(image, _pos)) {
                _pos += image.length();
                return kind;
            }
        }
        throw error("Unexpected character '" + c + "'", _pos);
    }

    /** @return true when c is the second character of a two-character operator starting with first */
    private static boolean isOperatorPrefix(char c, char first) {
        return (first == '<' && (c == '=' || c == '>')) || (first == '>' && c == '=') || (first == ':' && c == '=');
    }

    private boolean afterOperand() {
        switch (_lastKind) {
        case RIGHT_PAREN:
        case END:
        case VARIABLE:
        case AVRO_LOC:
        case IDENTIFIER:
        case LONG_LITERAL:
        case DOUBLE_LITERAL:
        case STRING_LITERAL:
        case BOOLEAN_LITERAL:
        case NULL_LITERAL:
            return true;
        default:
            return false;
        }
    }

    /** Scans {@code /segment/segment...}, a segment being a field name or an alternative index. */
    private int scanAvroLocation() {
        while (peek(0) == '/' && isSegmentChar(peek(1), true)) {
            _pos++;
            while (isSegmentChar(peek(0), false)) {
                _pos++;
            }
        }
        return AVRO_LOC;
    }

    private int scanNumber() throws ParseException {
        if (peek(0) == '0' && (peek(1) == 'x' || peek(1) == 'X') && Character.digit(peek(2), 16) >= 0) {
            _pos += 2;
            while (Character.digit(peek(0), 16) >= 0) {
                _pos++;
            }
            return LONG_LITERAL;
        }
        int kind = LONG_LITERAL;
        skipDigits();
        if (peek(0) == '.' && isDigit(peek(1))) {
            _pos++;
            skipDigits();
            kind = DOUBLE_LITERAL;
        }
        if (peek(0) == 'e' || peek(0) == 'E') {
            int sign = peek(1) == '+' || peek(1) == '-' ? 1 : 0;
            if (!isDigit(peek(1 + sign))) {
                throw error("Malformed exponent", _pos);
            }
            _pos += 1 + sign;
            skipDigits();
            kind = DOUBLE_LITERAL;
        }
        if (isNameStart(peek(0))) {
            throw error("Malformed number", _pos);
        }
        return kind;
    }

    private int scanString(char quote) throws ParseException {
        int begin = _pos++;
        while (_pos < _text.length() && _text.charAt(_pos) != quote) {
            _pos += _text.charAt(_pos) == '\\' ? 2 : 1;
        }
        if (_pos >= _text.length()) {
            throw error("Unterminated string", begin);
        }
        _pos++;
        return STRING_LITERAL;
    }

    private String scanName() {
        int begin = _pos;
        while (isNameStart(peek(0)) || isDigit(peek(0))) {
            _pos++;
        }
        return _text.substring(begin, _pos);
    }

    private static int keywordKind(String name) {
        for (int kind = IF; kind <= DEFAULT_CASE; kind++) {
            if (tokenImage[kind].equals("\"" + name + "\"")) {
                return kind;
            }
        }
        if (name.equals("true") || name.equals("false")) {
            return BOOLEAN_LITERAL;
        }
        return name.equals("null") ? NULL_LITERAL : IDENTIFIER;
    }

    /** @return the error at the 0-based position pos */
    ParseException error(String message, int pos) {
        return new ParseException(message, pos + 1, _text);
    }

    private void skipDigits() {
        while (isDigit(peek(0))) {
            _pos++;
        }
    }

    private char peek(int ahead) {
        return _pos + ahead < _text.length() ? _text.charAt(_pos + ahead) : '\0';
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static boolean isNameStart(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_';
    }

    /** A location segment: an Avro name (a full name may hold dots) or an alternative index. */
    private static boolean isSegmentChar(char c, boolean first) {
        return isNameStart(c) || isDigit(c) || (!first && c == '.');
    }
}
