/*
 * Builds JSON readers for the SAX pipeline: getConfiguration wraps the element's JSON
 * representation settings in a JsonConfiguration, and getReader expects that object back,
 * attaching it to a new locator-based reader with a fixed namespace.
 */
package org.talend.transform.io.json.input;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.JsonRepConfig;
import org.talend.transform.io.json.JsonConfiguration;
import org.talend.transform.io.json.location.JsonSaxReaderLocator;

public class JsonSaxReaderFactory implements SaxReaderFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        // The cast requires the element's representation config to be a JsonRepConfig; any other
        // kind throws ClassCastException.
        return new JsonConfiguration((JsonRepConfig) elemIOConfig.getRepConfig());
    }

    @Override
    public SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties) {
        // Config must come from getConfiguration, otherwise this cast fails.
        JsonConfiguration jsonRepConfig = (JsonConfiguration) config;
        JsonSaxReader jsonSaxReader = new JsonSaxReaderLocator(schema);
        // Every reader from this factory gets the same namespace and prefix.
        jsonSaxReader.setXmlNamespace("urn:oaklandsw:rep:json");
        jsonSaxReader.setXmlNamespacePrefix("JSON");
        jsonSaxReader.setConfiguration(jsonRepConfig);
        return jsonSaxReader;
    }
}
