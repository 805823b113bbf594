package org.talend.transform.io.flat.antlr;

import java.io.InputStream;
import java.io.Reader;

import antlr.ByteBuffer;
import antlr.CharBuffer;
import antlr.InputBuffer;
import antlr.Token;
import antlr.TokenStreamException;

/**
 * The look-ahead scanner of the flat reader, on the ANTLR 2 character scanner: it reads the input a char at a time,
 * counts lines and columns (a tab is one column) and keeps the chars consumed since the last token as its text.
 * <p>
 * {@link #lookAheadMatch(String, String, boolean, boolean)} tells whether a stop string is ahead without consuming it.
 * A stop string may begin with conditions, in this order: {@code \c{N}}, the stop is at column N (1-based), and
 * {@code \s{N}}, N chars (of the line) come before it.
 */
public class CharScanner extends antlr.CharScanner {

    /** The token type of the text of an element. */
    public static final int TEXT = Token.MIN_USER_TYPE;

    private static final String COLUMN = "\\c{";

    private static final String OFFSET = "\\s{";

    /** Chars consumed since the start of the input. */
    private long _offset;

    /** The offset at which a release was seen before a stop, -1 if none. */
    private long _escapeOffset = -1;

    private int _escapeReleaseLength;

    private int _escapeStopLength;

    /** Reads the chars of a reader. */
    public CharScanner(Reader reader) {
        this(new CharBuffer(reader));
    }

    /** Reads the bytes of a stream, one char (0-255) a byte. */
    public CharScanner(InputStream stream) {
        this(new ByteBuffer(stream));
    }

    private CharScanner(InputBuffer buffer) {
        super(buffer);
        setTabSize(1);
    }

    /**
     * @param stopString the stop, after its column and offset conditions if any
     * @param release when the input holds the release before the stop, the stop is escaped: it is data, not a stop
     *            (see {@link #consumeEscape()})
     * @param isType2Stop the stop is an early terminator: the terminator of an enclosing element, which may cut an
     *            element short. Between elements it may come after blanks, the padding of a truncated line.
     * @param notInText nothing of the element is read yet: a column condition may skip the chars (of the line) up to
     *            its column; in the text of an element the stop must be at the column.
     * @return true if the stop is ahead; nothing is consumed
     */
    public boolean lookAheadMatch(String stopString, String release, boolean isType2Stop, boolean notInText)
            throws CharStreamException {
        try {
            int i = 1;
            int column = getColumn();
            int p = 0;
            while (stopString.startsWith(COLUMN, p) || stopString.startsWith(OFFSET, p)) {
                int end = stopString.indexOf('}', p);
                int n = Integer.parseInt(stopString.substring(p + COLUMN.length(), end));
                if (stopString.startsWith(COLUMN, p)) {
                    for (; notInText && column < n && !isLineEnd(LA(i)); i++) {
                        column++;
                    }
                    if (column != n) {
                        return false;
                    }
                } else {
                    for (int k = 0; k < n; k++, i++, column++) {
                        if (isLineEnd(LA(i))) {
                            return false;
                        }
                    }
                }
                p = end + 1;
            }
            if (isType2Stop && notInText) {
                while (LA(i) == ' ') {
                    i++;
                }
            }
            String stop = stopString.substring(p);
            if (release != null && !release.isEmpty() && matches(i, release + stop)) {
                if (i == 1) {
                    _escapeOffset = _offset;
                    _escapeReleaseLength = release.length();
                    _escapeStopLength = stop.length();
                }
                return false;
            }
            return matches(i, stop);
        } catch (antlr.CharStreamException e) {
            throw new CharStreamException(e.getMessage());
        }
    }

    private boolean matches(int i, String s) throws antlr.CharStreamException {
        for (int k = 0; k < s.length(); k++) {
            if (LA(i + k) != s.charAt(k)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isLineEnd(char c) {
        return c == '\n' || c == EOF_CHAR;
    }

    /**
     * When the last look-ahead at this position found a stop escaped by its release, consumes the release, left out
     * of the text, and the stop, kept as data.
     *
     * @return true if an escaped stop was consumed
     */
    public boolean consumeEscape() throws CharStreamException {
        if (_escapeOffset != _offset) {
            return false;
        }
        skip(_escapeReleaseLength);
        text.setLength(text.length() - _escapeReleaseLength);
        skip(_escapeStopLength);
        return true;
    }

    @Override
    public void consume() throws CharStreamException {
        try {
            char c = LA(1);
            super.consume();
            _offset++;
            if (c == '\n') {
                newline();
            }
        } catch (antlr.CharStreamException e) {
            throw new CharStreamException(e.getMessage());
        }
    }

    /** Consumes n chars, fewer at the end of the input. */
    public void skip(int n) throws CharStreamException {
        for (int k = 0; k < n && !isEof(); k++) {
            consume();
        }
    }

    public boolean isEof() throws CharStreamException {
        return peek(1) == EOF_CHAR;
    }

    /** @return true at a line feed or at the end of the input */
    public boolean isLineEnd() throws CharStreamException {
        return isLineEnd(peek(1));
    }

    private char peek(int i) throws CharStreamException {
        try {
            return LA(i);
        } catch (antlr.CharStreamException e) {
            throw new CharStreamException(e.getMessage());
        }
    }

    /** @return the chars ahead, up to max and up to the end of the line (its line feed included), for messages */
    public String lookAheadText(int max) throws CharStreamException {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= max && peek(i) != EOF_CHAR && (i == 1 || peek(i - 1) != '\n'); i++) {
            sb.append(peek(i));
        }
        return sb.toString();
    }

    /** @return the number of chars consumed */
    public long getOffset() {
        return _offset;
    }

    /**
     * @return the text consumed since the last token (or {@link #resetText()}) as a token of type {@link #TEXT}, at
     *         the line and column where it began; an EOF token when nothing was consumed at the end of the input
     */
    @Override
    public Token nextToken() throws TokenStreamException {
        try {
            Token token = makeToken(text.length() == 0 && isEof() ? Token.EOF_TYPE : TEXT);
            token.setText(getText());
            resetText();
            return token;
        } catch (CharStreamException e) {
            throw new TokenStreamException(e.getMessage());
        }
    }
}
