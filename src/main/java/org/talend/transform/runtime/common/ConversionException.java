package org.talend.transform.runtime.common;

/**
 * A value could not be converted to or from its data format.
 */
public class ConversionException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int _code;
    private final String _elemName;
    private final String _value;

    public ConversionException(int code, String elemName, String value, String message) {
        super(message);
        _code = code;
        _elemName = elemName;
        _value = value;
    }

    /**
     * Add a status item for this failure to the running map's status.
     */
    public void report(MapExecutionRuntimeContext ec, SeverityLevel level) {
        StatusItem si = ec.addItem(level, _code, this);
        if (_elemName != null) ec.addMapNode(si, _elemName);
        if (_value != null) si.addDescription(202, _value);
    }
}
