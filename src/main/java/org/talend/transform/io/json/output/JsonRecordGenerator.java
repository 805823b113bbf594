/*
 * Writes Jackson JsonNode trees as a sequence of JSON roots to a stream or a writer. start must be
 * called before add and close, and it reads the pretty-print flag to choose between compact roots
 * separated by a newline and indented roots each on a new line. jsonArray and jsonObject make
 * empty nodes to fill before passing them to add.
 */
package org.talend.transform.io.json.output;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.util.DefaultPrettyPrinter;
import org.codehaus.jackson.util.MinimalPrettyPrinter;

/**
 * Writes the JSON roots one a line (UTF-8 on a stream). Closing flushes the output, it does not close it.
 */
public class JsonRecordGenerator {

    /**
     * A mapping factory gives each generator a codec, which writeTree needs in order to write
     * JsonNode trees.
     */
    private static final JsonFactory JSON_FACTORY = new MappingJsonFactory();

    private static final String ROOT_SEPARATOR = "\n";

    private final OutputStream _outputStream;

    private final Writer _writer;

    private JsonGenerator _generator;

    private boolean _prettyPrint;

    public JsonRecordGenerator(OutputStream outputStream) {
        _outputStream = outputStream;
        _writer = null;
    }

    public JsonRecordGenerator(Writer writer) {
        _outputStream = null;
        _writer = writer;
    }

    public void start() throws IOException {
        _generator = _outputStream != null ? JSON_FACTORY.createJsonGenerator(_outputStream, JsonEncoding.UTF8)
                : JSON_FACTORY.createJsonGenerator(_writer);
        // Keeps close from closing the caller's stream or writer; close still flushes.
        _generator.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
        // The minimal printer writes the newline between roots and no other whitespace.
        _generator.setPrettyPrinter(_prettyPrint ? new LinePrettyPrinter() : new MinimalPrettyPrinter(ROOT_SEPARATOR));
    }

    public void add(JsonNode root) throws IOException {
        _generator.writeTree(root);
    }

    public void close() throws IOException {
        _generator.close();
    }

    public JsonNode jsonArray() {
        return JsonNodeFactory.instance.arrayNode();
    }

    public JsonNode jsonObject() {
        return JsonNodeFactory.instance.objectNode();
    }

    /**
     * Indent the roots written after the next start.
     */
    public void prettyPrint(boolean isPrettyPrint) {
        // Only start reads this flag, so a call made after start changes nothing until the next
        // start.
        _prettyPrint = isPrettyPrint;
    }

    /** Indented roots, one after the other on their own lines */
    private static class LinePrettyPrinter extends DefaultPrettyPrinter {

        @Override
        public void writeRootValueSeparator(JsonGenerator jg) throws IOException, JsonGenerationException {
            // Replaces the default separator between roots so that each indented root begins on a
            // new line.
            jg.writeRaw(ROOT_SEPARATOR);
        }
    }
}
