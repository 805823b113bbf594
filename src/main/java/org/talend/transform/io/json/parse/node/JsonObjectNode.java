package org.talend.transform.io.json.parse.node;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object: its members in the order of the text.
 */
public class JsonObjectNode extends JsonNode {

    private final Map<String, JsonNode> _fields = new LinkedHashMap<String, JsonNode>();

    public JsonObjectNode(int lineNumber, int columnNumber) {
        super(lineNumber, columnNumber);
    }

    public void put(String name, JsonNode value) {
        _fields.put(name, value);
    }

    public Map<String, JsonNode> getFields() {
        return _fields;
    }
}
