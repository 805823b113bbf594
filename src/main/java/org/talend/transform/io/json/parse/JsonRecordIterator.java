package org.talend.transform.io.json.parse;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonLocation;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.talend.transform.io.json.Messages;
import org.talend.transform.io.json.parse.node.JsonArrayNode;
import org.talend.transform.io.json.parse.node.JsonNode;
import org.talend.transform.io.json.parse.node.JsonObjectNode;
import org.talend.transform.io.json.parse.node.JsonValueNode;

/**
 * Reads the root objects of a JSON text one after the other: <code>{...} {...}</code>. The text is
 * closed after the last one.
 * <p>
 * The methods of the iterator throw an {@link UncheckedIOException} when the text can't be read or is
 * not JSON (its cause is then a {@link JsonParseException}, which tells where).
 */
public class JsonRecordIterator implements Iterator<JsonObjectNode> {

    private static final JsonFactory JSON_FACTORY = new JsonFactory();

    private JsonParser _parser;

    private JsonObjectNode _next;

    public JsonRecordIterator() {
    }

    public void initialize(Reader reader) throws IOException {
        _parser = JSON_FACTORY.createJsonParser(reader);
        _next = null;
    }

    @Override
    public boolean hasNext() {
        if (_next == null && !_parser.isClosed()) {
            try {
                _next = readRoot();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return _next != null;
    }

    @Override
    public JsonObjectNode next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        JsonObjectNode next = _next;
        _next = null;
        return next;
    }

    private JsonObjectNode readRoot() throws IOException {
        JsonToken token = _parser.nextToken();
        if (token == null) {
            _parser.close();
            return null;
        }
        if (token != JsonToken.START_OBJECT) {
            throw new JsonParseException(Messages.getMessage("Json.Parse.RootNotObject", _parser.getText()),
                    _parser.getCurrentLocation());
        }
        return (JsonObjectNode) readValue();
    }

    /**
     * @return the value starting at the current token, read up to its last token; it is located where its first token
     *         ends, as a SAX locator tells
     */
    private JsonNode readValue() throws IOException {
        JsonLocation location = _parser.getCurrentLocation();
        int line = location.getLineNr();
        int column = location.getColumnNr();
        JsonToken token = _parser.getCurrentToken();
        switch (token) {
        case START_OBJECT:
            JsonObjectNode object = new JsonObjectNode(line, column);
            while (_parser.nextToken() == JsonToken.FIELD_NAME) {
                String name = _parser.getCurrentName();
                _parser.nextToken();
                object.put(name, readValue());
            }
            return object;
        case START_ARRAY:
            JsonArrayNode array = new JsonArrayNode(line, column);
            while (_parser.nextToken() != JsonToken.END_ARRAY) {
                array.add(readValue());
            }
            return array;
        default:
            return new JsonValueNode(token, token == JsonToken.VALUE_NULL ? null : _parser.getText(), line, column);
        }
    }
}
