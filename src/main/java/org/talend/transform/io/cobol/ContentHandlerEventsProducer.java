package org.talend.transform.io.cobol;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Sends the elements read to the content handler of the reader, remembering the offset of the last one.
 */
public class ContentHandlerEventsProducer implements EventsProducer {

    private static final AttributesImpl NO_ATTRIBUTES = new AttributesImpl();

    private final CobolSaxReader _reader;

    private long _offset;

    public ContentHandlerEventsProducer(CobolSaxReader reader) {
        _reader = reader;
    }

    @Override
    public void startElement(String name, long offset) throws SAXException {
        _offset = offset;
        _reader.getContentHandler().startElement("", name, name, NO_ATTRIBUTES);
    }

    @Override
    public void characters(String name, String value) throws SAXException {
        _reader.getContentHandler().characters(value.toCharArray(), 0, value.length());
    }

    @Override
    public void endElement(String name, long offset) throws SAXException {
        _offset = offset;
        _reader.getContentHandler().endElement("", name, name);
    }

    /** The offset of the last element started or ended. */
    public long getOffset() {
        return _offset;
    }
}
