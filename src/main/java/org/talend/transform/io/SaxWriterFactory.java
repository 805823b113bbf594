/*
 * Builds the ContentHandler that writes one output element's events to a Result, from its
 * configuration and schema.
 */
package org.talend.transform.io;

import java.util.Map;

import javax.xml.transform.Result;

import org.apache.avro.Schema;
import org.xml.sax.ContentHandler;

/**
 * The factory of an output representation.
 */
public interface SaxWriterFactory extends RepConfigurationFactory {

    public ContentHandler getWriter(RepConfiguration config, Schema schema, Result result,
            Map<String, Object> executionProperties);
}
