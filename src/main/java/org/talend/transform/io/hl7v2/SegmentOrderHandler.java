package org.talend.transform.io.hl7v2;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Receives the events of the messages read and sends them to the content handler, dealing with the segments that
 * come out of the order of the structure. The events of a message come between {@link #begin(int)} and
 * {@link #commit()}; the order paths (see {@link SegmentOrLoop}) give the place of each loop and segment. The locator
 * follows the events received.
 */
public abstract class SegmentOrderHandler {

    protected final ContentHandler _contentHandler;
    protected final Hl7v2SaxLocator _locator;
    private boolean _inFlight;

    protected SegmentOrderHandler(ContentHandler contentHandler, Hl7v2SaxLocator locator) {
        _contentHandler = contentHandler;
        _locator = locator;
    }

    /**
     * A message starts.
     *
     * @param line
     *            the line of its first segment
     */
    public void begin(int line) throws SAXException {
        _inFlight = true;
        locate(line, 1);
    }

    /** @return true between the start of a message and its commit */
    public boolean isInFlight() {
        return _inFlight;
    }

    /** The message ends: all of its events are sent. */
    public void commit() throws SAXException {
        _inFlight = false;
    }

    public abstract void startLoop(String uri, String localName, String qName, Attributes atts, int line, int col,
            long[] startPath) throws SAXException;

    public abstract void startSegment(String uri, String localName, String qName, Attributes atts, int line, int col,
            long[] startPath) throws SAXException;

    /** A field, component or subcomponent of the current segment starts. */
    public abstract void startInfraSegment(String uri, String localName, String qName, Attributes atts, int line,
            int col) throws SAXException;

    public abstract void charsInfraSegment(char[] ch, int start, int length, int line, int col) throws SAXException;

    public abstract void endLoop(String uri, String localName, String qName, long[] endPath) throws SAXException;

    public abstract void endSegment(String uri, String localName, String qName, long[] endPath) throws SAXException;

    public abstract void endInfraSegment(String uri, String localName, String qName) throws SAXException;

    protected void locate(int line, int col) {
        _locator.setLineNumber(line);
        _locator.setColumnNumber(col);
    }

    /** Order paths compare element by element; a path sorts before the longer paths it starts. */
    protected static int compare(long[] path1, long[] path2) {
        int length = Math.min(path1.length, path2.length);
        for (int i = 0; i < length; i++) {
            if (path1[i] != path2[i]) {
                return path1[i] < path2[i] ? -1 : 1;
            }
        }
        return path1.length - path2.length;
    }
}
