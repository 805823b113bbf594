/*
 * Builds the JSON SAX writer for a StreamResult. A writer held by the result is used as it is.
 * Otherwise the writer goes to the output stream, wrapped in an OutputStreamWriter when the
 * configuration names an encoding.
 */
package org.talend.transform.io.json.output;

import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.json.JsonConfiguration;
import org.talend.transform.io.json.input.JsonSaxReaderFactory;
import org.xml.sax.ContentHandler;

/**
 * Writes JSON output, to the stream or the writer of a {@link StreamResult}, in the configured encoding (UTF-8 if
 * there is none); configured like JSON input.
 */
public class JsonSaxWriterFactory extends JsonSaxReaderFactory implements SaxWriterFactory {

    @Override
    public ContentHandler getWriter(RepConfiguration config, Schema schema, Result result,
            Map<String, Object> executionProperties) {
        // Any other kind of Result is refused.
        if (!(result instanceof StreamResult)) {
            throw new IllegalArgumentException("JSON is written to a stream, not to " + result);
        }
        StreamResult streamResult = (StreamResult) result;
        // A writer takes precedence, and the configured encoding is then ignored.
        if (streamResult.getWriter() != null) {
            return new JsonSaxWriter(schema, streamResult.getWriter());
        }
        // config must be a JsonConfiguration, or the cast fails. An unknown encoding name makes
        // Charset.forName throw.
        String encoding = ((JsonConfiguration) config).encoding();
        return encoding == null ? new JsonSaxWriter(schema, streamResult.getOutputStream())
                : new JsonSaxWriter(schema, new OutputStreamWriter(streamResult.getOutputStream(), Charset.forName(encoding)));
    }
}
