package org.talend.transform.io;

import org.apache.avro.Schema;
import org.talend.transform.io.config.ElementIOConfig;

/**
 * Builds the configuration of an input or output element. Named by the element's
 * <code>factoryClassName</code>.
 */
public interface RepConfigurationFactory {

    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema);
}
