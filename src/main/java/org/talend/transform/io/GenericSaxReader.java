/*
 * Reads the input elements of an IOConfig by handing each one to the SaxReader that its
 * representation factory builds, with the content handler a subclass chooses. The protected parse
 * looks up the element's schema in the cache provider and picks the cached configuration or a
 * fresh one. It then wires the handlers and parses the given source or the element's location. The
 * two public parse overloads drop their argument and call the subclass's parse(), while features
 * and properties are only kept in maps.
 */
package org.talend.transform.io;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigUtils;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Base of the readers of a map's or structure's input: an XML reader that reads the input elements of
 * an {@link IOConfig} through the readers of their representations.
 */
public abstract class GenericSaxReader implements SourceXMLReader {

    protected final IOConfig _ioConfig;
    protected final Map<String, Object> _executionProperties;
    protected final IOConfigCacheProvider _cacheProvider;
    protected final ClassLoader _classLoader;
    private final Map<String, Boolean> _features = new HashMap<>();
    private final Map<String, Object> _properties = new HashMap<>();
    private ContentHandler _contentHandler;
    private ErrorHandler _errorHandler;
    private DTDHandler _dtdHandler;
    private EntityResolver _entityResolver;
    /**
     * Set it before parse, since it is only read when the configuration is chosen.
     */
    private boolean _ignoreSkipLines;

    protected GenericSaxReader(IOConfig ioConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, ClassLoader classLoader) {
        _ioConfig = ioConfig;
        _executionProperties = executionProperties;
        _cacheProvider = cacheProvider;
        _classLoader = classLoader;
        // These are the SAX defaults of an XMLReader, so getFeature reports namespaces on and
        // prefixes off before any setFeature.
        _features.put("http://xml.org/sax/features/namespaces", Boolean.TRUE);
        _features.put("http://xml.org/sax/features/namespace-prefixes", Boolean.FALSE);
    }

    /** Read also the lines that the representations would skip. */
    public void ignoreSkipLines(boolean ignoreSkipLines) {
        _ignoreSkipLines = ignoreSkipLines;
    }

    /**
     * Read one input element from the source (from its configured location when there is none).
     */
    protected void parse(ElementIOConfig elemIOConfig, Source source, ContentHandler handler)
            throws IOException, SAXException {
        String path = elemIOConfig.getPath();
        Schema schema = _cacheProvider.getSchema(path, elemIOConfig);
        // The element's factory must be a SaxReaderFactory, or the cast throws ClassCastException.
        SaxReaderFactory factory = (SaxReaderFactory) IOConfigUtils.getRepConfigurationFactory(elemIOConfig, _classLoader);
        RepConfiguration config;
        // Without the flag the cached configuration is reused as is; with it, a new one is built
        // on every call.
        if (_ignoreSkipLines) {
            // a configuration of its own: the cached one is shared by the other executions
            config = factory.getConfiguration(elemIOConfig, schema);
            config.setIgnoreSkipLines(true);
        } else {
            config = _cacheProvider.getConfiguration(path, elemIOConfig);
        }
        SaxReader reader = factory.getReader(config, schema, _executionProperties);
        reader.setContentHandler(handler);
        // The error handler is copied here, so one set after parse has begun does not reach the
        // running reader.
        reader.setErrorHandler(_errorHandler);
        // A null source falls back to the element's location, turned into a URL by toSystemId;
        // with neither, it fails before any event is sent.
        if (source == null) {
            if (elemIOConfig.getLocation() == null) throw new IOException("No source and no location for " + path);
            source = new StreamSource(toSystemId(elemIOConfig.getLocation()));
        }
        reader.parse(source);
    }

    /**
     * @return the location as a URL: itself if it is one (a scheme of two letters or more), else the file's URL
     */
    public static String toSystemId(String location) {
        // The scheme needs at least two characters, so 'C:\in.csv' counts as a Windows path and
        // becomes a file URI, while 'file:/tmp/in.csv' stays as it is; a relative 'in.csv' becomes
        // an absolute file URI under the working directory.
        return location.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? location : new File(location).toURI().toString();
    }

    @Override
    public void parse(InputSource input) throws IOException, SAXException {
        // The input source is ignored, because the subclass reads the sources it was built with.
        parse();
    }

    @Override
    public void parse(String systemId) throws IOException, SAXException {
        parse();
    }

    @Override
    public boolean getFeature(String name) {
        // A feature that was never set reads as false.
        return Boolean.TRUE.equals(_features.get(name));
    }

    @Override
    public void setFeature(String name, boolean value) {
        _features.put(name, value);
    }

    @Override
    public Object getProperty(String name) {
        return _properties.get(name);
    }

    @Override
    public void setProperty(String name, Object value) {
        _properties.put(name, value);
    }

    @Override
    public void setEntityResolver(EntityResolver resolver) {
        _entityResolver = resolver;
    }

    @Override
    public EntityResolver getEntityResolver() {
        return _entityResolver;
    }

    @Override
    public void setDTDHandler(DTDHandler handler) {
        _dtdHandler = handler;
    }

    @Override
    public DTDHandler getDTDHandler() {
        return _dtdHandler;
    }

    @Override
    public void setContentHandler(ContentHandler handler) {
        _contentHandler = handler;
    }

    @Override
    public ContentHandler getContentHandler() {
        return _contentHandler;
    }

    @Override
    public void setErrorHandler(ErrorHandler handler) {
        _errorHandler = handler;
    }

    @Override
    public ErrorHandler getErrorHandler() {
        return _errorHandler;
    }
}
