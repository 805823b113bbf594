package org.talend.transform.io.json.parse.node;

import org.codehaus.jackson.JsonToken;

/**
 * A JSON string, number, boolean or null, with its text as written.
 */
public class JsonValueNode extends JsonNode {

    private final JsonToken _token;

    private final String _text;

    /**
     * @param token the kind of value: one of the VALUE_ tokens
     * @param text the text of the value (a string without its quotes)
     */
    public JsonValueNode(JsonToken token, String text, int lineNumber, int columnNumber) {
        super(lineNumber, columnNumber);
        _token = token;
        _text = text;
    }

    @Override
    public boolean isNull() {
        return _token == JsonToken.VALUE_NULL;
    }

    public JsonToken getToken() {
        return _token;
    }

    public String getText() {
        return _text;
    }
}
