/*
 * Builds the configuration of HL7 v2 input from the schema and reads messages with it; getReader
 * casts the configuration that getConfiguration returned, and its reader passes the parse status
 * messages to the error handler once parsing is done.
 */
package org.talend.transform.io.hl7v2;

import java.io.IOException;
import java.util.Map;

import javax.xml.transform.Source;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.Hl7v2RepConfig;
import org.talend.transform.runtime.common.SeverityLevel;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads HL7 v2 messages; the warnings and errors of the reading go to the reader's error handler.
 */
public class Hl7v2SaxReaderFactory implements SaxReaderFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        // The representation config must be an HL7 v2 one for this cast; the element tree is
        // rebuilt from the schema on each call.
        return new Hl7v2RepConfiguration((Hl7v2RepConfig) elemIOConfig.getRepConfig(), Hl7v2ElemBuilder.build(schema));
    }

    @Override
    public SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties) {
        return new Hl7v2SaxReader(schema, (Hl7v2RepConfiguration) config, "HL7V2") { //$NON-NLS-1$

            @Override
            public void parse(Source input) throws IOException, SAXException {
                super.parse(input);
                ErrorHandler errorHandler = getErrorHandler();
                if (errorHandler == null) {
                    return;
                }
                for (Hl7v2StatusMsg msg : getParseStatus()) {
                    SAXParseException exception = new SAXParseException(msg._message, null);
                    // Only WARN severity becomes a warning; every other level goes to error, and a
                    // handler that throws there skips the messages after it.
                    if (msg._severity == SeverityLevel.WARN.getNumValue()) {
                        errorHandler.warning(exception);
                    } else {
                        errorHandler.error(exception);
                    }
                }
            }
        };
    }
}
