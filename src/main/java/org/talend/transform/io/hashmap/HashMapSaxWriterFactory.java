package org.talend.transform.io.hashmap;

import java.util.Map;

import javax.xml.transform.Result;

import org.apache.avro.Schema;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.xml.sax.ContentHandler;

/**
 * Writes Java maps: the list of the records' maps is the object of an {@link ObjectResult}.
 */
public class HashMapSaxWriterFactory implements SaxWriterFactory {

    /**
     * @return null: Java maps output has no representation configuration, the schema says all
     */
    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        return null;
    }

    @Override
    public ContentHandler getWriter(RepConfiguration config, Schema schema, Result result,
            Map<String, Object> executionProperties) {
        if (!(result instanceof ObjectResult)) {
            throw new IllegalArgumentException("Java maps output needs an ObjectResult");
        }
        return new HashMapSaxWriter(schema, (ObjectResult) result);
    }
}
