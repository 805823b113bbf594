package org.talend.transform.io.json;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Type;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.json.parse.node.JsonArrayNode;
import org.talend.transform.io.json.parse.node.JsonNode;
import org.talend.transform.io.json.parse.node.JsonObjectNode;
import org.talend.transform.io.json.parse.node.JsonValueNode;

/**
 * Helpers between the JSON values and their Avro schemas.
 */
public class JsonTool {

    private JsonTool() {
    }

    /**
     * @return the first alternative of the union whose type can hold the JSON value (an object goes to a record or a
     *         map, an array to an array, a string, a number or a boolean to a primitive of its kind), or null if none can
     */
    public static Schema alternativeSchema(JsonNode json, Schema union) {
        for (Schema alternative : union.getTypes()) {
            if (canHold(AvroSchemaUtils.unwrapSchemaIfWrapped(alternative), json)) {
                return alternative;
            }
        }
        return null;
    }

    private static boolean canHold(Schema schema, JsonNode json) {
        Type type = schema.getType();
        if (json instanceof JsonObjectNode) {
            return type == Type.RECORD || type == Type.MAP;
        }
        if (json instanceof JsonArrayNode) {
            return type == Type.ARRAY;
        }
        switch (((JsonValueNode) json).getToken()) {
        case VALUE_STRING:
            return type == Type.STRING || type == Type.ENUM || type == Type.BYTES || type == Type.FIXED;
        case VALUE_NUMBER_INT:
            return type == Type.INT || type == Type.LONG || type == Type.FLOAT || type == Type.DOUBLE
                    || AvroSchemaUtils.isDecimal(schema);
        case VALUE_NUMBER_FLOAT:
            return type == Type.FLOAT || type == Type.DOUBLE || AvroSchemaUtils.isDecimal(schema);
        case VALUE_TRUE:
        case VALUE_FALSE:
            return type == Type.BOOLEAN;
        default:
            return type == Type.NULL;
        }
    }

    /**
     * @return the schema of one item: the schema without its type wrapper, its optional union and its array
     */
    public static Schema tightSchema(Schema schema) {
        Schema tight = AvroSchemaUtils.getMandatorySchema(schema);
        tight = AvroSchemaUtils.getMandatorySchema(AvroSchemaUtils.unwrapSchemaIfWrapped(tight));
        return AvroSchemaUtils.isArray(tight) ? AvroSchemaUtils.getMandatorySchema(tight.getElementType()) : tight;
    }

    public static boolean isPrimitiveType(Schema schema) {
        return AvroSchemaUtils.isPrimitiveType(schema);
    }
}
