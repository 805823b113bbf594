/*
 * Picks the CSV writer's target from a stream result, its byte stream if set and else its
 * character writer; any other result is rejected.
 */
package org.talend.transform.io.csv;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriterFactory;
import org.xml.sax.ContentHandler;

/**
 * Writes CSV output; configured like CSV input.
 */
public class CsvSaxWriterFactory extends CsvSaxReaderFactory implements SaxWriterFactory {

	@Override
	public ContentHandler getWriter(RepConfiguration config, Schema schema, Result result,
			Map<String, Object> executionProperties) {
		if (result instanceof StreamResult) {
			StreamResult streamResult = (StreamResult) result;
			// The byte stream wins when a StreamResult has both a stream and a writer; the
			// configuration must be a CsvConfiguration or the cast throws ClassCastException.
			if (streamResult.getOutputStream() != null) {
				return new CsvSaxWriter(schema, streamResult.getOutputStream(), (CsvConfiguration) config);
			}
			if (streamResult.getWriter() != null) {
				return new CsvSaxWriter(schema, streamResult.getWriter(), (CsvConfiguration) config);
			}
		}
		// Reached for results that are not a StreamResult and for a StreamResult that has only a
		// system id.
		throw new IllegalArgumentException(Messages.getMessage("CsvSaxWriterFactory.UnsupportedResult", result));
	}
}
