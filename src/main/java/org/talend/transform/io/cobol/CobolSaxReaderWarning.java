package org.talend.transform.io.cobol;

/**
 * A warning of the COBOL reader: the message <code>msgId</code> of the bundle about the field at a COBOL location.
 */
public class CobolSaxReaderWarning {

    private final String _msgId;
    private final String _cobolLocation;
    private final String[] _args;

    public CobolSaxReaderWarning(String msgId, String cobolLocation, String... args) {
        _msgId = msgId;
        _cobolLocation = cobolLocation;
        _args = args;
    }

    public String getMsgId() {
        return _msgId;
    }

    public String getCobolLocation() {
        return _cobolLocation;
    }

    public String[] getArgs() {
        return _args;
    }
}
