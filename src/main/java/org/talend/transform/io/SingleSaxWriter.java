/*
 * Turns the events it receives into output of the first element of an IOConfig: as an XML filter
 * it forwards every event to the writer that the element's SaxWriterFactory builds. The
 * constructor settles the result first, then builds the writer from the cached schema and
 * configuration. When it opened the output file itself, the stream is closed at endDocument, or at
 * once if building the writer fails.
 */
package org.talend.transform.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.apache.commons.io.IOUtils;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigUtils;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Writes the events it receives through the writer of the one output element of an {@link IOConfig}.
 */
public class SingleSaxWriter extends XMLFilterImpl {

    /** The stream opened on the element's location, closed at the end */
    private OutputStream _ownStream;

    public SingleSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, ClassLoader classLoader) {
        this(ioConfig, executionProperties, cacheProvider, classLoader, null);
    }

    public SingleSaxWriter(IOConfig ioConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, ClassLoader classLoader, Result result) {
        this(ioConfig.getElementIOConfigs().get(0), executionProperties, cacheProvider, classLoader, result);
    }

    SingleSaxWriter(ElementIOConfig elemIOConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, ClassLoader classLoader, Result result) {
        // Without a result, the element's location is used, as a URL from
        // GenericSaxReader.toSystemId.
        if (result == null) {
            if (elemIOConfig.getLocation() == null) {
                throw new IllegalArgumentException("No result and no location for " + elemIOConfig.getPath());
            }
            result = new StreamResult(GenericSaxReader.toSystemId(elemIOConfig.getLocation()));
        }
        // The opened stream replaces the result, so the writer gets an OutputStream, and that
        // stream is owned here.
        if (result instanceof StreamResult && ((StreamResult) result).getOutputStream() == null
                && ((StreamResult) result).getWriter() == null) {
            // a result that only names its file: the writers get a stream on it
            result = new StreamResult(_ownStream = open(result.getSystemId()));
        }
        // Only runtime failures are caught; the stream opened above is closed before they are
        // rethrown, and closeQuietly does nothing when no stream was opened.
        try {
            String path = cacheKey(elemIOConfig);
            Schema schema = cacheProvider.getSchema(path, elemIOConfig);
            RepConfiguration config = cacheProvider.getConfiguration(path, elemIOConfig);
            SaxWriterFactory factory = (SaxWriterFactory) IOConfigUtils.getRepConfigurationFactory(elemIOConfig, classLoader);
            setContentHandler(factory.getWriter(config, schema, result, executionProperties));
        } catch (RuntimeException e) {
            IOUtils.closeQuietly(_ownStream);
            throw e;
        }
    }

    /**
     * @return the key of an output element in the cache, apart from the input element of the same path
     */
    static String cacheKey(ElementIOConfig elemIOConfig) {
        // For example, the path 'Customers' is cached under 'output:Customers'.
        return "output:" + elemIOConfig.getPath();
    }

    private static OutputStream open(String systemId) {
        try {
            // Only file: URIs can become a File; any other scheme or a malformed URI throws
            // IllegalArgumentException, reported with the system ID.
            return new FileOutputStream(new File(URI.create(systemId)));
        } catch (IOException | IllegalArgumentException e) {
            throw new IllegalArgumentException("Cannot write to " + systemId, e);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // Forwarding first lets the writer flush its last data before the stream under it is
        // closed.
        super.endDocument();
        if (_ownStream != null) {
            try {
                _ownStream.close();
            } catch (IOException e) {
                throw new SAXException(e);
            }
        }
    }
}
