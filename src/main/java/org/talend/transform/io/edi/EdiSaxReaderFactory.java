/*
 * Builds the parse or write settings for an EDI element from its EdiRepConfig and creates the SAX
 * reader over them. getConfiguration chooses an X12 or an EDIFACT configuration, then copies over
 * each delimiter the element sets, keeping the configuration's own default for any it leaves out.
 * getReader expects the configuration returned by getConfiguration, since it casts it to
 * EdiConfiguration.
 */
package org.talend.transform.io.edi;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.EdiRepConfig;
import org.talend.transform.io.config.EdiType;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.edi.edifact.EdifactConfiguration;
import org.talend.transform.io.edi.x12.X12Configuration;

/**
 * Reads X12 input; configured, for X12 or EDIFACT, by the element's EdiRepConfig.
 */
public class EdiSaxReaderFactory implements SaxReaderFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        // The cast assumes the element's representation config is an EdiRepConfig. Any EDI type
        // other than X12, null included, takes the EDIFACT path below.
        EdiRepConfig repConfig = (EdiRepConfig) elemIOConfig.getRepConfig();
        if (repConfig.getEdiType() == EdiType.X12) {
            return setDelimiters(new X12Configuration(), repConfig);
        }
        EdifactConfiguration config = setDelimiters(new EdifactConfiguration(), repConfig);
        // Only EDIFACT gets a release character and a decimal mark. Each is filled from the new
        // configuration's own default when the element leaves it unset.
        config.setReleaseChar(firstChar(repConfig.getReleaseChar(), config.getReleaseChar()))
                .setDecimalPoint(firstChar(repConfig.getDecimalChar(), config.getDecimalPoint()));
        config.setEmitUnaSegment(repConfig.getEdifactIncludeUna());
        return config;
    }

    /**
     * Sets the configured delimiters and encoding; a delimiter not configured keeps the standard's default.
     */
    private static <T extends EdiConfigurationBase<T>> T setDelimiters(T config, EdiRepConfig repConfig) {
        // Each default is read from the fresh configuration before its setter runs. The fluent
        // setters return T, so the calls chain and the same configuration comes back.
        return config.setSegmentTerminator(firstChar(repConfig.getSegmentDelimiter(), config.getSegmentTerminator()))
                .setElementSeparator(firstChar(repConfig.getElementDelimiter(), config.getElementSeparator()))
                .setComponentSeparator(firstChar(repConfig.getSubElementDelimiter(), config.getComponentSeparator()))
                .setRepetitionSeparator(firstChar(repConfig.getRepetitionDelimiter(), config.getRepetitionSeparator()))
                .setEncoding(repConfig.getEncoding());
    }

    /**
     * @return the first character of the value, the default when there is none
     */
    private static char firstChar(String value, char defaultChar) {
        // Only the first character counts. A configured "~\n" yields '~', while null or "" keeps
        // the default.
        return value == null || value.isEmpty() ? defaultChar : value.charAt(0);
    }

    @Override
    public SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties) {
        // The namespace and prefix are the same for every configuration passed in, X12 or EDIFACT.
        return new EdiSaxReader(schema, (EdiConfiguration) config).setXmlNamespace("urn:oaklandsw:rep:x12")
                .setXmlNamespacePrefix("X12");
    }
}
