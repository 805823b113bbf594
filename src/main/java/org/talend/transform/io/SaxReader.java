package org.talend.transform.io;

import java.io.IOException;

import javax.xml.transform.Source;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 * Reads data of one representation and sends it as SAX events of its schema.
 */
public interface SaxReader {

    public void parse(Source source) throws IOException, SAXException;

    public void setContentHandler(ContentHandler handler);

    public ContentHandler getContentHandler();

    public void setErrorHandler(ErrorHandler handler);

    public ErrorHandler getErrorHandler();
}
