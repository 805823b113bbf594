/*
 * Creates the COBOL reader in two steps. getConfiguration wraps the element's representation
 * configuration in a CobolConfiguration, and getReader takes that configuration back, with the
 * schema, to build a CobolSaxReader.
 */
package org.talend.transform.io.cobol;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.CobolRepConfig;
import org.talend.transform.io.config.ElementIOConfig;

/**
 * Reads COBOL data: the factory named by an input element whose configuration is a {@link CobolRepConfig}.
 */
public class CobolSaxReaderFactory implements SaxReaderFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        // The cast throws ClassCastException when the element's configuration is not a
        // CobolRepConfig.
        return new CobolConfiguration((CobolRepConfig) elemIOConfig.getRepConfig());
    }

    @Override
    public SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties) {
        // config must be the object getConfiguration returned; any other RepConfiguration makes
        // this cast fail.
        return new CobolSaxReader(schema, (CobolConfiguration) config);
    }
}
