package org.talend.transform.io;

import java.util.Map;

import org.apache.avro.Schema;

/**
 * The factory of an input representation.
 */
public interface SaxReaderFactory extends RepConfigurationFactory {

    public SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties);
}
