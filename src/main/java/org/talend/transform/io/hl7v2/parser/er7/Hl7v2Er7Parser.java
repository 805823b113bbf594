package org.talend.transform.io.hl7v2.parser.er7;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import org.talend.transform.io.hl7v2.parser.Hl7v2Parser;
import org.talend.transform.io.hl7v2.parser.Hl7v2ParserHandler;

/**
 * Reads messages in the HL7 v2 pipe-and-hat encoding (ER7). Segments end with CR, LF or CRLF. Each MSH segment sets
 * the delimiters: its fourth character separates the fields, the following ones (MSH-2) are the component,
 * repetition, escape and subcomponent characters. MSH-1 and MSH-2 are told as the text of the first two fields.
 * Components are told only for a field with a component separator, subcomponents only for a component with a
 * subcomponent separator; the escape sequences \F\ \S\ \T\ \R\ \E\ are replaced by the character they stand for, the
 * others are kept as they are.
 */
public class Hl7v2Er7Parser implements Hl7v2Parser {

    private static final String MSH = "MSH"; //$NON-NLS-1$

    /** -1 for a delimiter that the encoding characters do not set */
    private int _fieldSeparator = '|';
    private int _componentSeparator = '^';
    private int _repetitionSeparator = '~';
    private int _escapeCharacter = '\\';
    private int _subComponentSeparator = '&';

    @Override
    public void read(Reader reader, Hl7v2ParserHandler handler) throws IOException {
        BufferedReader in = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
        StringBuilder segment = new StringBuilder();
        long pos = 0;
        long segmentPos = 0;
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\r' || c == '\n') {
                if (segment.length() > 0) {
                    readSegment(segment.toString(), segmentPos, handler);
                    segment.setLength(0);
                }
            } else {
                if (segment.length() == 0) {
                    segmentPos = pos;
                }
                segment.append((char) c);
            }
            pos++;
        }
        if (segment.length() > 0) {
            readSegment(segment.toString(), segmentPos, handler);
        }
    }

    private void readSegment(String segment, long segmentPos, Hl7v2ParserHandler handler) {
        int fieldsStart;
        if (segment.startsWith(MSH) && segment.length() > MSH.length()) {
            fieldsStart = readDelimiters(segment, segmentPos, handler);
        } else {
            handler.startSegment(segment.substring(0, end(segment, _fieldSeparator, 0, segment.length())), segmentPos);
            fieldsStart = segment.indexOf(_fieldSeparator) + 1;
        }
        if (fieldsStart > 0) {
            for (int start = fieldsStart;;) {
                int end = end(segment, _fieldSeparator, start, segment.length());
                readRepetitions(segment, start, end, segmentPos, handler);
                if (end == segment.length()) {
                    break;
                }
                start = end + 1;
            }
        }
        handler.endSegment();
    }

    /**
     * Reads the delimiters of an MSH segment and tells its first two fields.
     *
     * @return where the next field starts, 0 if there is none
     */
    private int readDelimiters(String segment, long segmentPos, Hl7v2ParserHandler handler) {
        int length = MSH.length();
        _fieldSeparator = segment.charAt(length);
        int end = end(segment, _fieldSeparator, length + 1, segment.length());
        String encoding = segment.substring(length + 1, end);
        _componentSeparator = delimiter(encoding, 0);
        _repetitionSeparator = delimiter(encoding, 1);
        _escapeCharacter = delimiter(encoding, 2);
        _subComponentSeparator = delimiter(encoding, 3);

        handler.startSegment(MSH, segmentPos);
        handler.startField(segmentPos + length, false);
        handler.characters(new char[] { (char) _fieldSeparator }, 0, 1, 1);
        handler.endField();
        handler.startField(segmentPos + length + 1, false);
        if (!encoding.isEmpty()) {
            handler.characters(encoding.toCharArray(), 0, encoding.length(), encoding.length());
        }
        handler.endField();
        return end == segment.length() ? 0 : end + 1;
    }

    private static int delimiter(String encoding, int index) {
        return index < encoding.length() ? encoding.charAt(index) : -1;
    }

    private void readRepetitions(String segment, int start, int end, long segmentPos, Hl7v2ParserHandler handler) {
        for (boolean repeatsLast = false;; repeatsLast = true) {
            int repetitionEnd = end(segment, _repetitionSeparator, start, end);
            handler.startField(segmentPos + start, repeatsLast);
            if (end(segment, _componentSeparator, start, repetitionEnd) == repetitionEnd) {
                readText(segment, start, repetitionEnd, handler);
            } else {
                readComponents(segment, start, repetitionEnd, segmentPos, handler);
            }
            handler.endField();
            if (repetitionEnd == end) {
                return;
            }
            start = repetitionEnd + 1;
        }
    }

    private void readComponents(String segment, int start, int end, long segmentPos, Hl7v2ParserHandler handler) {
        for (;;) {
            int componentEnd = end(segment, _componentSeparator, start, end);
            handler.startComponent(segmentPos + start);
            if (end(segment, _subComponentSeparator, start, componentEnd) == componentEnd) {
                readText(segment, start, componentEnd, handler);
            } else {
                readSubComponents(segment, start, componentEnd, segmentPos, handler);
            }
            handler.endComponent();
            if (componentEnd == end) {
                return;
            }
            start = componentEnd + 1;
        }
    }

    private void readSubComponents(String segment, int start, int end, long segmentPos, Hl7v2ParserHandler handler) {
        for (;;) {
            int subComponentEnd = end(segment, _subComponentSeparator, start, end);
            handler.startSubComponent(segmentPos + start);
            readText(segment, start, subComponentEnd, handler);
            handler.endSubComponent();
            if (subComponentEnd == end) {
                return;
            }
            start = subComponentEnd + 1;
        }
    }

    private void readText(String segment, int start, int end, Hl7v2ParserHandler handler) {
        if (start == end) {
            return;
        }
        char[] text = unescape(segment.substring(start, end)).toCharArray();
        handler.characters(text, 0, text.length, end - start);
    }

    private String unescape(String raw) {
        if (_escapeCharacter < 0 || raw.indexOf(_escapeCharacter) < 0) {
            return raw;
        }
        StringBuilder text = new StringBuilder(raw.length());
        int i = 0;
        while (i < raw.length()) {
            int close = raw.charAt(i) == _escapeCharacter ? raw.indexOf(_escapeCharacter, i + 1) : -1;
            if (close < 0) {
                text.append(raw.charAt(i++));
            } else {
                int replacement = close == i + 2 ? escaped(raw.charAt(i + 1)) : -1;
                if (replacement < 0) {
                    text.append(raw, i, close + 1);
                } else {
                    text.append((char) replacement);
                }
                i = close + 1;
            }
        }
        return text.toString();
    }

    /** @return the delimiter an escape sequence stands for, -1 for the other sequences */
    private int escaped(char code) {
        switch (code) {
        case 'F':
            return _fieldSeparator;
        case 'S':
            return _componentSeparator;
        case 'T':
            return _subComponentSeparator;
        case 'R':
            return _repetitionSeparator;
        case 'E':
            return _escapeCharacter;
        default:
            return -1;
        }
    }

    /** @return the position of the first delimiter between start and end, end if there is none */
    private static int end(String segment, int delimiter, int start, int end) {
        if (delimiter < 0) {
            return end;
        }
        int index = segment.indexOf(delimiter, start);
        return index < 0 || index > end ? end : index;
    }
}
