package org.talend.transform.io;

import org.xml.sax.ContentHandler;

/**
 * Writes the SAX events it receives as data of one representation.
 */
public interface SaxWriter extends ContentHandler {

    public void setErrorHandler(SaxWriterErrorHandler errorHandler);

    public SaxWriterErrorHandler getErrorHandler();
}
