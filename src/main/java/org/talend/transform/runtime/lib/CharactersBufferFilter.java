/*
 * SAX filter that holds character chunks in a buffer and passes them on as one characters call.
 * The buffer is sent just before the next start tag, end tag, ignorable whitespace, processing
 * instruction or document end. A handler thus sees a run of text in a single call.
 */
package org.talend.transform.runtime.lib;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Joins consecutive <code>characters</code> events into one, sent before the next other event.
 */
public class CharactersBufferFilter extends XMLFilterImpl {

    /**
     * Text gathered since the last flush.
     */
    private final StringBuilder _buffer = new StringBuilder();

    public CharactersBufferFilter(ContentHandler handler) {
        setContentHandler(handler);
    }

    private void flush() throws SAXException {
        if (_buffer.length() > 0) {
            char[] chars = _buffer.toString().toCharArray();
            // The buffer is emptied before the text is passed on, so the next run starts empty
            // even if the downstream handler throws.
            _buffer.setLength(0);
            super.characters(chars, 0, chars.length);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Only buffers: nothing reaches the downstream handler until a flushing event arrives.
        // Calls with "ab" and "cd" reach it as one "abcd".
        _buffer.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        flush();
        super.startElement(uri, localName, qName, atts);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        flush();
        super.endElement(uri, localName, qName);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        flush();
        super.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        flush();
        super.processingInstruction(target, data);
    }

    @Override
    public void endDocument() throws SAXException {
        flush();
        super.endDocument();
    }
}
