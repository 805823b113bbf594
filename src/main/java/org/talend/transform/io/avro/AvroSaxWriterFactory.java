package org.talend.transform.io.avro;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.xml.sax.ContentHandler;

/**
 * Writes Avro output: a container file of the root records, on the output stream of a {@link StreamResult}.
 */
public class AvroSaxWriterFactory implements SaxWriterFactory {

    /**
     * @return null: Avro output has no representation configuration, the schema says all
     */
    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        return null;
    }

    @Override
    public ContentHandler getWriter(RepConfiguration config, Schema schema, Result result,
            Map<String, Object> executionProperties) {
        if (!(result instanceof StreamResult) || ((StreamResult) result).getOutputStream() == null) {
            throw new IllegalArgumentException("Avro output needs a result with an output stream");
        }
        return new AvroSaxWriter(schema, ((StreamResult) result).getOutputStream());
    }
}
