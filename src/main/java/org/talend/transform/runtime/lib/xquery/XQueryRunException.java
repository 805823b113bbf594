package org.talend.transform.runtime.lib.xquery;

/**
 * A failure while running a compiled map XQuery.
 * <p>
 * The cause is the <b>root</b> cause, dug out of the engine's wrappers: for a malformed input it is the
 * reader's {@link org.xml.sax.SAXParseException} (the executor reads line and column from it), for an
 * exception thrown by a runtime function it is that exception, for an XQuery dynamic error it is the
 * engine's own error.
 */
public class XQueryRunException extends Exception {
    private static final long serialVersionUID = 1L;

    public XQueryRunException(String message, Throwable cause) {
        super(message, cause);
    }
}
