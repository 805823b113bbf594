package org.talend.transform.io.hl7v2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Keeps the events of a message and sends them at its commit, each loop start, loop end and segment in the order of
 * their order paths (those of the same path in the order received). The locator is set back to the place of each
 * event sent.
 */
public class SegmentOrderReorderHandler extends SegmentOrderHandler {

    /** The loop starts, loop ends and segments of the message */
    private final List<Unit> _units = new ArrayList<>();
    /** The segment being received */
    private Unit _segment;

    public SegmentOrderReorderHandler(ContentHandler contentHandler, Hl7v2SaxLocator locator) {
        super(contentHandler, locator);
    }

    @Override
    public void commit() throws SAXException {
        super.commit();
        Collections.sort(_units, (u1, u2) -> compare(u1._path, u2._path));
        for (Unit unit : _units) {
            for (Event event : unit._events) {
                if (event._line > 0) {
                    locate(event._line, event._col);
                }
                event._action.send();
            }
        }
        _units.clear();
    }

    @Override
    public void startLoop(String uri, String localName, String qName, Attributes atts, int line, int col,
            long[] startPath) throws SAXException {
        locate(line, col);
        new Unit(startPath).add(line, col, () -> _contentHandler.startElement(uri, localName, qName, atts));
    }

    @Override
    public void startSegment(String uri, String localName, String qName, Attributes atts, int line, int col,
            long[] startPath) throws SAXException {
        locate(line, col);
        _segment = new Unit(startPath);
        _segment.add(line, col, () -> _contentHandler.startElement(uri, localName, qName, atts));
    }

    @Override
    public void startInfraSegment(String uri, String localName, String qName, Attributes atts, int line, int col)
            throws SAXException {
        locate(line, col);
        _segment.add(line, col, () -> _contentHandler.startElement(uri, localName, qName, atts));
    }

    @Override
    public void charsInfraSegment(char[] ch, int start, int length, int line, int col) throws SAXException {
        locate(line, col);
        char[] chars = Arrays.copyOfRange(ch, start, start + length);
        _segment.add(line, col, () -> _contentHandler.characters(chars, 0, chars.length));
    }

    @Override
    public void endLoop(String uri, String localName, String qName, long[] endPath) throws SAXException {
        new Unit(endPath).add(0, 0, () -> _contentHandler.endElement(uri, localName, qName));
    }

    @Override
    public void endSegment(String uri, String localName, String qName, long[] endPath) throws SAXException {
        _segment.add(0, 0, () -> _contentHandler.endElement(uri, localName, qName));
        _segment = null;
    }

    @Override
    public void endInfraSegment(String uri, String localName, String qName) throws SAXException {
        _segment.add(0, 0, () -> _contentHandler.endElement(uri, localName, qName));
    }

    private interface Action {
        void send() throws SAXException;
    }

    /** An event kept, with its place in the message (line 0 when it has none) */
    private static class Event {
        final int _line;
        final int _col;
        final Action _action;

        Event(int line, int col, Action action) {
            _line = line;
            _col = col;
            _action = action;
        }
    }

    /** Events that stay together, at the place of their order path */
    private class Unit {
        final long[] _path;
        final List<Event> _events = new ArrayList<>();

        Unit(long[] path) {
            _path = path;
            _units.add(this);
        }

        void add(int line, int col, Action action) {
            _events.add(new Event(line, col, action));
        }
    }
}
