package org.talend.transform.io.edi;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.EdiRepConfig;
import org.talend.transform.io.config.EdiType;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.edi.edifact.EdifactConfiguration;
import org.xml.sax.ContentHandler;

/**
 * Writes EDIFACT output, configured by the element's EdiRepConfig.
 */
public class EdiSaxWriterFactory implements SaxWriterFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        EdiRepConfig repConfig = (EdiRepConfig) elemIOConfig.getRepConfig();
        if (repConfig.getEdiType() != EdiType.EDIFACT) {
            throw new IllegalArgumentException(Messages.getMessage("EdiSaxWriterFactory.UnsupportedEdiType",
                    repConfig.getEdiType(), elemIOConfig.getPath()));
        }
        EdifactConfiguration config = new EdifactConfiguration()
                .setSegmentTerminator(firstChar(repConfig.getSegmentDelimiter(), '\''))
                .setElementSeparator(firstChar(repConfig.getElementDelimiter(), '+'))
                .setComponentSeparator(firstChar(repConfig.getSubElementDelimiter(), ':'))
                .setRepetitionSeparator(firstChar(repConfig.getRepetitionDelimiter(), '^'))
                .setReleaseChar(firstChar(repConfig.getReleaseChar(), '?'))
                .setDecimalPoint(firstChar(repConfig.getDecimalChar(), '.'))
                .setEncoding(repConfig.getEncoding());
        config.setEmitUnaSegment(repConfig.getEdifactIncludeUna());
        return config;
    }

    /**
     * @return the first character of the value, the default when there is none
     */
    private static char firstChar(String value, char defaultChar) {
        return value == null || value.isEmpty() ? defaultChar : value.charAt(0);
    }

    @Override
    public ContentHandler getWriter(RepConfiguration config, Schema schema, Result result,
            Map<String, Object> executionProperties) {
        if (result instanceof StreamResult) {
            StreamResult streamResult = (StreamResult) result;
            if (streamResult.getOutputStream() != null) {
                return new EdiSaxWriter(schema, (EdiConfiguration) config, streamResult.getOutputStream());
            }
            if (streamResult.getWriter() != null) {
                return new EdiSaxWriter(schema, (EdiConfiguration) config, streamResult.getWriter());
            }
        }
        throw new IllegalArgumentException(Messages.getMessage("EdiSaxWriterFactory.UnsupportedResult",
                result.getClass().getSimpleName()));
    }
}
