package org.talend.transform.io.edi.parser;

import java.io.IOException;
import java.io.Reader;

import org.talend.transform.io.edi.EdiDelimiters;

/**
 * Splits EDI text into tokens: the segment code, then the elements and components of the segment. The standard's
 * lexer tells which characters are delimiters (it may learn the delimiters from the data); the delimiter is then
 * classified by reading the delimiters again. Leading white space (line ends) before a segment code is skipped.
 */
public abstract class EdiLexerBase {

    /**
     * What ended a token
     */
    public enum Delimiter {
        ELEMENT, COMPONENT, SEGMENT, END
    }

    private final EdiDelimiters _delimiters;

    /**
     * Code of the current segment, null until the first token of an envelope ends
     */
    private String _segmentCode;

    /**
     * Position of the last token ended within the segment: 0 for the segment code, then the element's position
     */
    private int _elementPos;

    /**
     * The next token is a segment code
     */
    private boolean _segmentStart = true;

    /**
     * The delimiter that ended the last token
     */
    private Delimiter _lastDelimiter = Delimiter.SEGMENT;

    private int _line = 1;
    private int _column;
    private int _segmentLine;
    private int _segmentColumn;

    protected EdiLexerBase(EdiDelimiters delimiters) {
        _delimiters = delimiters;
    }

    public EdiDelimiters getDelimiters() {
        return _delimiters;
    }

    /**
     * @param ch
     *            the character read, -1 at the end of the input
     * @param buffer
     *            the characters of the current token read so far
     * @return true if the character ends the token
     */
    public abstract boolean isDelimiter(int ch, StringBuilder buffer);

    /**
     * @return true if the element token holds repetitions
     */
    public boolean hasRepetitionSeparator(String token) {
        char repetitionSeparator = _delimiters.getRepetitionSeparator();
        return repetitionSeparator != (char) 0 && token.indexOf(repetitionSeparator) >= 0;
    }

    /**
     * Prepares the reading of a new envelope.
     */
    public void prepareEnvelope() {
        _segmentCode = null;
        _elementPos = 0;
    }

    /**
     * @return true if the segment just read ends an envelope
     */
    public abstract boolean endOfEnvelope();

    protected String getSegmentCode() {
        return _segmentCode;
    }

    protected int getElementPos() {
        return _elementPos;
    }

    /**
     * @return line of the current segment's code, from 1
     */
    public int getSegmentLine() {
        return _segmentLine;
    }

    /**
     * @return column of the current segment's code, from 1
     */
    public int getSegmentColumn() {
        return _segmentColumn;
    }

    /**
     * Reads the next token.
     * 
     * @param token
     *            receives the token
     * @return the delimiter that ended it
     */
    public Delimiter nextToken(Reader reader, StringBuilder token) throws IOException {
        token.setLength(0);
        int ch;
        while (!isDelimiter(ch = read(reader), token)) {
            if (_segmentStart && token.length() == 0) {
                if (Character.isWhitespace(ch)) {
                    continue;
                }
                _segmentLine = _line;
                _segmentColumn = _column;
            }
            token.append((char) ch);
        }

        if (_segmentStart) {
            _segmentCode = token.toString();
            _elementPos = 0;
        } else if (_lastDelimiter == Delimiter.ELEMENT) {
            _elementPos++;
        }

        _lastDelimiter = classify(ch);
        _segmentStart = _lastDelimiter == Delimiter.SEGMENT || _lastDelimiter == Delimiter.END;
        return _lastDelimiter;
    }

    private int read(Reader reader) throws IOException {
        int ch = reader.read();
        if (ch == '\n') {
            _line++;
            _column = 0;
        } else {
            _column++;
        }
        return ch;
    }

    /**
     * @return the kind of the delimiter; a delimiter of the standard other than the common ones separates elements
     */
    private Delimiter classify(int ch) {
        if (ch == -1) {
            return Delimiter.END;
        } else if (ch == _delimiters.getSegmentTerminator()) {
            return Delimiter.SEGMENT;
        } else if (ch == _delimiters.getComponentSeparator()) {
            return Delimiter.COMPONENT;
        }
        return Delimiter.ELEMENT;
    }
}
