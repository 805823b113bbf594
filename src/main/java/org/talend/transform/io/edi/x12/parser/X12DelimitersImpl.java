/*
 * Keeps the four X12 delimiters as plain chars that callers set, for instance from an ISA segment,
 * and read back through the getters. Each one stays the char zero until its setter runs, and the
 * is-tests compare against the current value.
 */
package org.talend.transform.io.edi.x12.parser;

/**
 * X12 delimiters that can be changed, as the ISA segment of each envelope gives them.
 */
public class X12DelimitersImpl implements X12Delimiters {

    private char _segmentTerminator;
    private char _elementSeparator;
    private char _componentSeparator;
    private char _repetitionSeparator;

    @Override
    public char getSegmentTerminator() {
        return _segmentTerminator;
    }

    public void setSegmentTerminator(char c) {
        _segmentTerminator = c;
    }

    /**
     * The argument is an int so a read result can be tested without a cast: a char widens to
     * 0-65535, so -1 at end of input never matches.
     */
    public boolean isSegmentTerminator(int c) {
        return c == _segmentTerminator;
    }

    @Override
    public char getElementSeparator() {
        return _elementSeparator;
    }

    public void setElementSeparator(char c) {
        _elementSeparator = c;
    }

    public boolean isElementSeparator(int c) {
        return c == _elementSeparator;
    }

    @Override
    public char getComponentSeparator() {
        return _componentSeparator;
    }

    public void setComponentSeparator(char c) {
        _componentSeparator = c;
    }

    public boolean isComponentSeparator(int c) {
        return c == _componentSeparator;
    }

    @Override
    public char getRepetitionSeparator() {
        return _repetitionSeparator;
    }

    public void setRepetitionSeparator(char c) {
        _repetitionSeparator = c;
    }
}
