package org.talend.transform.io.cobol;

import org.xml.sax.SAXException;

/**
 * Receives the elements read by the COBOL reader, each with the input offset where it starts or ends.
 */
public interface EventsProducer {

    void startElement(String name, long offset) throws SAXException;

    void characters(String name, String value) throws SAXException;

    void endElement(String name, long offset) throws SAXException;
}
