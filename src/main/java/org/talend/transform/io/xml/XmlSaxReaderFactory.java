/*
 * Builds the reading configuration from the element's XmlRepConfig plus the namespaces held in the
 * schema property "talend.xml.namespaces", and returns a new XmlSaxReader for each request.
 */
package org.talend.transform.io.xml;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.XmlRepConfig;

public class XmlSaxReaderFactory implements SaxReaderFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        XmlRepConfig repConfig = (XmlRepConfig) elemIOConfig.getRepConfig();
        // An absent property yields null, which setNamespaces treats as no namespaces.
        return new XmlConfiguration(repConfig).setNamespaces(schema.getProp("talend.xml.namespaces"));

    }

    @Override
    public SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties) {
        return new XmlSaxReader();
    }
}
