package org.talend.transform.io.flat;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * An error of the flat reader at its reading position: its message starts with its {@code StatusItem} code
 * ({@code RUNTIME_DELIM_*} or {@code RUNTIME_FLAT_READ_ERROR}).
 */
public class FlatSaxReaderException extends SAXParseException {

    private static final long serialVersionUID = 1L;

    public FlatSaxReaderException(int code, String message, Locator locator) {
        super(code + ": " + message, locator);
    }
}
