package org.talend.transform.io.hl7v2;

import org.xml.sax.Locator;

/**
 * The place in the message of the current event: the line is the segment's (counted from 1), the column the
 * character's in the segment.
 */
public class Hl7v2SaxLocator implements Locator {

    private int _lineNumber;
    private int _columnNumber;

    @Override
    public String getPublicId() {
        return null;
    }

    @Override
    public String getSystemId() {
        return null;
    }

    @Override
    public int getLineNumber() {
        return _lineNumber;
    }

    @Override
    public int getColumnNumber() {
        return _columnNumber;
    }

    public void setLineNumber(int lineNumber) {
        _lineNumber = lineNumber;
    }

    public void setColumnNumber(int columnNumber) {
        _columnNumber = columnNumber;
    }
}
