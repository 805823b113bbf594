/*
 * Holds the elements of a JSON array in the order add receives them; getElements returns that list
 * itself, not a copy.
 */
package org.talend.transform.io.json.parse.node;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array.
 */
public class JsonArrayNode extends JsonNode {

    private final List<JsonNode> _elements = new ArrayList<JsonNode>();

    public JsonArrayNode(int lineNumber, int columnNumber) {
        super(lineNumber, columnNumber);
    }

    public void add(JsonNode element) {
        _elements.add(element);
    }

    public List<JsonNode> getElements() {
        return _elements;
    }
}
