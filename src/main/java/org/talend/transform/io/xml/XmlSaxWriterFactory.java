/*
 * Makes XML writers, as SAX content handlers, for a result; the configuration is cast to
 * XmlConfiguration, so another kind throws ClassCastException.
 */
package org.talend.transform.io.xml;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriterFactory;
import org.xml.sax.ContentHandler;

/**
 * Writes XML output; configured like XML input.
 */
public class XmlSaxWriterFactory extends XmlSaxReaderFactory implements SaxWriterFactory {

    @Override
    public ContentHandler getWriter(RepConfiguration config, Schema schema, Result result,
            Map<String, Object> executionProperties) {
        // Only a StreamResult holding an output stream goes in as the raw stream; others, such as
        // one holding a writer, are passed whole.
        if (result instanceof StreamResult && ((StreamResult) result).getOutputStream() != null) {
            return new XmlSaxWriter(((StreamResult) result).getOutputStream(), (XmlConfiguration) config);
        }
        return new XmlSaxWriter(result, (XmlConfiguration) config);
    }
}
