package org.talend.transform.io.flat;

/**
 * An error found while building the element tree of a flat schema: a {@code StatusItem.RUNTIME_DELIM_*} code and its
 * message.
 */
public class FlatElemBuilderError {

    private final int _code;

    private final String _message;

    public FlatElemBuilderError(int code, String message) {
        _code = code;
        _message = message;
    }

    @Override
    public String toString() {
        return _code + ": " + _message;
    }
}
