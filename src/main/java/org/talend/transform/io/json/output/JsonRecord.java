/*
 * JsonRecord is one node in a tree of JSON output being built against an Avro schema. Each record
 * holds a Jackson node, the schema it must match (with nullable unions unpacked), an internal and
 * an external name, and a link to its parent. A record is created, given its node with json(),
 * then its schema and names with avro() or name(). It is attached with addToParent(), which writes
 * its node into the parent's object under the external name (or the internal one) or appends it to
 * the parent's array. Static helpers work out names and schemas of elements relative to a
 * SaxWriterEventInfo.ParentInfo, including alternatives of choice fields, and toJsonNode turns
 * text values into typed JSON nodes.
 */
package org.talend.transform.io.json.output;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.BooleanNode;
import org.codehaus.jackson.node.DecimalNode;
import org.codehaus.jackson.node.DoubleNode;
import org.codehaus.jackson.node.IntNode;
import org.codehaus.jackson.node.LongNode;
import org.codehaus.jackson.node.NullNode;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.node.TextNode;
import org.codehaus.jackson.node.ValueNode;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.MiscUtils;
import org.talend.transform.io.SaxWriterEventInfo;
import org.talend.transform.io.json.JsonTool;
import org.talend.transform.io.json.Messages;

public class JsonRecord {

    /**
     * Original name; used by toString, every match and isArrayOf check, and as the JSON key when
     * exterName is null.
     */
    private String interName;

    /**
     * JSON key under which this record is written into an object parent; preferred over interName
     * whenever it is non-null.
     */
    private String exterName;

    /**
     * Node this record writes into; children are added to it by add and addJsonChild, and
     * nilInParent replaces it with JSON null.
     */
    private JsonNode jsonNode;

    /**
     * When set through avro(...) the nullable union is already unpacked, so type checks see the
     * inner type; setAvroSchema stores the schema exactly as given.
     */
    private Schema avroSchema;

    /**
     * Null for the root; then addToParent does nothing and nilInParent returns null.
     */
    private JsonRecord parent;

    /**
     * Set by jsonNullableArray and read only by jsonArrayToNull.
     */
    private boolean isNillableJsonArray;

    /**
     * Flag that is only stored and read back through its two accessors.
     */
    private boolean hasOpenSubDimension;

    /**
     * parent may be null, which marks this record as the root of the tree.
     */
    public JsonRecord(JsonRecord parent) {
        super();
        this.parent = parent;
    }

    public static final JsonRecord instance(JsonRecord parent) {
        return new JsonRecord(parent);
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
        // Names set here win over names from the schema, because avro(...) only fills names that
        // are still null; so call this before avro(...).
        this.interName = interName;
        this.exterName = exterName;
        return this;
    }

    // use parent record field to get names
    public JsonRecord avro(Schema.Field fieldInParentRecord) {
        // Unpacks a nullable union, so a union of null and a record is kept as the record itself.
        this.avroSchema = AvroSchemaUtils.unpackNullableUnion(fieldInParentRecord.schema());
        setNames(fieldInParentRecord);
        return this;
    }

    private void setNames(Field fieldInParentRecord) {
        // Only null names are filled, so names given earlier through name() are kept.
        if (this.exterName == null)
            this.exterName = AvroSchemaUtils.getExternalName(fieldInParentRecord);
        if (this.interName == null)
            this.interName = AvroSchemaUtils.getOriginalName(fieldInParentRecord);
    }

    // use schema name to get names
    public JsonRecord avro(Schema schema) {
        this.avroSchema = AvroSchemaUtils.unpackNullableUnion(schema);
        // isArray also requires jsonNode to be an ArrayNode, so json() must be called first; if it
        // is not, an array schema falls through to setNames and takes the array schema's own
        // names.
        if (isArray())
            setNamesofArray();
        else
            setNames();
        return this;
    }

    private void setNames() {
        if (this.exterName == null)
            this.exterName = AvroSchemaUtils.getExternalName(avroSchema);
        if (this.interName == null)
            this.interName = AvroSchemaUtils.getOriginalName(avroSchema);
    }

