/*
 * Writes HL7 v2 output only to a StreamResult, preferring its output stream when both it and a
 * writer are set; the configuration comes from the inherited reader factory.
 */
package org.talend.transform.io.hl7v2;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriterFactory;
import org.xml.sax.ContentHandler;

/**
 * Writes HL7 v2 messages to a stream or a writer; configured like HL7 v2 input.
 */
public class Hl7v2SaxWriterFactory extends Hl7v2SaxReaderFactory implements SaxWriterFactory {

    @Override
    public ContentHandler getWriter(RepConfiguration config, Schema schema, Result result,
            Map<String, Object> executionProperties) {
        if (result instanceof StreamResult) {
            StreamResult streamResult = (StreamResult) result;
            if (streamResult.getOutputStream() != null) {
                return new Hl7v2SaxWriter(schema, (Hl7v2RepConfiguration) config, streamResult.getOutputStream());
            }
            if (streamResult.getWriter() != null) {
                return new Hl7v2SaxWriter(schema, (Hl7v2RepConfiguration) config, streamResult.getWriter());
            }
        }
        // Any other result, or a StreamResult with neither stream nor writer (a system ID alone),
        // is rejected; a null result fails here with a NullPointerException.
        throw new IllegalArgumentException(Messages.getString("Hl7v2SaxWriterFactory.UnsupportedResult", //$NON-NLS-1$
                result.getClass().getSimpleName()));
    }
}
