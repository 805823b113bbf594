package org.talend.transform.io.flat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.FlatRepConfig;

/**
 * Reads flat input, positional or delimited, as the schema's {@code talend.flat.*} and expression properties
 * describe it. The configuration holds the element tree built from the schema.
 */
public class FlatSaxReaderFactory implements SaxReaderFactory {

    /**
     * @throws IllegalArgumentException when the element tree can't be built from the schema, with the errors found
     */
    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        FlatConfiguration config = new FlatConfiguration((FlatRepConfig) elemIOConfig.getRepConfig());
        List<FlatElemBuilderError> errors = new ArrayList<>();
        new FlatElemBuilder(config, errors, schema).build();
        if (!errors.isEmpty()) {
            throw new IllegalArgumentException(
                    Messages.getMessage("FlatSaxReaderFactory.InvalidSchema", elemIOConfig.getPath(), errors));
        }
        return config;
    }

    @Override
    public SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties) {
        return new FlatSaxReader(schema, (FlatConfiguration) config);
    }
}
