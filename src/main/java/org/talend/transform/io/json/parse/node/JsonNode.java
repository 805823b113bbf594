package org.talend.transform.io.json.parse.node;

/**
 * A JSON value read by the JSON reader, with the place in the text where its first token ends.
 */
public abstract class JsonNode {

    private final int _lineNumber;

    private final int _columnNumber;

    protected JsonNode(int lineNumber, int columnNumber) {
        _lineNumber = lineNumber;
        _columnNumber = columnNumber;
    }

    /**
     * @return true for the JSON literal null
     */
    public boolean isNull() {
        return false;
    }

    public int getLineNumber() {
        return _lineNumber;
    }

    public int getColumnNumber() {
        return _columnNumber;
    }
}
