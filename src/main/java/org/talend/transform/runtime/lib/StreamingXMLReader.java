/*
 * Splits one XML input into a series of smaller documents. A daemon thread parses the input with
 * the wrapped reader and a ChunkingHandler, recording the stream elements at the configured path
 * as replayable events. These are grouped by the chunk size of the shared StreamingStatus. Chunks
 * pass through a queue of capacity one, so the thread waits while a finished chunk is unread. Each
 * parse takes the next chunk and sends the ancestor start tags and mappings, the chunk's events,
 * then the ancestor end tags, all inside one document. Callers loop on hasNext and parse, and call
 * stop if they quit before the end.
 */
package org.talend.transform.runtime.lib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.talend.transform.io.SingleSourceXMLReader;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the input in chunks: each {@link #parse()} sends one document holding the next stream elements
 * (the elements at the stream element path), inside their ancestors. The input is read in a thread of
 * its own, at most one chunk ahead, so that it is never held whole.
 */
public class StreamingXMLReader implements SingleSourceXMLReader {

    /** A recorded SAX event */
    private interface SaxEvent {
        /**
         * Replays the event on the given handler; each lambda captures the event's arguments.
         */
        void replay(ContentHandler handler) throws SAXException;
    }

    /** The stream elements of one chunk; an error of the reading thread ends the chunks */
    private static class Chunk {
        /**
         * Events of the chunk's stream elements in input order, each preceded by the prefix
         * mappings it declares.
         */
        final List<SaxEvent> _events = new ArrayList<>();
        /**
         * Stream elements started in this chunk, compared with the chunk size to decide when to
         * queue it.
         */
        int _streamElems;
        /**
         * Set only on the chunk that was open when the input ended.
         */
        boolean _last;
        /**
         * Set on a chunk that replaces the open one when parsing failed; such a chunk has no
         * events.
         */
        Exception _error;
    }

    /**
     * The leading slash is dropped before splitting, so /orders/order gives [orders, order]. The
     * root must then be orders, and the stream elements are the order elements at depth 2.
     */
    private final String[] _streamElemPath;
    private final SingleSourceXMLReader _reader;
    private final StreamingStatus _status;
    /**
     * Capacity one: the reading thread blocks in put until parse takes the waiting chunk, so at
     * most one finished chunk waits beside the one being built.
     */
    private final BlockingQueue<Chunk> _chunks = new ArrayBlockingQueue<>(1);
    /** Prefix mappings and start tags of the ancestors of the stream elements, from the first chunk */
    private final List<SaxEvent> _prologue = new ArrayList<>();
    /**
     * Ancestor names, outermost first; parse closes them in reverse after each chunk.
     */
    private final List<String[]> _ancestors = new ArrayList<>();
    private ContentHandler _contentHandler;
    private Thread _thread;
    /**
     * Only the first parse call starts the reading thread.
     */
    private boolean _started;
    /**
     * Set once a last chunk or an error chunk was taken; hasNext then turns false.
     */
    private boolean _done;
    /**
     * True until the first chunk is passed on, so StreamingStatus reports first only for that
     * chunk.
     */
    private boolean _first = true;

    public StreamingXMLReader(String streamElemPath, SingleSourceXMLReader reader, StreamingStatus status) {
        _streamElemPath = streamElemPath.replaceFirst("^/", "").split("/");
        _reader = reader;
        _status = status;
    }

    /** @return true while chunks remain to be parsed */
    public boolean hasNext() {
        return !_done;
    }

    @Override
    public void parse() throws IOException, SAXException {
        if (!_started) {
            _started = true;
            _thread = new Thread(this::read, "streaming-reader");
            // Daemon, so a reading thread left blocked on the queue does not keep the JVM alive.
            _thread.setDaemon(true);
            _thread.start();
        }
        Chunk chunk;
        try {
            // Blocks until the reading thread has queued the next chunk.
            chunk = _chunks.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        // Set before the error checks, so hasNext also turns false after an error.
        _done = chunk._last || chunk._error != null;
        if (chunk._error instanceof IOException) throw (IOException) chunk._error;
        if (chunk._error instanceof SAXException) throw (SAXException) chunk._error;
        // Other exceptions from the wrapped reader are wrapped in a SAXException.
        if (chunk._error != null) throw new SAXException(chunk._error);
        // Published before any event is replayed, so code run by the handler sees which chunk it
        // is in.
        _status.setChunk(_first, chunk._last);
        _first = false;
        _contentHandler.startDocument();
        // The prologue is replayed for every chunk, so each chunk document has the same ancestors
        // and their mappings.
        for (SaxEvent e : _prologue) {
            e.replay(_contentHandler);
        }
        for (SaxEvent e : chunk._events) {
            e.replay(_contentHandler);
        }
        // Closes the ancestors innermost first; for [orders, order] only orders is an ancestor and
        // gets an end tag.
        for (int i = _ancestors.size() - 1; i >= 0; i--) {
            String[] name = _ancestors.get(i);
            _contentHandler.endElement(name[0], name[1], name[2]);
        }
        _contentHandler.endDocument();
    }

    /** Stops the reading thread when the chunks are no longer parsed */
    public void stop() {
        // If the thread is blocked in put, or reaches one later, that put returns false and the
        // handler throws, which ends the wrapped parse.
        if (_thread != null) _thread.interrupt();
    }

    /** The reading thread */
    private void read() {
        // Its _chunk field is the chunk currently being filled.
        ChunkingHandler handler = new ChunkingHandler();
        _reader.setContentHandler(handler);
        try {
            _reader.parse();
            // The open chunk is queued as the last. With size 100, 250 elements give chunks of
            // 100, 100 and 50, and no elements give one empty last chunk.
            handler._chunk._last = true;
        } catch (Exception e) {
            // Events of the failed chunk are dropped; parse throws the stored exception instead.
            handler._chunk = new Chunk();
            handler._chunk._error = e;
        }
        // If the reading was stopped, this put fails and the thread simply ends.
        put(handler._chunk);
    }

    /** @return false when the reading is stopped */
    private boolean put(Chunk chunk) {
        try {
            _chunks.put(chunk);
            return true;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the next blocking put fails at once too.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** Cuts the input into chunks of stream elements */
    private class ChunkingHandler extends DefaultHandler {
        /**
         * Replaced by a new chunk each time a full one is queued.
         */
        Chunk _chunk = new Chunk();
        /**
         * Depth of the current element, 1 for the root.
         */
        int _depth;
        /** Depth of the current stream element, or of the element being skipped (0: none) */
        int _streamDepth;
        /**
         * Depth of an element outside the path whose content is skipped, or 0 when none is.
         */
        int _skipDepth;
        /**
         * True until the first stream element starts. Ancestor tags and mappings are recorded only
         * while it holds.
         */
        boolean _prologueOpen = true;
        /** Prefix mappings that the next element at the depth of the stream elements declares */
        final List<SaxEvent> _mappings = new ArrayList<>();

        @Override
        public void startPrefixMapping(String prefix, String uri) {
            // Inside a stream element, mappings go into the chunk's events.
            if (_streamDepth > 0) {
                _chunk._events.add(h -> h.startPrefixMapping(prefix, uri));
            } else if (_skipDepth == 0 && _depth == _streamElemPath.length - 1) {
                _mappings.add(h -> h.startPrefixMapping(prefix, uri));
            } else if (_prologueOpen) {
                _prologue.add(h -> h.startPrefixMapping(prefix, uri));
            }
        }

        @Override
        public void endPrefixMapping(String prefix) {
            // Only recorded inside a stream element. The end of a mapping that the stream element
            // itself declares comes after its end tag, when _streamDepth is already 0, so it is
            // dropped.
            if (_streamDepth > 0) _chunk._events.add(h -> h.endPrefixMapping(prefix));
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
            // Counts every element, skipped ones too, so endElement can match _skipDepth.
            _depth++;
            // Descendants of a skipped element are ignored.
            if (_skipDepth > 0) return;
            // Copied because a SAX parser may reuse the Attributes object after this call, while
            // the event is replayed later.
            Attributes copy = new AttributesImpl(atts);
            if (_streamDepth == 0) {
                // Compares the local name with the path entry for this depth. With path
                // orders/order, an invoice element at depth 2 is skipped with all its content.
                if (_depth > _streamElemPath.length || !_streamElemPath[_depth - 1].equals(localName)) {
                    // neither a stream element nor one of their ancestors: not read
                    _skipDepth = _depth;
                    // Mappings held for the skipped element are dropped with it.
                    _mappings.clear();
                    return;
                }
                if (_depth < _streamElemPath.length) {
                    // an ancestor: sent around every chunk
                    if (_prologueOpen) {
                        _prologue.add(h -> h.startElement(uri, localName, qName, copy));
                        _ancestors.add(new String[] { uri, localName, qName });
                    }
                    return;
                }
                // The first stream element closes the prologue.
                _prologueOpen = false;
                // A full chunk is queued only when the next stream element starts, so the last
                // chunk is empty only if the input has no stream elements. With size 100, the
                // 101st element queues the first chunk.
                if (_chunk._streamElems == _status.getChunkSize()) {
                    // put fails only after stop interrupted the thread; the exception ends the
                    // wrapped parse.
                    if (!put(_chunk)) throw new SAXException("The streamed input is no longer read");
                    _chunk = new Chunk();
                }
                _chunk._streamElems++;
                _streamDepth = _depth;
                // Mappings declared by this element go before its start tag, in SAX order.
                _chunk._events.addAll(_mappings);
                _mappings.clear();
            }
            // Records the stream element itself or any of its descendants.
            _chunk._events.add(h -> h.startElement(uri, localName, qName, copy));
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if (_skipDepth > 0) {
                // Leaving the skipped element ends the skip.
                if (_depth == _skipDepth) _skipDepth = 0;
            } else if (_streamDepth > 0) {
                _chunk._events.add(h -> h.endElement(uri, localName, qName));
                // The end tag is recorded before _streamDepth is cleared.
                if (_depth == _streamDepth) _streamDepth = 0;
            }
            _depth--;
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // Only text inside stream elements is kept; text of ancestors, such as whitespace
            // between stream elements, is not sent.
            if (_streamDepth > 0 && _skipDepth == 0) {
                // Copied because the parser may reuse the array.
                char[] copy = new char[length];
                System.arraycopy(ch, start, copy, 0, length);
                _chunk._events.add(h -> h.characters(copy, 0, copy.length));
            }
        }
    }

    @Override
    public void parse(InputSource input) throws IOException, SAXException {
        // The argument is ignored: the wrapped reader reads its own single source, and each call
        // returns the next chunk.
        parse();
    }

    @Override
    public void parse(String systemId) throws IOException, SAXException {
        parse();
    }

    /**
     * Features, properties, resolvers and the error handler go to the wrapped reader, which does
     * the parsing.
     */
    @Override
    public boolean getFeature(String name) throws org.xml.sax.SAXNotRecognizedException,
            org.xml.sax.SAXNotSupportedException {
        return _reader.getFeature(name);
    }

    @Override
    public void setFeature(String name, boolean value) throws org.xml.sax.SAXNotRecognizedException,
            org.xml.sax.SAXNotSupportedException {
        _reader.setFeature(name, value);
    }

    @Override
    public Object getProperty(String name) throws org.xml.sax.SAXNotRecognizedException,
            org.xml.sax.SAXNotSupportedException {
        return _reader.getProperty(name);
    }

    @Override
    public void setProperty(String name, Object value) throws org.xml.sax.SAXNotRecognizedException,
            org.xml.sax.SAXNotSupportedException {
        _reader.setProperty(name, value);
    }

    @Override
    public void setEntityResolver(EntityResolver resolver) {
        _reader.setEntityResolver(resolver);
    }

    @Override
    public EntityResolver getEntityResolver() {
        return _reader.getEntityResolver();
    }

    @Override
    public void setDTDHandler(DTDHandler handler) {
        _reader.setDTDHandler(handler);
    }

    @Override
    public DTDHandler getDTDHandler() {
        return _reader.getDTDHandler();
    }

    @Override
    public void setContentHandler(ContentHandler handler) {
        // Kept here instead: the wrapped reader gets the ChunkingHandler, and chunks are replayed
        // to this handler.
        _contentHandler = handler;
    }

    @Override
    public ContentHandler getContentHandler() {
        return _contentHandler;
    }

    @Override
    public void setErrorHandler(ErrorHandler handler) {
        _reader.setErrorHandler(handler);
    }

    @Override
    public ErrorHandler getErrorHandler() {
        return _reader.getErrorHandler();
    }
}
