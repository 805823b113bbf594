package org.talend.transform.io.config;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;

/**
 * Gives the parsed schema and the configuration of an element, built once.
 */
public interface IOConfigCacheProvider {

    public Schema getSchema(String path, ElementIOConfig elemIOConfig);

    public RepConfiguration getConfiguration(String elemPath, ElementIOConfig elemIOConfig);
}
