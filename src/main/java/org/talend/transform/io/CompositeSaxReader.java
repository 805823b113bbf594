package org.talend.transform.io;

import java.io.IOException;
import java.util.Map;

import javax.xml.transform.Source;

import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Reads the input elements of an {@link IOConfig} as one document: the root elements of the inputs
 * follow each other, in the order of the configuration.
 */
public class CompositeSaxReader extends GenericSaxReader {

    private final Map<String, Source> _sources;

    /** Each element read from its configured location. */
    public CompositeSaxReader(IOConfig ioConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, ClassLoader classLoader) {
        this(ioConfig, executionProperties, cacheProvider, classLoader, null);
    }

    /** Each element read from its source, keyed by element path (else from its location). */
    public CompositeSaxReader(IOConfig ioConfig, Map<String, Object> executionProperties,
            IOConfigCacheProvider cacheProvider, ClassLoader classLoader, Map<String, Source> sources) {
        super(ioConfig, executionProperties, cacheProvider, classLoader);
        _sources = sources;
    }

    @Override
    public void parse() throws IOException, SAXException {
        // the parts without their own document events
        XMLFilterImpl part = new XMLFilterImpl() {
            @Override
            public void startDocument() {
            }

            @Override
            public void endDocument() {
            }
        };
        part.setContentHandler(getContentHandler());
        getContentHandler().startDocument();
        for (ElementIOConfig elemIOConfig : _ioConfig.getElementIOConfigs()) {
            parse(elemIOConfig, _sources == null ? null : _sources.get(elemIOConfig.getPath()), part);
        }
        getContentHandler().endDocument();
    }
}
