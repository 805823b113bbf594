/*
 * Creates EDI writers and inherits getConfiguration, so output is configured the same way as
 * input. The output must be a StreamResult. Its output stream is used when set, otherwise its
 * writer. Any other Result, or a StreamResult with neither set, gets an IllegalArgumentException.
 */
package org.talend.transform.io.edi;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriterFactory;
import org.xml.sax.ContentHandler;

/**
 * Writes EDIFACT output; configured like EDI input.
 */
public class EdiSaxWriterFactory extends EdiSaxReaderFactory implements SaxWriterFactory {

    @Override
    public ContentHandler getWriter(RepConfiguration config, Schema schema, Result result,
            Map<String, Object> executionProperties) {
        if (result instanceof StreamResult) {
            StreamResult streamResult = (StreamResult) result;
            if (streamResult.getOutputStream() != null) {
                return new EdiSaxWriter(schema, (EdiConfiguration) config, streamResult.getOutputStream());
            }
            if (streamResult.getWriter() != null) {
                return new EdiSaxWriter(schema, (EdiConfiguration) config, streamResult.getWriter());
            }
        }
        throw new IllegalArgumentException(Messages.getMessage("EdiSaxWriterFactory.UnsupportedResult",
                result.getClass().getSimpleName()));
    }
}
