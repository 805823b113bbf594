/*
 * Passes each message's events straight on, keeping only segments whose start order paths do not
 * go back. The mark is reset at each message start; a dropped segment sets a flag that mutes its
 * inner events until its end clears it. Loop starts and ends always pass.
 */
package org.talend.transform.io.hl7v2;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Sends the events at once, except those of a segment that comes before the last segment sent in the message: that
 * segment is dropped.
 */
public class SegmentOrderDiscardHandler extends SegmentOrderHandler {

    /** The order path of the last segment sent in the message */
    private long[] _lastSegmentPath;
    /**
     * Set from the start of a dropped segment to its end; its inner events are skipped meanwhile.
     */
    private boolean _discarding;

    public SegmentOrderDiscardHandler(ContentHandler contentHandler, Hl7v2SaxLocator locator) {
        super(contentHandler, locator);
    }

    @Override
    public void begin(int line) throws SAXException {
        super.begin(line);
        // Order is compared only within a message, so the first segment of each one is kept.
        _lastSegmentPath = null;
    }

    @Override
    public void startLoop(String uri, String localName, String qName, Attributes atts, int line, int col,
            long[] startPath) throws SAXException {
        locate(line, col);
        _contentHandler.startElement(uri, localName, qName, atts);
    }

    @Override
    public void startSegment(String uri, String localName, String qName, Attributes atts, int line, int col,
            long[] startPath) throws SAXException {
        locate(line, col);
        // Example: after [0,1,5,1] was kept, [0,1,3,1] differs first at index 2 with 3 < 5, so it
        // is dropped; an equal path compares 0 and is kept.
        if (_lastSegmentPath != null && compare(startPath, _lastSegmentPath) < 0) {
            _discarding = true;
            return;
        }
        // Only kept segments move the mark, so a dropped one does not lower it.
        _lastSegmentPath = startPath;
        _contentHandler.startElement(uri, localName, qName, atts);
    }

    @Override
    public void startInfraSegment(String uri, String localName, String qName, Attributes atts, int line, int col)
            throws SAXException {
        locate(line, col);
        if (!_discarding) {
            _contentHandler.startElement(uri, localName, qName, atts);
        }
    }

    @Override
    public void charsInfraSegment(char[] ch, int start, int length, int line, int col) throws SAXException {
        locate(line, col);
        if (!_discarding) {
            _contentHandler.characters(ch, start, length);
        }
    }

    @Override
    public void endLoop(String uri, String localName, String qName, long[] endPath) throws SAXException {
        _contentHandler.endElement(uri, localName, qName);
    }

    @Override
    public void endSegment(String uri, String localName, String qName, long[] endPath) throws SAXException {
        if (_discarding) {
            _discarding = false;
        } else {
            _contentHandler.endElement(uri, localName, qName);
        }
    }

    @Override
    public void endInfraSegment(String uri, String localName, String qName) throws SAXException {
        if (!_discarding) {
            _contentHandler.endElement(uri, localName, qName);
        }
    }
}
