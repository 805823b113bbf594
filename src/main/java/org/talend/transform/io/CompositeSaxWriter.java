/*
 * Splits one SAX stream into several outputs. Each top-level element is routed to a
 * SingleSaxWriter, chosen by matching the element's local name against the original name of each
 * configured element's schema. A writer is created and started on the first element for its path
 * and reused for later elements of that path. All writers are ended together when the document
 * ends. Prefix mappings that arrive between top-level elements are buffered, replayed to the next
 * element's writer, and ended when that element closes. Inside an element, events go straight to
 * the current writer, with _depth counting the open elements.
 */
package org.talend.transform.io;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Writes a map's output of several elements: each top-level element of the output goes to the writer
 * of the output element whose schema has its name.
 */
public class CompositeSaxWriter extends DefaultHandler {

    private final IOConfig _ioConfig;
    private final Map<String, Object> _executionProperties;
    private final IOConfigCacheProvider _cacheProvider;
    private final ClassLoader _classLoader;
    private final Result _result;
    /**
     * Filled from the per-path constructor, while _result is filled from the single-result
     * constructor. The public constructors set at most one of the two.
     */
    private final Map<String, Result> _results;
    /** The writers started, by element path */
    private final Map<String, ContentHandler> _writers = new LinkedHashMap<>();
    /**
     * Pairs of prefix and URI declared outside any element, held until the writer that will
     * receive them is known.
     */
    private final List<String[]> _prefixMappings = new ArrayList<>();
    /**
     * Writer of the open top-level element. It is only meaningful while _depth is above zero.
     */
    private ContentHandler _current;
    private int _depth;

    /** Each element written to its configured location. */
    public CompositeSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, ClassLoader classLoader) {
        this(ioConfig, executionProperties, cacheProvider, classLoader, null, null);
    }

    /** All elements written to one result. */
    public CompositeSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, ClassLoader classLoader, Result result) {
        this(ioConfig, executionProperties, cacheProvider, classLoader, result, null);
    }

    /** Each element written to its result, keyed by element path (else to its location). */
    public CompositeSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, ClassLoader classLoader, Map<String, Result> results) {
        this(ioConfig, executionProperties, cacheProvider, classLoader, null, results);
    }

    private CompositeSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, ClassLoader classLoader, Result result, Map<String, Result> results) {
        _ioConfig = ioConfig;
        _executionProperties = executionProperties;
        _cacheProvider = cacheProvider;
        _classLoader = classLoader;
        _result = result;
        _results = results;
    }

    private ContentHandler getWriter(String localName) throws SAXException {
        for (ElementIOConfig elemIOConfig : _ioConfig.getElementIOConfigs()) {
            String path = elemIOConfig.getPath();
            // The first configuration, in configured order, whose schema's original name matches
            // wins. The schema comes from the cache under the key that SingleSaxWriter itself
            // uses.
            Schema schema = _cacheProvider.getSchema(SingleSaxWriter.cacheKey(elemIOConfig), elemIOConfig);
            if (!localName.equals(AvroSchemaUtils.getOriginalName(schema))) {
                continue;
            }
            ContentHandler writer = _writers.get(path);
            if (writer == null) {
                // With a per-path map, a path missing from it passes a null result to the writer.
                Result result = _results != null ? _results.get(path) : _result;
                writer = new SingleSaxWriter(elemIOConfig, _executionProperties, _cacheProvider, _classLoader, result);
                // Started once, at creation, so a writer sees a single document even when several
                // top-level elements are routed to it. The matching endDocument comes from this
                // class's endDocument.
                writer.startDocument();
                _writers.put(path, writer);
            }
            return writer;
        }
        // An unmatched top-level element stops the parse, unlike nested events, which are never
        // checked here.
        throw new SAXException("No output element for " + localName);
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        if (_depth == 0) {
            // No element is open yet, so the target writer is unknown and the mapping waits.
            _prefixMappings.add(new String[] { prefix, uri });
        } else {
            _current.startPrefixMapping(prefix, uri);
        }
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        // Mappings ended between elements are dropped. Buffered ones are ended by endElement when
        // their element closes.
        if (_depth > 0) _current.endPrefixMapping(prefix);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // The post-increment tests the depth before counting this element, so only a top-level
        // element picks a writer; for example, depth 0 selects a writer and becomes 1.
        if (_depth++ == 0) {
            _current = getWriter(localName);
            // Replayed before the element, as SAX delivers mappings before the element that uses
            // them.
            for (String[] mapping : _prefixMappings) {
                _current.startPrefixMapping(mapping[0], mapping[1]);
            }
        }
        _current.startElement(uri, localName, qName, atts);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        _current.endElement(uri, localName, qName);
        // The pre-decrement reaches zero only when the top-level element closes.
        if (--_depth == 0) {
            for (String[] mapping : _prefixMappings) {
                _current.endPrefixMapping(mapping[0]);
            }
            // Cleared so that the next top-level element receives only the mappings declared after
            // this one.
            _prefixMappings.clear();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text between top-level elements has no writer and is dropped.
        if (_depth > 0) _current.characters(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        if (_depth > 0) _current.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        if (_depth > 0) _current.processingInstruction(target, data);
    }

    @Override
    public void endDocument() throws SAXException {
        // Creation order, since the map is a LinkedHashMap. Configured elements that never
        // occurred have no writer and get no events.
        for (ContentHandler writer : _writers.values()) {
            writer.endDocument();
        }
    }
}