    /**
     * The internal name comes from the array schema's "talend.original.name" property, or else
     * from the element type's original name; the external name always comes from the array schema
     * itself.
     */
    private void setNamesofArray() {
        if (this.interName == null) {
            interName = (this.avroSchema.getProp("talend.original.name") != null) ? this.avroSchema
                    .getProp("talend.original.name") : AvroSchemaUtils.getOriginalName(avroSchema.getElementType());
        }
        if (this.exterName == null)
            this.exterName = AvroSchemaUtils.getExternalName(avroSchema);

    }

    protected Schema getAvroSchema() {
        return avroSchema;
    }

    protected void setAvroSchema(Schema avroSchema) {
        this.avroSchema = avroSchema;
    }

    /**
     * When elementSchema is an alternative of the parent's choice field, the name comes from the
     * element schema alone, because parentInfo is dropped; the choice, dimension and plain cases
     * all resolve the name with the parent's field and key.
     */
    public static String effectiveLabel(Schema elementSchema, SaxWriterEventInfo.ParentInfo parentInfo) {
        boolean isChoice = isChoice(elementSchema, parentInfo);
        boolean isAlternative = isAlternativeSchemaOfChoice(elementSchema, parentInfo);
        boolean isDimension = parentInfo instanceof SaxWriterEventInfo.ParentDimensionInfo;
        String elementName = null;
        if (isChoice)
            elementName = originalName(elementSchema, parentInfo);
        else if (isAlternative)
            elementName = originalName(elementSchema, null);
        else if (isDimension)
            elementName = originalName(elementSchema, parentInfo);
        else
            elementName = originalName(elementSchema, parentInfo);

        return elementName;
    }

    public static String originalName(Schema elementSchema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // With no parent the schema's own original name is used; a non-primitive alternative of a
        // choice also keeps its own name, and anything else is resolved from the parent field and
        // key.
        if (parentInfo == null)
            return AvroSchemaUtils.getOriginalName(elementSchema);
        if (isAlternativeSchemaOfChoice(elementSchema, parentInfo) && !JsonTool.isPrimitiveType(elementSchema))
            return AvroSchemaUtils.getOriginalName(elementSchema);
        else
            return AvroSchemaUtils.resolveElementOriginalName(elementSchema, parentInfo._field, parentInfo._key);
    }

    public static String externalName(Schema elementSchema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // The external name is chosen in this order: the element schema's own name for a
        // non-primitive choice alternative, then the parent key (set, for example, for a map
        // entry), then the name of a visible parent field, and last the element schema's name.
        if (parentInfo == null)
            return AvroSchemaUtils.getExternalName(elementSchema);
        if (isAlternativeSchemaOfChoice(elementSchema, parentInfo) && !JsonTool.isPrimitiveType(elementSchema))
            return AvroSchemaUtils.getExternalName(elementSchema);
        else if (parentInfo._key != null)
            return parentInfo._key;
        else if (parentInfo._field != null && !AvroSchemaUtils.isInvisible(parentInfo._field))
            return AvroSchemaUtils.getExternalName(parentInfo._field);
        else
            return AvroSchemaUtils.getExternalName(elementSchema);
    }

    private static boolean isAlternative(Schema alternativeSchema, Field choiceField) {
        // True only when the field's schema is a choice and that choice has the given schema among
        // its alternatives; a null field gives false.
        boolean isChoiceField = choiceField != null && AvroSchemaUtils.isChoice(choiceField.schema());
        if (!isChoiceField)
            return false;
        if (AvroSchemaUtils.getAlternativeBySchema(choiceField.schema(), alternativeSchema) != null)
            return true;
        else
            return false;
    }

