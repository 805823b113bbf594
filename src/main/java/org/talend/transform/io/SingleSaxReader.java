/*
 * Reads the first input element of its IOConfig into the content handler set on it, from the
 * source it was given or, without one, from the element's location.
 */
package org.talend.transform.io;

import java.io.IOException;
import java.util.Map;

import javax.xml.transform.Source;

import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.xml.sax.SAXException;

/**
 * Reads the one input element of an {@link IOConfig}.
 */
public class SingleSaxReader extends GenericSaxReader implements SingleSourceXMLReader {

    private final Source _source;

    public SingleSaxReader(IOConfig ioConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, ClassLoader classLoader) {
        this(ioConfig, executionProperties, cacheProvider, classLoader, null);
    }

    public SingleSaxReader(IOConfig ioConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, ClassLoader classLoader, Source source) {
        super(ioConfig, executionProperties, cacheProvider, classLoader);
        _source = source;
    }

    @Override
    public void parse() throws IOException, SAXException {
        // The handler is read here, so it must be set before parse; an IOConfig with no element
        // makes get(0) throw.
        parse(_ioConfig.getElementIOConfigs().get(0), _source, getContentHandler());
    }
}
