package org.talend.transform.io.edi.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.talend.transform.io.edi.parser.EdiLexerBase.Delimiter;

/**
 * Reads EDI text segment by segment with the lexer of its standard. A segment is its code and its elements; an
 * element is its repetitions, a repetition its components. After a segment that ends an envelope, the lexer is
 * prepared for the next envelope.
 */
public class EdiParser {

    private final EdiLexerBase _lexer;
    private final Reader _reader;
    private final StringBuilder _token = new StringBuilder();
    private boolean _end;

    private String _segmentCode;
    private final List<List<List<String>>> _elements = new ArrayList<>();

    public EdiParser(EdiLexerBase lexer, Reader reader) {
        _lexer = lexer;
        _reader = reader;
    }

    /**
     * Reads the next segment.
     * 
     * @return false at the end of the input
     */
    public boolean nextSegment() throws IOException {
        _elements.clear();
        Delimiter delimiter;
        do {
            if (_end) {
                return false;
            }
            delimiter = _lexer.nextToken(_reader, _token);
            _end = delimiter == Delimiter.END;
            // an empty segment (line ends after the last one) is skipped
        } while (_token.length() == 0 && delimiter != Delimiter.ELEMENT);

        _segmentCode = _token.toString();
        List<List<String>> element = null;
        while (delimiter == Delimiter.ELEMENT || delimiter == Delimiter.COMPONENT) {
            if (element == null) {
                element = new ArrayList<>();
                element.add(new ArrayList<String>());
                _elements.add(element);
            }
            delimiter = _lexer.nextToken(_reader, _token);
            addComponent(element, _token.toString());
            if (delimiter != Delimiter.COMPONENT) {
                element = null;
            }
        }
        _end = delimiter == Delimiter.END;

        if (_lexer.endOfEnvelope()) {
            _lexer.prepareEnvelope();
        }
        return true;
    }

    /**
     * Adds the component to the last repetition of the element; a repetition separator in it starts new
     * repetitions.
     */
    private void addComponent(List<List<String>> element, String token) {
        List<String> repetition = element.get(element.size() - 1);
        if (!_lexer.hasRepetitionSeparator(token)) {
            repetition.add(token);
            return;
        }
        char separator = _lexer.getDelimiters().getRepetitionSeparator();
        int start = 0;
        for (int end; (end = token.indexOf(separator, start)) >= 0; start = end + 1) {
            repetition.add(token.substring(start, end));
            repetition = new ArrayList<>();
            element.add(repetition);
        }
        repetition.add(token.substring(start));
    }

    public String getSegmentCode() {
        return _segmentCode;
    }

    /**
     * @return the elements of the segment, by position from 1 at index 0
     */
    public List<List<List<String>>> getElements() {
        return _elements;
    }

    public int getLine() {
        return _lexer.getSegmentLine();
    }

    public int getColumn() {
        return _lexer.getSegmentColumn();
    }
}