    public static boolean isElementOfArrayAlternative(Schema elementSchema, SaxWriterEventInfo.ParentInfo choiceParentInfo) {
        // Requires the parent field to be an array whose element type is a choice; the element
        // schema must then be the element type, compared by identity, of one of the choice's array
        // alternatives.
        if (choiceParentInfo == null || choiceParentInfo._field == null || !AvroSchemaUtils.isArray(choiceParentInfo._field))
            return false;
        Schema choiceSchema = AvroSchemaUtils.unpackNullableUnion(choiceParentInfo._field.schema()).getElementType();
        if (!AvroSchemaUtils.isChoice(choiceSchema))
            return false;
        for (Schema altSchema : choiceSchema.getTypes()) {
            // Each alternative is first made mandatory and unwrapped if it is a type wrapper, then
            // made mandatory again, so wrapped and nullable array alternatives are both found.
            if (AvroSchemaUtils.isTypeWrapper(AvroSchemaUtils.getMandatorySchema(altSchema)))
                altSchema = AvroSchemaUtils.unwrapSchema(AvroSchemaUtils.getMandatorySchema(altSchema));
            altSchema = AvroSchemaUtils.getMandatorySchema(altSchema);
            if (!AvroSchemaUtils.isArray(altSchema))
                continue;
            if (altSchema.getElementType() == elementSchema) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAlternativeSchemaOfArrayChoice(Schema alternativeSchema, SaxWriterEventInfo.ParentInfo choiceParentInfo) {
        // Looks only at the parent field, not at alternativeSchema, and reads
        // choiceParentInfo._field without a null check, so callers must pass a parent that has a
        // field.
        if (AvroSchemaUtils.isArray(choiceParentInfo._field.schema())
                && AvroSchemaUtils.isChoice(choiceParentInfo._field.schema().getElementType()))
            return true;
        return false;
    }

    public static boolean isAlternativeSchemaOfChoice(Schema alternativeSchema, SaxWriterEventInfo.ParentInfo choiceParentInfo) {
        return isAlternative(alternativeSchema, choiceParentInfo == null ? null : choiceParentInfo._field);
    }

    private static Schema alternativeSchema(Schema choiceSchema, String alternativeName) {
        // Looks the name up among the choice's alternatives first; only if that fails does it scan
        // them, so alternativeName must not be null for the scan.
        Schema alternativeSchema = AvroSchemaUtils.getAlternativeByName(choiceSchema, alternativeName);
        if (alternativeSchema != null)
            return (Schema) alternativeSchema;
        for (Schema altSchema : choiceSchema.getTypes()) {
            // An array alternative of non-primitive elements is matched by its element type's
            // original name, any other alternative by its own original name; null is returned when
            // nothing matches.
            String altName = (Type.ARRAY == altSchema.getType() && !JsonTool.isPrimitiveType(altSchema.getElementType())) ? AvroSchemaUtils
                    .getOriginalName(altSchema.getElementType()) : AvroSchemaUtils.getOriginalName(altSchema);

            if (alternativeName.equals(altName))
                return altSchema;
        }
        return null;
    }

    private static boolean isChoice(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        boolean isChoiceField = parentInfo != null && parentInfo._field != null
                && AvroSchemaUtils.isChoice(parentInfo._field.schema());
        if (!isChoiceField)
            return false;
        // Identity check: the element schema must be the very choice schema of the parent field.
        if (parentInfo._field.schema() == schema)
            return true;
        else
            return false;
    }

    public static final boolean isPrimitiveChoice(Field choiceField) {

        // choiceField's schema must be a union, since Avro's getTypes rejects other schemas; a
        // union with no types counts as primitive.
        for (Schema altSchema : choiceField.schema().getTypes()) {
            if (!AvroSchemaUtils.isPrimitiveType(altSchema, true))
                return false;
        }
        return true;
    }

    public static Schema resolveSchema(Schema elementSchema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // Alternatives are returned as they are, without unpacking.
        if (isAlternativeSchemaOfChoice(elementSchema, parentInfo))
            return elementSchema;
        // Later checks override earlier ones, so the order of precedence is field schema, then
        // array schema, then value schema, then the element schema; for example a parent with both
        // _valueSchema and _field set yields the field's schema.
        Schema schema = elementSchema;
        if (parentInfo != null && parentInfo._valueSchema != null)
            schema = parentInfo._valueSchema;
        if (parentInfo != null && parentInfo._arraySchema != null)
            schema = parentInfo._arraySchema;
        if (parentInfo != null && parentInfo._field != null && parentInfo._field.schema() != null)
            schema = parentInfo._field.schema();
        return AvroSchemaUtils.unpackNullableUnion(schema);
    }

    public static Schema riseArrayAlternativeSchemaOfArrayChoice(Schema elementSchema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // After the array-alternative check passes, each alternative of the parent array's element
        // choice is tried, and the first one matchSchema accepts is returned.
        if (!isElementOfArrayAlternative(elementSchema, parentInfo))
            return null;
        Schema choiceSchema = AvroSchemaUtils.unpackNullableUnion(parentInfo._field.schema()).getElementType();
        for (Schema altSchema : choiceSchema.getTypes()) {
            Schema alternativeSchema = AvroSchemaUtils.matchSchema(elementSchema, altSchema);
            if (alternativeSchema != null)
                return alternativeSchema;
        }
        return null;
    }

    public static Schema riseArrayAlternativeSchemaOfChoice(Schema elementSchema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // Finds the alternative with the element schema's name in the parent's choice field and
        // returns it only when it is an array.
        if (!isAlternativeSchemaOfChoice(elementSchema, parentInfo))
            return null;
        Schema alternativeSchema = AvroSchemaUtils.getAlternativeByName(parentInfo._field.schema(), elementSchema.getName());
        if (AvroSchemaUtils.isArray(alternativeSchema))
            return alternativeSchema;
        return null;
    }

    public List<Field> avroFields() {
        // The schema must be a record; Avro's getFields rejects other types.
        return this.avroSchema.getFields();
    }

    public JsonRecord validate() {
        // Primitive schemas are not checked; jsonNode must already be set for the checks that
        // follow.
        boolean isPrimitive = JsonTool.isPrimitiveType(avroSchema);
        if (isPrimitive)
            return this;

        // An object node is accepted only for record, map or union schemas, and an array node only
        // for array or choice schemas; value nodes such as JSON null pass unchecked.
        if (jsonNode.isObject() && avroSchema.getType() != Type.RECORD && avroSchema.getType() != Type.MAP
                && avroSchema.getType() != Type.UNION)
            throw new IllegalStateException(Messages.getMessage("Json.Inconsistent.Record", this));
        if (jsonNode.isArray() && (avroSchema.getType() != Type.ARRAY && !AvroSchemaUtils.isChoice(avroSchema)))
            throw new IllegalStateException(Messages.getMessage("Json.Inconsistent.Array", this));
        return this;
    }

    @Override
    public String toString() {
        // Returns interName; the validate error messages take the record through this.
        return this.interName;
    }

    public String info() {

        // Debug line built from the first three letters of the type name, such as "REC", or "CHO"
        // for a choice.
        return (AvroSchemaUtils.isChoice(avroSchema) ? "CHO" : avroSchema.getType().name().substring(0, 3)) + " :: " + interName
                + "\t>> " + jsonNode;
    }

    public boolean hasJsonChild(String fieldName) {
        // Only object nodes can have named children; arrays and value nodes always give false.
        if (jsonNode instanceof ObjectNode && ((ObjectNode) jsonNode).get(fieldName) != null)
            return true;

        return false;
    }

    public Iterator<Map.Entry<String, JsonNode>> jsonFields() {
        Iterator<Map.Entry<String, JsonNode>> fields = jsonNode.getFields();
        return fields;
    }

    public JsonNode getJsonArrayChild(String childName) {
        JsonNode child = null;

        // For an array the first element is returned whatever childName is, or null when the array
        // is empty.
        if (jsonNode.isArray()) {
            ArrayNode arrayNode = (ArrayNode) jsonNode;
            child = arrayNode.size() > 0 ? arrayNode.get(0) : null;
        } else if (jsonNode.isObject()) {
            ObjectNode objectNode = (ObjectNode) jsonNode;
            // path returns a MissingNode rather than null for an absent key, and it is mapped to
            // null below; an explicit JSON null child comes back as a NullNode, not as null.
            child = objectNode.path(childName);
        }
        return (child == null || child.isMissingNode()) ? null : child;
    }

    public boolean hasOpenSubDimension() {
        return hasOpenSubDimension;
    }

    public void hasOpenSubDimension(boolean hasOpenSubDimension) {
        this.hasOpenSubDimension = hasOpenSubDimension;
    }

    private boolean match(Schema schemaA, Schema schemaB) {
        // Schemas are compared by identity after unpacking nullable unions; two nulls match, one
        // null never matches.
        if (schemaA == null && schemaB == null)
            return true;
        if (schemaA != null && schemaB != null)
            if (AvroSchemaUtils.unpackNullableUnion(schemaA) == AvroSchemaUtils.unpackNullableUnion(schemaB))
                return true;
            else
                return false;

        return false;
    }

    public boolean matchArray(Schema schema) {
        if (avroSchema.getType() != Type.ARRAY)
            return false;
        // Accepts either the array schema itself or its element schema, which is compared by
        // identity without unpacking.
        if (match(avroSchema, schema) || avroSchema.getElementType() == schema)
            return true;
        return false;
    }

    public boolean match(Field fieldInParentRecord) {
        // Compares with the field's Avro name; isArrayFromField uses the original name instead.
        return match(fieldInParentRecord.name(), fieldInParentRecord.schema());
    }

    public boolean match(String name, Schema schema) {
        // interName must be non-null here, as equals is called on it.
        if (this.interName.equals(name) && match(avroSchema, schema))
            return true;

        return false;
    }

    public boolean match(Schema schema) {
        return match(avroSchema, schema);
    }

    public Schema avroSchemaOfArrayElement() {
        // The element type is returned as is; unlike avroSchemaOfMapValue, nullable unions are not
        // unpacked.
        return avroSchema.getElementType();
    }

    public Schema avroSchemaOfMapValue() {
        return AvroSchemaUtils.unpackNullableUnion(avroSchema.getValueType());
    }

    public Schema guessAlternative(JsonNode jsonNode) {
        // avroSchema must be a union; the first alternative fitting the node's kind wins: JSON
        // null to NULL, array to ARRAY, object to RECORD or MAP. Other value nodes never match, so
        // they get null.
        for (Schema altSchema : avroSchema.getTypes()) {
            boolean isAlaternativeMatched;
            Type altAvroType = AvroSchemaUtils.unpackNullableUnion(altSchema).getType();
            isAlaternativeMatched = (jsonNode instanceof NullNode && altAvroType == Type.NULL)
                    || (jsonNode instanceof ArrayNode && altAvroType == Type.ARRAY)
                    || (jsonNode instanceof ObjectNode && (altAvroType == Type.RECORD || altAvroType == Type.MAP));

            if (!isAlaternativeMatched)
                continue;
            return altSchema;
        }
        return null;
    }

    protected Schema getAlternativeSchemaForJsonNull(Schema unionSchema) {
        // Returns the first NULL branch of the union, or null when there is none.
        for (Schema altSchema : unionSchema.getTypes()) {
            if (altSchema.getType() != Type.NULL)
                continue;
            return altSchema;
        }
        return null;
    }

    protected Schema getAlternativeSchemaForJsonArray(JsonNode jsonArray, Schema unionSchema) {
        // Returns the first ARRAY branch of the union; branches are not unpacked before their type
        // is checked.
        for (Schema altSchema : unionSchema.getTypes()) {
            if (altSchema.getType() != Type.ARRAY)
                continue;
            return altSchema;
        }
        return null;
    }

    public Schema alternativeSchema(String alternativeName) {
        return alternativeSchema(avroSchema, alternativeName);
    }

    public void addToParent() {
        // Each call adds the node again, so an array parent would get a second copy if this is
        // called twice.
        if (this.parent != null)
            this.parent.add(this);
    }

    public JsonRecord nilInParent() {
        // The local node becomes JSON null even when there is no parent.
        this.jsonNode = NullNode.instance;
        if (this.parent == null)
            return null;

        if (this.parent.jsonNode instanceof ArrayNode) {
            ArrayNode arrayNode = (ArrayNode) this.parent.jsonNode;

            // Assumes this record's node is the last one appended to the parent array: for example
            // [1, {"a":2}] becomes [1, null].
            arrayNode.remove(arrayNode.size() - 1);
            arrayNode.addNull();

        } else if (this.parent.jsonNode instanceof ObjectNode)
            ((ObjectNode) (this.parent.jsonNode)).put(exterName != null ? this.exterName : this.interName, NullNode.instance);

        // Returns the parent so callers can carry on from the next level up.
        return this.parent;
    }

    public JsonRecord add(JsonRecord child) {
        // The key is the child's exterName, or its interName when that is null; an array parent
        // ignores the key.
        JsonRecord.addJsonChild(this.jsonNode, child.exterName != null ? child.exterName : child.interName, child.jsonNode);
        return this;
    }

    public static void addJsonChild(JsonNode jsonNode, String childName, JsonNode childJson) {
        // Adding to a value node or to null does nothing.
        if (jsonNode instanceof ArrayNode)
            ((ArrayNode) jsonNode).add(childJson);
        else if (jsonNode instanceof ObjectNode)
            ((ObjectNode) jsonNode).put(childName, childJson);
    }

    public JsonRecord addInChildArray(String childName, JsonNode childJson) {
        // Casts the named child to ArrayNode, so a non-array child throws ClassCastException; an
        // absent child gives null and the add does nothing.
        ArrayNode arrayNode = (ArrayNode) this.jsonNode.get(childName);
        JsonRecord.addJsonChild(arrayNode, childName, childJson);
        return this;
    }

    public JsonRecord addJsonChild(String childName, JsonNode childJson) {
        JsonRecord.addJsonChild(this.jsonNode, childName, childJson);
        return this;
    }

    public static JsonNode toJsonNode(Schema schema, String pimitiveValue) {
        // The text node is the result for every type not handled below, such as strings and enums.
        JsonNode node = new TextNode(pimitiveValue);
        schema = AvroSchemaUtils.unpackNullableUnion(schema);
        // Decimals are checked before logical types, so a decimal always becomes a DecimalNode and
        // never stays text.
        if (AvroSchemaUtils.isDecimal(schema))
            return toDecimalNode(pimitiveValue);
        String logicalType = AvroSchemaUtils.resolveLogicalType(schema);
        Type avroType = schema.getType();

        // values with a logical type stay text
        if (logicalType == null) {
            // Blank text becomes "0", so an empty INT value gives IntNode 0; text that does not
            // parse, such as "4x", throws NumberFormatException.
            pimitiveValue = (MiscUtils.isBlank(pimitiveValue)) ? "0" : pimitiveValue;
            switch (avroType) {
            case INT:
                return new IntNode(Integer.valueOf(pimitiveValue));
            case LONG:
                return new LongNode(Long.valueOf(pimitiveValue));
            // FLOAT values are stored in a DoubleNode, so "1.5" becomes a double 1.5.
            case FLOAT:
                return new DoubleNode(Double.valueOf(pimitiveValue));
            case DOUBLE:
                return new DoubleNode(Double.valueOf(pimitiveValue));
            // BYTES values are parsed as a decimal int, so "7" becomes IntNode 7.
            case BYTES:
                return new IntNode(Integer.valueOf(pimitiveValue));
            case BOOLEAN: {
                pimitiveValue = (MiscUtils.isBlank(pimitiveValue)) ? "false" : pimitiveValue;
                // Boolean.valueOf is true only for "true" in any case, so "0", "yes" or blank text
                // all give false.
                return BooleanNode.valueOf(Boolean.valueOf(pimitiveValue));
            }
            default:
                break;
            }
        }
        return node;
    }

    private static DecimalNode toDecimalNode(String pimitiveValue) {
        // Null or empty gives zero, while whitespace-only text makes the BigDecimal constructor
        // throw NumberFormatException.
        BigDecimal dec = (pimitiveValue == null || pimitiveValue.isEmpty()) ? BigDecimal.ZERO : new BigDecimal(pimitiveValue);
        return DecimalNode.valueOf(dec);
    }

    public boolean isArray() {
        // Both the schema and the node must be arrays, so an array record whose node was set to
        // JSON null is no longer an array.
        if (this.avroSchema.getType() == Type.ARRAY && this.jsonNode instanceof ArrayNode)
            return true;
        return false;
    }

    public boolean isArrayOfChoice() {
        // True only for an array whose element type is a choice.
        if (!isArray())
            return false;
        if (AvroSchemaUtils.isChoice(avroSchema.getElementType()))
            return true;
        else
            return false;
    }

    public boolean isArrayOfMap() {
        if (!isArray())
            return false;
        if (avroSchema.getElementType().getType() == Schema.Type.MAP)
            return true;
        else
            return false;
    }

    public boolean isArrayOfMap(String arrayName, Schema mapSchema) {
        // Needs the given internal name and the map schema as the element type, compared by
        // identity.
        if (this.interName.equals(arrayName) && isArrayOfMap() && avroSchema.getElementType() == mapSchema)
            return true;
        return false;
    }

    public boolean isArrayOfElement(String arrayName, Schema elementSchema) {
        // Needs the given internal name and the element schema, compared by identity, with no
        // unpacking.
        if (this.interName.equals(arrayName) && isArray() && avroSchema.getElementType() == elementSchema)
            return true;
        return false;
    }

    public boolean isArrayOfMapWithValue(Schema valueSchema) {
        // The map's value type is compared by identity without unpacking, unlike isMapWithValue.
        if (!isArrayOfMap())
            return false;
        if (avroSchema.getElementType().getValueType() == valueSchema)
            return true;
        else
            return false;
    }

    public boolean isMapWithValue(Schema valueSchema) {
        // Uses match, so both value schemas are unpacked before the identity check.
        if (avroSchema.getType() != Type.MAP)
            return false;
        if (match(avroSchema.getValueType(), valueSchema))
            return true;
        else
            return false;
    }

    public boolean isArrayOfNonPrimitive() {
        // Same conditions as isArray, plus elements that are not primitive.
        if (this.avroSchema.getType() != Schema.Type.ARRAY
                || !(this.jsonNode instanceof ArrayNode))
            return false;
        if (!JsonTool.isPrimitiveType(avroSchema.getElementType()))
            return true;
        else
            return false;
    }

    public boolean isChoiceOfComplex() {
        // NullNode is a ValueNode, so a choice holding JSON null counts as primitive and not as
        // complex.
        if (!AvroSchemaUtils.isChoice(this.avroSchema) || this.jsonNode instanceof ValueNode)
            return false;
        return true;
    }

    public boolean isChoiceOfObject() {
        if (!AvroSchemaUtils.isChoice(this.avroSchema) || !(this.jsonNode instanceof ObjectNode))
            return false;
        return true;
    }

    public boolean isChoiceOfArray() {
        if (!AvroSchemaUtils.isChoice(this.avroSchema) || !(this.jsonNode instanceof ArrayNode))
            return false;
        return true;
    }

    public boolean isChoiceOfPrimitive() {
        if (!AvroSchemaUtils.isChoice(this.avroSchema) || !(this.jsonNode instanceof ValueNode))
            return false;
        return true;
    }

    public boolean isChoiceElementInArray() {
        // The parent must satisfy isArray, so both its schema and its node must be arrays.
        if (!AvroSchemaUtils.isChoice(this.avroSchema) || this.parent == null || !this.parent.isArray())
            return false;
        return true;
    }

    public boolean isChoiceValueInMap() {
        // Decided only by the parent being a map whose value type is a choice; this record's own
        // schema is not checked.
        if (this.parent == null || !this.parent.isMapOfChoice())
            return false;
        return true;
    }

    public boolean isMap() {
        if (this.avroSchema.getType() != Schema.Type.MAP)
            return false;
        return true;
    }

    public boolean isJsonPrimitive() {
        return this.jsonNode instanceof ValueNode;
    }

    public boolean isMapOfArray() {
        // The map's value type is unpacked from a nullable union before it is tested.
        if (this.avroSchema.getType() != Type.MAP || !AvroSchemaUtils.isArray(AvroSchemaUtils.unpackNullableUnion(this.avroSchema
                .getValueType())))
            return false;
        return true;
    }

    public boolean isMapOfArrayOfPrimitive() {
        if (this.avroSchema.getType() != Type.MAP
                || !AvroSchemaUtils.isArrayOfPrimitiveType(AvroSchemaUtils.unpackNullableUnion(this.avroSchema.getValueType())))
            return false;
        return true;
    }

    public boolean isMapOfChoice() {
        if (this.avroSchema.getType() != Type.MAP
                || !AvroSchemaUtils.isChoice(AvroSchemaUtils.unpackNullableUnion(this.avroSchema.getValueType())))
            return false;
        return true;
    }

    public boolean isMapOfPrimitive() {
        // Unlike the other map checks, the value type is tested without unpacking.
        if (this.avroSchema.getType() != Type.MAP || !JsonTool.isPrimitiveType(this.avroSchema.getValueType()))
            return false;
        return true;
    }

    public boolean isMapOfRecord() {
        if (this.avroSchema.getType() != Type.MAP
                || AvroSchemaUtils.unpackNullableUnion(this.avroSchema.getValueType()).getType() != Type.RECORD)
            return false;
        return true;
    }

    public boolean isParentRecord(Field curField) {
        if (this.avroSchema.getType() != Schema.Type.RECORD)
            return false;
        // True only when the record's own field of that name is the same Field object.
        if (this.avroSchema.getField(curField.name()) == curField)
            return true;
        else
            return false;
    }

    public boolean isArrayFromField(Field fieldInParent) {
        if (!isArray())
            return false;

        // Matches the field's original name with interName, and its schema after unpacking.
        if (this.match(AvroSchemaUtils.getOriginalName(fieldInParent), fieldInParent.schema()))
            return true;

        return false;
    }

    public boolean isParentArrayDimension(Schema curSchema) {
        if (!isArray())
            return false;
        // The element schema and curSchema are compared by identity after unpacking.
        if (this.match(avroSchema.getElementType(), curSchema))
            return true;

        return false;
    }

    public boolean isParentMap(Field curFieldInParent) {
        if (avroSchema.getType() != Schema.Type.MAP)
            return false;
        Schema valueSchema = avroSchema.getValueType();
        // Only record values, or arrays of records, can own the field; it must be the same Field
        // object, and the value type is not unpacked.
        if (valueSchema.getType() == Schema.Type.RECORD) {
            if (curFieldInParent == valueSchema.getField(curFieldInParent.name()))
                return true;
            else
                return false;
        }
        if (valueSchema.getType() == Schema.Type.ARRAY && valueSchema.getElementType().getType() == Schema.Type.RECORD) {
            if (curFieldInParent == valueSchema.getElementType().getField(curFieldInParent.name()))
                return true;
            else
                return false;
        }
        return false;
    }

    public boolean isArrayOfRecordWithField(Field childField) {
        if (!this.isArray())
            return false;
        // The array's element must be a record that holds this very Field object.
        if (this.avroSchema.getElementType().getType() == Schema.Type.RECORD
                && this.avroSchema.getElementType().getField(childField.name()) == childField)
            return true;
        return false;
    }

    public boolean isRecord() {
        // Both the schema and the node must be records or objects.
        if (this.avroSchema.getType() == Schema.Type.RECORD && this.jsonNode instanceof ObjectNode)
            return true;
        return false;
    }

    public void jsonArrayToNull() {
        // When flagged nillable, an array holding a single JSON null, [null], is replaced by null
        // here and in the parent; a value node reports size 0 and is left alone.
        if (this.isNillableJsonArray && this.jsonNode.size() == 1 && NullNode.instance.equals(this.jsonNode.get(0)))
            this.nilInParent();
    }

    public JsonRecord jsonNullableArray(boolean b) {
        // Only enables or disables the collapse done by jsonArrayToNull.
        this.isNillableJsonArray = b;
        return this;
    }
}
