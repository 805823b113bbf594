package org.talend.transform.io.json.input;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.json.JsonTool;
import org.talend.transform.io.json.Messages;
import org.talend.transform.io.json.parse.node.JsonArrayNode;
import org.talend.transform.io.json.parse.node.JsonNode;
import org.talend.transform.io.json.parse.node.JsonObjectNode;
import org.talend.transform.io.json.parse.node.JsonValueNode;

/**
 * A JSON value being read (null when the member is missing) with its Avro schema, optional union unpacked, and the
 * names of its element: internal (the original name, the element's) and external (the JSON member's, if it differs).
 */
public class JsonRecord {

    private String interName;

    private String exterName;

    private JsonNode jsonNode;

    private Schema avroSchema;

    public static final JsonRecord instance() {
        return new JsonRecord();
    }

    public JsonNode json() {
        return jsonNode;
    }

    public JsonRecord json(JsonNode node) {
        this.jsonNode = node;
        return this;
    }

    // use the given names
    public JsonRecord name(String interName, String exterName) {
        this.interName = interName;
        this.exterName = exterName;
        return this;
    }

    /**
     * @param useAvroNames true to take the names from the field, false to keep the given ones
     */
    public JsonRecord avro(Schema.Field fieldInParentRecord, boolean useAvroNames) {
        this.avroSchema = AvroSchemaUtils.unpackNullableUnion(fieldInParentRecord.schema());
        if (useAvroNames) {
            this.interName = AvroSchemaUtils.getOriginalName(fieldInParentRecord);
            this.exterName = AvroSchemaUtils.getExternalName(fieldInParentRecord);
        }
        return this;
    }

    /**
     * @param useAvroNames true to take the names from the schema (an array from its items, unless it has an original
     *            name), false to keep the given ones
     */
    public JsonRecord avro(Schema schema, boolean useAvroNames) {
        this.avroSchema = AvroSchemaUtils.unpackNullableUnion(schema);
        if (useAvroNames) {
            String originalName = avroSchema.getProp("talend.original.name");
            this.interName = (isArray() && originalName == null)
                    ? AvroSchemaUtils.getOriginalName(avroSchema.getElementType())
                    : AvroSchemaUtils.getOriginalName(avroSchema);
            this.exterName = AvroSchemaUtils.getExternalName(avroSchema);
        }
        return this;
    }

    /**
     * @throws IllegalStateException when the JSON value is an object or an array that the schema can't hold
     */
    public JsonRecord validate() {
        if (isJsonMissing() || isJsonNull() || isPrimitive()) {
            return this;
        }
        Type type = avroSchema.getType();
        if (jsonNode instanceof JsonObjectNode && type != Type.RECORD && type != Type.MAP && type != Type.UNION) {
            throw new IllegalStateException(Messages.getMessage("Json.Inconsistent.Record", this));
        }
        if (jsonNode instanceof JsonArrayNode && type != Type.ARRAY && !isChoice()) {
            throw new IllegalStateException(Messages.getMessage("Json.Inconsistent.Array", this));
        }
        return this;
    }

    public String internalName() {
        return interName;
    }

    public String externalName() {
        return exterName;
    }

    public Schema getAvroSchema() {
        return avroSchema;
    }

    public List<Field> avroFields() {
        return avroSchema.getFields();
    }

    /**
     * @return the name of the field's member: its external name, else its original name
     */
    public static String toJsonName(Schema.Field field) {
        String externalName = AvroSchemaUtils.getExternalName(field);
        return externalName != null ? externalName : AvroSchemaUtils.getOriginalName(field);
    }

    /**
     * @return the members of the JSON object, none if the value is not an object
     */
    public Map<String, JsonNode> jsonFields() {
        return jsonNode instanceof JsonObjectNode ? ((JsonObjectNode) jsonNode).getFields()
                : Collections.<String, JsonNode> emptyMap();
    }

    /**
     * @return the elements of the JSON array, none if the value is not an array
     */
    public List<JsonNode> jsonElements() {
        return jsonNode instanceof JsonArrayNode ? ((JsonArrayNode) jsonNode).getElements()
                : Collections.<JsonNode> emptyList();
    }

    /**
     * @return the text of a string, number or boolean, empty for an object or an array
     */
    public String jsonText() {
        return jsonNode instanceof JsonValueNode ? ((JsonValueNode) jsonNode).getText() : "";
    }

    /**
     * @return the member of the field, null if it is missing
     */
    public JsonNode getJsonRegularChild(Field fieldInRecord) {
        return jsonFields().get(toJsonName(fieldInRecord));
    }

    /**
     * @return the member of a field of an alternative; the alternative's members may be wrapped in a member named after
     *         it: <code>{"Person": {"name": "a"}}</code>
     */
    public JsonNode getJsonAlternativeChild(Field fieldInRecord) {
        JsonNode child = getJsonRegularChild(fieldInRecord);
        if (child == null) {
            JsonNode wrapped = jsonFields().get(exterName != null ? exterName : interName);
            if (wrapped instanceof JsonObjectNode) {
                child = ((JsonObjectNode) wrapped).getFields().get(toJsonName(fieldInRecord));
            }
        }
        return child;
    }

    public Schema avroSchemaOfArrayElement() {
        return avroSchema.getElementType();
    }

    public Schema avroSchemaOfMapValue() {
        return AvroSchemaUtils.unpackNullableUnion(avroSchema.getValueType());
    }

    /**
     * @return the alternative of the choice with this name, null if none has it
     */
    public Schema alternativeSchema(String alternativeName) {
        return AvroSchemaUtils.getAlternativeByName(avroSchema, alternativeName);
    }

    public boolean hasJson() {
        return jsonNode != null;
    }

    public boolean isJsonMissing() {
        return jsonNode == null;
    }

    public boolean isJsonNull() {
        return jsonNode != null && jsonNode.isNull();
    }

    public boolean isPrimitive() {
        return JsonTool.isPrimitiveType(avroSchema);
    }

    public boolean isRecord() {
        return avroSchema.getType() == Type.RECORD;
    }

    public boolean isArray() {
        return avroSchema.getType() == Type.ARRAY;
    }

    public boolean isMap() {
        return avroSchema.getType() == Type.MAP;
    }

    public boolean isChoice() {
        return AvroSchemaUtils.isChoice(avroSchema);
    }

    public boolean hasAlternativePrimitive() {
        return jsonNode instanceof JsonValueNode && !jsonNode.isNull();
    }

    public boolean hasAlternativeArray() {
        return jsonNode instanceof JsonArrayNode;
    }

    public boolean hasAlternativeObject() {
        return jsonNode instanceof JsonObjectNode;
    }

    public boolean isArrayOfChoice() {
        return isArray() && AvroSchemaUtils.isChoice(avroSchema.getElementType());
    }

    /**
     * @return true for an array of arrays
     */
    public boolean isDimension() {
        return isArray() && AvroSchemaUtils.getMandatorySchema(avroSchema.getElementType()).getType() == Type.ARRAY;
    }

    @Override
    public String toString() {
        return this.interName;
    }
}
