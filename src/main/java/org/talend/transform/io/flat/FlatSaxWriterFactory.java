/*
 * Sets up flat writing: the configuration is made from the element's FlatRepConfig alone, and each
 * writer combines the schema, that configuration and an output wrapping the result.
 */
package org.talend.transform.io.flat;

import java.util.Map;

import javax.xml.transform.Result;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.FlatRepConfig;
import org.xml.sax.ContentHandler;

/**
 * Writes flat output, positional or delimited, as the schema's {@code talend.flat.*} properties describe it.
 */
public class FlatSaxWriterFactory implements SaxWriterFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        // The cast throws ClassCastException when the element's rep config is no FlatRepConfig.
        return new FlatConfiguration((FlatRepConfig) elemIOConfig.getRepConfig());
    }

    @Override
    public ContentHandler getWriter(RepConfiguration config, Schema schema, Result result,
            Map<String, Object> executionProperties) {
        // config must be the FlatConfiguration returned by getConfiguration; executionProperties
        // are unused.
        return new FlatSaxWriter(schema, new FlatSaxWriterOutput(result), (FlatConfiguration) config);
    }
}
