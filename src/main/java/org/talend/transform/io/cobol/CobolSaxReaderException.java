package org.talend.transform.io.cobol;

import org.xml.sax.SAXParseException;

/**
 * An error of the COBOL reader, located at the reader's offset. Its message is the message
 * <code>msgId</code> of the bundle, with the COBOL location of the field as first argument.
 */
public class CobolSaxReaderException extends SAXParseException {

    private static final long serialVersionUID = 1L;

    public CobolSaxReaderException(String msgId, CobolSaxReader locator, String cobolLocation, String... args) {
        super(message(msgId, cobolLocation, args), locator);
    }

    public CobolSaxReaderException(String msgId, CobolSaxReader locator, Exception e, String cobolLocation,
            String... args) {
        super(message(msgId, cobolLocation, args), locator, e);
    }

    private static String message(String msgId, String cobolLocation, String... args) {
        Object[] msgArgs = new Object[args.length + 1];
        msgArgs[0] = cobolLocation;
        System.arraycopy(args, 0, msgArgs, 1, args.length);
        return Messages.getMessage(msgId, msgArgs);
    }
}
