/*
 * Supplies CSV reading: getConfiguration wraps the element's rep config in a CsvConfiguration
 * whose header fields are derived from the schema, and getReader builds a CsvSaxReader over that
 * configuration with a fixed XML namespace and prefix.
 */
package org.talend.transform.io.csv;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.CsvRepConfig;
import org.talend.transform.io.config.ElementIOConfig;

public class CsvSaxReaderFactory implements SaxReaderFactory {

	protected CsvRepConfig getCsvRepConfig(ElementIOConfig elemIOConfig) {
    	// Throws ClassCastException if the element's rep config is not a CsvRepConfig.
    	return (CsvRepConfig) elemIOConfig.getRepConfig();		
	}
	
	@Override
	public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig,
			Schema schema) {
		return new CsvConfiguration(getCsvRepConfig(elemIOConfig))
					.setHeaderFields(new CsvHeaderFields(schema));
	}

	@Override
	public SaxReader getReader(RepConfiguration config, Schema schema,Map<String,Object> executionProperties) {
		// The config must be a CsvConfiguration, such as the one built by getConfiguration.
		return new CsvSaxReader(schema, (CsvConfiguration) config).setXmlNamespace("urn:oaklandsw:rep:csv").setXmlNamespacePrefix("CSV");
	}

}
