package org.talend.transform.runtime.lib;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Joins the outputs of the chunks of a streamed execution into one output: the document and the
 * ancestors of the output stream elements are started by the first chunk and ended by the last one.
 */
public class StreamingXMLWriter extends XMLFilterImpl {

    /** The number of ancestors of the output stream elements */
    private final int _ancestors;
    private final StreamingStatus _status;
    private int _depth;

    public StreamingXMLWriter(ContentHandler writer, String outStreamElemPath, StreamingStatus status) {
        setContentHandler(writer);
        _ancestors = outStreamElemPath == null ? 1 : outStreamElemPath.replaceFirst("^/", "").split("/").length - 1;
        _status = status;
    }

    private boolean isAncestor() {
        return _depth < _ancestors;
    }

    @Override
    public void startDocument() throws SAXException {
        if (_status.isFirstChunk()) super.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        if (_status.isLastChunk()) super.endDocument();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        if (!isAncestor() || _status.isFirstChunk()) super.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        if (!isAncestor() || _status.isLastChunk()) super.endPrefixMapping(prefix);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (!isAncestor() || _status.isFirstChunk()) super.startElement(uri, localName, qName, atts);
        _depth++;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        _depth--;
        if (!isAncestor() || _status.isLastChunk()) super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (!isAncestor()) super.characters(ch, start, length);
    }
}
