package org.talend.transform.io;

import java.io.IOException;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * An {@link XMLReader} over the sources it was created with: <code>parse(InputSource)</code> and
 * <code>parse(String)</code> ignore their argument and read those sources.
 */
public interface SourceXMLReader extends XMLReader {

    public void parse() throws IOException, SAXException;
}
