package org.talend.transform.avro;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.avro.JsonProperties;
import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Parser;
import org.apache.avro.Schema.Type;
import org.apache.avro.file.DataFileStream;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.DatumReader;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.IntNode;
import org.talend.transform.schema.SchemaExpressionConstants;
import org.talend.transform.schema.SchemaExpressionConstants.ExpressionProperty;
import org.xml.sax.InputSource;

public class AvroSchemaUtils {

    public static final String LOGICAL_TYPE_PROP = "logicalType";

    public static final String LOGICAL_TYPE_DECIMAL = "decimal";

    public static final String LOGICAL_TYPE_DATE = "date";

    public static final String LOGICAL_TYPE_DURATION = "duration";

    public static final String LOGICAL_TYPE_TIME_MILLIS = "time-millis";

    public static final String LOGICAL_TYPE_TIMESTAMP_MILLIS = "timestamp-millis";

    public static final String LOGICAL_TYPE_DECIMAL_PRECISION = "precision";

    public static final String LOGICAL_TYPE_DECIMAL_SCALE = "scale";

    public static final int AVRO_DURATION_FIXED_SIZE = 12;

    private static final int BUF_SIZE = 16 * 1024;

    private static final String TYPE_NAME_COLLISION_SUFFIX_SEPARATOR = "__";

    private static final String FIELD_NAME_COLLISION_SUFFIX_SEPARATOR = "_";

    public static byte[] IMBEDDED_SCHEMA_MAGIC_MARKER = { 'O', 'b', 'j', 1 };

    public static final String ENUM_LABELS_SEPARATOR = "|";

    private AvroSchemaUtils() {
    }

    /**
     * Parses a schema from an {@link InputSource}.
     *
     * @param schemaSource The schema source as an {@link InputSource}.
     * @return the schema
     * @throws IOException if an error occurred
     * @see AvroSchemaUtils#parseSchema(InputSource, Schema.Parser)
     */
    public static Schema parseSchema(InputSource schemaSource) throws IOException {
        return parseSchema(schemaSource, new Schema.Parser());
    }

    /**
     * Parses a schema from an {@link InputSource}.
     *
     * @param schemaSource The schema source as an {@link InputSource}.
     * @param parser The Avro parser used to parse the schema
     * @return the schema
     * @throws IOException if an error occurred
     */
    public static Schema parseSchema(InputSource schemaSource, Parser parser) throws IOException {
        Schema schema = null;
        if (schemaSource.getByteStream() != null) {
            schema = parseSchema(schemaSource.getByteStream(), parser);
        } else if (schemaSource.getCharacterStream() != null) {
            schema = parser.parse(getStringFromReader(schemaSource.getCharacterStream()));
        } else if (schemaSource.getSystemId() != null) {
            schema = parseSchema(new URL(schemaSource.getSystemId()).openStream(), parser);
        }
        return schema;
    }

    /**
     * Parses a schema from a file.
     *
     * @param avscOrAvroFile The schema file, either a plain schema file (*.avsc) or an avro file (*.avro).
     * @return the schema
     * @throws IOException if an error occurred
     * @see AvroSchemaUtils#parseSchema(File, Schema.Parser)
     */
    public static Schema parseSchema(File avscOrAvroFile) throws IOException {
        return parseSchema(avscOrAvroFile, new Parser());
    }

    /**
     * Parses a scheme from a file.
     *
     * @param avscOrAvroFile The schema file, either a plain schema file (*.avsc) or an avro file (*.avro).
     * @param parser The Avro parser used to parse the schema
     * @return the schema
     * @throws IOException if an error occurred
     */
    public static Schema parseSchema(File avscOrAvroFile, Parser parser) throws IOException {
        try (InputStream inputStream = new FileInputStream(avscOrAvroFile)) {
            return parseSchema(inputStream, parser);
        }
    }

    /**
     * Parses a schema from an input stream.
     *
     * @param inputStream the schema input stream either as a plain schema file itself (*.avsc) or an avro file (*.avro)
     * @param parser The Avro parser used to parse the schema
     * @return the schema
     * @throws IOException if an error occurred
     */
    public static Schema parseSchema(InputStream inputStream, Parser parser) throws IOException {
        InputStream is = new BufferedInputStream(inputStream);
        if (hasEmbeddedSchema(is)) {
            return getEmbeddedSchema(is);
        } else {
            return parser.parse(is);
        }
    }

    /**
     * Determines if an input stream contains the Avro file header by checking if the magic marker is present at the beginning
     * of the input stream.
     * 
     * @param is The input stream, which must support marking, i.e. {@link InputStream#markSupported()} returns true.
     * @return true if the input stream is an avro file, false otherwise
     * @throws IOException if an error occurrs
     */
    public static boolean hasEmbeddedSchema(InputStream is) throws IOException {
        if (!is.markSupported()) {
            return false;
        }
        is.mark(IMBEDDED_SCHEMA_MAGIC_MARKER.length);
        boolean isAvroFile = false;
        for (int i = 0; i < IMBEDDED_SCHEMA_MAGIC_MARKER.length; i++) {
            int c = is.read();
            if (c == -1 || c != IMBEDDED_SCHEMA_MAGIC_MARKER[i]) {
                break; // not an avro file
            }
            if (i == IMBEDDED_SCHEMA_MAGIC_MARKER.length - 1) { // end of check
                isAvroFile = true;
            }
        }
        is.reset();
        return isAvroFile;
    }

    /**
     * Extracts the embedded schema from an Avro file
     * 
     * @param is the Avro file input stream
     * @return The embedded schema
     * @throws IOException if a error occurs
     */
    public static Schema getEmbeddedSchema(InputStream is) throws IOException {
        // The datum reader makes sure not to parse the data in the stream, while getting the schema
        DatumReader<GenericContainer> datumReader = new GenericDatumReader<GenericContainer>();
        DataFileStream<GenericContainer> dataFileReader = new DataFileStream<GenericContainer>((InputStream) is, datumReader);
        Schema schema = dataFileReader.getSchema();
        dataFileReader.close();
        return schema;
    }

    public static boolean isLogicalTypeDecimal(Schema schema) {
        return isLogicalType(schema, LOGICAL_TYPE_DECIMAL);
    }

    public static int getLogicalTypeDecimalScale(Schema schema) {
        JsonNode s = schema.getJsonProp(LOGICAL_TYPE_DECIMAL_SCALE);
        return (s == null) ? 0 : s.asInt();
    }

    public static void setLogicalTypeDecimalScale(Schema schema, int scale) {
        schema.addProp(LOGICAL_TYPE_DECIMAL_SCALE, IntNode.valueOf(scale));
    }

    public static int getLogicalTypeDecimalPrecision(Schema schema) {
        JsonNode s = schema.getJsonProp(LOGICAL_TYPE_DECIMAL_PRECISION);
        return (s == null) ? 0 : s.asInt();
    }

    public static void setLogicalTypeDecimalPrecision(Schema schema, int precision) {
        schema.addProp(LOGICAL_TYPE_DECIMAL_PRECISION, IntNode.valueOf(precision));
    }

    public static boolean isDate(Schema schema) {
        return isLogicalType(schema, LOGICAL_TYPE_DATE);
    }

    public static boolean isTimeMillis(Schema schema) {
        return isLogicalType(schema, LOGICAL_TYPE_TIME_MILLIS);
    }

    public static boolean isDuration(Schema schema) {
        return isLogicalType(schema, LOGICAL_TYPE_DURATION);
    }

    public static boolean isTimestampMillis(Schema schema) {
        return isLogicalType(schema, LOGICAL_TYPE_TIMESTAMP_MILLIS);
    }

    public static boolean isLogicalType(Schema schema, String logicalType) {
        return logicalType.equals(schema.getProp(LOGICAL_TYPE_PROP));
    }

    /**
     * Test, if schema is nullable, i.e. one of the types is NULL.
     *
     */
    public static boolean hasNullAlternative(Schema schema) {
        if (schema.getType() != Type.UNION) {
            return false;
        }
        for (Schema altSchema : schema.getTypes()) {
            if (altSchema.getType() == Type.NULL) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOptional(Schema schema) {
        if (hasNullAlternative(schema) && schema.getTypes().size() == 2) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isOfType(Schema schema, Type type) {
        if (schema.getType() == type) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isFloat(Schema schema) {
        return isOfType(schema, Type.FLOAT);
    }

    public static boolean isDouble(Schema schema) {
        return isOfType(schema, Type.DOUBLE);
    }

    public static boolean isFixed(Schema schema) {
        return isOfType(schema, Type.FIXED);
    }

    public static boolean isOfType(Schema schema, Type type, boolean checkOptional) {
        boolean result = isOfType(schema, type);
        if (result == false && checkOptional == true) {
            Schema optionalSchema = getOptionalSchema(schema);
            result = optionalSchema != null && optionalSchema.getType() == type;
        }
        return result;
    }

    /**
     * Checks if the union schema has an alternative whose type is the one specified.
     * 
     * @param unionSchema the union (CHOICE) schema to analyze
     * @param type the type of one of the schema alternatives to look for
     * @param checkOptional if true, this routine also considers {@code [null,<type>]} union schemas as matching criteria
     * @return true if one the schema alternatives is of the specified type or is an optional {@code [null,<type>]}, false
     * otherwise
     */
    public static boolean hasType(Schema unionSchema, Type type, boolean checkOptional) {
        if (isChoice(unionSchema)) {
            for (Schema schema : unionSchema.getTypes()) {
                if (isOfType(schema, type, checkOptional)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isRecord(Schema schema) {
        return isOfType(schema, Type.RECORD);
    }

    public static boolean isOptionalRecord(Schema schema) {
        if (isOptional(schema) && isRecord(getOptionalSchema(schema))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRecord(Schema schema, boolean checkOptional) {
        return isOfType(schema, Type.RECORD, checkOptional);
    }

    public static Schema getRecord(Schema schema) {
        if (isRecord(schema)) {
            return schema;
        } else if (isOptionalRecord(schema)) {
            return getOptionalSchema(schema);
        } else {
            throw new IllegalArgumentException("Invalid schema type");
        }
    }

    /**
     * Returns the number of records of a schema union
     *
     * @param unionSchema The schema
     * @return the number of records of a schema union
     */
    public static int getNumberOfRecord(Schema unionSchema) {
        if (!isChoice(unionSchema)) {
            throw new IllegalArgumentException("Schema must be an union");
        }
        int nbrOfRecord = 0;
        for (Schema schema : unionSchema.getTypes()) {
            if (isRecord(schema, true)) {
                nbrOfRecord++;
            }
        }
        return nbrOfRecord;
    }

    public static boolean isMap(Schema schema, boolean checkOptional) {
        return isOfType(schema, Type.MAP, checkOptional);
    }

    public static Schema getSchemaOfMapValue(Schema map) {
        if (isMap(map, false)) {
            return map.getValueType();
        } else if (isMap(map, true)) {
            return getOptionalSchema(map).getValueType();
        } else {
            throw new IllegalArgumentException("Specified schema is not a map!");
        }
    }

    public static boolean isArray(Schema schema) {
        return isOfType(schema, Type.ARRAY);
    }

    public static boolean isArray(Schema schema, boolean checkOptional) {
        return isOfType(schema, Type.ARRAY, checkOptional);
    }

    public static Schema getSchemaOfArrayElement(Schema array) {
        if (isArray(array, false)) {
            return array.getElementType();
        } else if (isArray(array, true)) {
            return getOptionalSchema(array).getElementType();
        } else {
            throw new IllegalArgumentException("Specified schema is not an array!");
        }
    }

    public static boolean isArray(Field fieldInParentRecord) {
        return isArray(unpackNullableUnion(fieldInParentRecord.schema()));
    }

    public static boolean isArrayOfPrimitiveType(Schema schema) {
        if (isArray(schema) && isPrimitiveType(schema.getElementType(), false)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isOptionalArray(Schema schema) {
        if (isOptional(schema) && isArray(getOptionalSchema(schema))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isArrayOrOptionalArray(Schema schema) {
        if (isArray(schema) || isOptionalArray(schema)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isUnion(Schema schema) {
        if (schema.getType() == Type.UNION) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isChoiceField(Field field) {
        if (field != null && field.schema().getType() == Type.UNION && !(isOptional(field.schema()))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isChoice(Schema schema) {
        if (isUnion(schema) && !(isOptional(schema))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isChoiceOrArrayOfChoices(Schema schema) {
        return isChoice(getInnerSchema(schema));
    }

    public static boolean isRecordArray(Schema schema) {
        if (isArray(schema) && isRecord(schema.getElementType())) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRow(Schema schema) {
        String rowElementStr = schema.getProp("talend.row.element");
        if (rowElementStr != null) {
            return Boolean.parseBoolean(rowElementStr);
        } else {
            return false;
        }
    }

    public static boolean isPrimitiveType(Schema schema, boolean includeNull) {
        Type type = schema.getType();
        switch (type) {
        case FIXED:
        case STRING:
        case BYTES:
        case INT:
        case LONG:
        case FLOAT:
        case DOUBLE:
        case BOOLEAN:
            return true;

        case NULL:
            return (includeNull) ? true : false;

        default:
            return false;
        }
    }

    public static boolean isOptionalPrimitiveType(Schema schema) {
        if (isOptional(schema) && isPrimitiveType(getOptionalSchema(schema), false)) {
            return true;
        } else {
            return false;
        }
    }

    public static Schema getOptionalSchema(Schema schema) {
        if (isOptional(schema)) {
            for (Schema altSchema : schema.getTypes()) {
                if (altSchema.getType() != Type.NULL) {
                    return altSchema;
                }
            }
        }
        return null;
    }

    /**
     * If passed schema is optional then returned value is mandatory schema, otherwise same passed schema is returned
     */
    public static Schema getMandatorySchema(Schema schema) {
        return isOptional(schema) ? getOptionalSchema(schema) : schema;
    }

    public static Schema getItemSchema(Schema schema) {
        return isArray(schema) ? schema.getElementType() : schema;
    }

    public static Schema getInnerMostItemSchema(Schema schema) {
        schema = getMandatorySchema(schema);
        return isArray(schema) ? getItemSchema(schema.getElementType()) : schema;
    }

    public static Schema getInnerSchema(Schema schema) {
        if (isTypeWrapper(schema)) {
            return getInnerSchema(unwrapSchema(schema));
        } else if (isArray(schema)) {
            return getMandatorySchema(schema.getElementType());
        } else if (isOptional(schema)) {
            return getItemSchema(getOptionalSchema(schema));
        } else {
            return schema;
        }
    }

    public static Schema getAlternativeByName(Schema unionSchema, String altName) {
        Schema altSchema = getAlternativeByName(unionSchema, altName, (s) -> getOriginalName(s));
        if (altSchema == null) {
            altSchema = getAlternativeByName(unionSchema, altName, (s) -> s.getName());
        }
        if (altSchema == null) {
            altSchema = getAlternativeByName(unionSchema, altName, (s) -> getExternalName(s));
        }
        return altSchema;
    }

    public static Schema getAlternativeByName(Schema unionSchema, String altName, Function<Schema, String> f) {
        for (Schema schema : unionSchema.getTypes()) {
            if (stringEquals(altName, f.apply(schema))) {
                return schema;
            }
            Schema unpackedSchema = (isTypeWrapper(schema)) ? unwrapSchema(schema) : schema;
            if (stringEquals(altName, f.apply(unpackedSchema))) {
                return unpackedSchema;
            }
            if (isArray(unpackedSchema) && stringEquals(altName, f.apply(unpackedSchema.getElementType()))) {
                return unpackedSchema;
            }
        }
        return null;
    }

    public static Schema getAlternativeBySchema(Schema unionSchema, Schema schema) {
        for (Schema altSchema : unionSchema.getTypes()) {
            if (altSchema.equals(schema)) {
                return altSchema;
            }
            Schema innerSchema = getItemSchema(altSchema);
            if (innerSchema.equals(schema)) {
                return altSchema;
            }
        }
        return null;
    }

    public static Schema getAlternativeByIndex(Schema unionSchema, int alternativeIndex) {
        Schema schema = unionSchema.getTypes().get(alternativeIndex);
        if (isOptional(schema)) {
            schema = getOptionalSchema(schema);
        }
        return schema;
    }

    public static boolean hasOriginalFieldNames(Schema recordSchema) {
        for (Field field : recordSchema.getFields()) {
            if (field.getProp("talend.original.name") != null) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSchemaName(String name, Schema schema) {
        if (!stringEquals(name, schema.getName()) && !stringEquals(name, getOriginalName(schema))) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isFieldName(String name, Schema.Field field) {
        if (!stringEquals(name, field.name()) && !stringEquals(name, getOriginalName(field))) {
            return false;
        } else {
            return true;
        }
    }

    public static Field getFieldByName(Schema schema, String fieldName) {
        return getFieldByName(schema, fieldName, -1);
    }

    public static Field getFieldByName(Schema schema, String fieldName, int start) {
        if (!isRecord(schema)) {
            return null;
        }

        int i = 0;

        for (Field field : schema.getFields()) {
            if (i >= start && isFieldName(fieldName, field)) {
                return field;
            }
            i++;
        }
        return null;
    }

    public static List<Field> getFields(Schema schema) {
        if (isRecord(schema)) {
            return schema.getFields();
        } else if (isOptionalRecord(schema)) {
            Schema record = getOptionalSchema(schema);
            return record.getFields();
        } else {
            throw new IllegalArgumentException("The schema is not a record");
        }
    }

    public static Type getType(Field field) {
        Schema fieldSchema = field.schema();
        if (isOptional(fieldSchema)) {
            return getOptionalSchema(fieldSchema).getType();
        } else {
            return fieldSchema.getType();
        }
    }

    public static boolean isPrimitiveType(Schema schema) {
        schema = unpackNullableUnion(schema);
        if (!isPrimitiveType(schema, true) && !isOptionalPrimitiveType(schema)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean stringEquals(String str1, String str2) {
        return (str1 == null) ? str2 == null : str1.equals(str2);
    }

    /**
     * Stores the whole content of an reader into a string.
     *
     * @param inStr The reader
     * @return the content of the reader as a {@link String}
     * @throws IOException If an error occurs accessing the reader
     */
    private final static String getStringFromReader(Reader inStr) throws IOException {
        StringWriter sw = new StringWriter();
        char[] buffer = new char[BUF_SIZE];
        int nb = 0;

        while ((nb = inStr.read(buffer)) != -1) {
            sw.write(buffer, 0, nb);
        }

        return sw.toString();
    }

    /**
     * Get unique type name based on specified type name. This is to avoid multiple same schemas.
     *
     * @param names The names already in use, updated with the resulting name
     * @param name The name
     * @return a name of the type made unique
     */
    public static String uniqueTypeName(Map<String, Integer> names, String name) {
        Integer collcount = names.get(name);
        if (collcount == null) {
            names.put(name, 0);
            return name;
        } else {
            collcount = collcount + 1;
            names.put(name, collcount);
            return name + TYPE_NAME_COLLISION_SUFFIX_SEPARATOR + collcount;
        }
    }

    /**
     * Tests if a field belongs to a schema.
     *
     * @param recordSchema The schema of the record
     * @param name The name of the field
     * @return true if the field belongs to the schema, false otherwise
     */
    public static boolean hasField(Schema recordSchema, String name) {
        List<Schema.Field> fields = recordSchema.getFields();
        for (Schema.Field field : fields) {
            if (isFieldName(name, field)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates an unique field name
     *
     * @param fieldNames the field names of the record being processed
     * @param tdmChildName The name of th field in the TDM JSON Schema
     * @return the generated field name
     */
    public static String uniqueFieldName(List<String> fieldNames, String tdmChildName) {
        String avroNameInit = AvroUtils.toAvroName(tdmChildName);
        int suffix = 0;
        String avroName = avroNameInit;
        while (fieldNames.contains(avroName)) {
            avroName = avroNameInit + FIELD_NAME_COLLISION_SUFFIX_SEPARATOR + (++suffix);
        }
        fieldNames.add(avroName);
        return avroName;
    }

    /**
     * @return the original field name for the given field.
     */
    public static String getOriginalName(Field field) {
        String originalName = field.getProp("talend.original.name");
        if (originalName == null) {
            originalName = field.name();
        }
        return originalName;
    }

    /**
     * @return the original name this schema ahd before a rename for Avro name compatibility. If no rename were applied, then
     * the schema name is returned
     */
    public static String getOriginalName(Schema schema) {
        String originalName = schema.getProp("talend.original.name");
        if (originalName == null) {
            originalName = schema.getName();
        }
        return originalName;
    }

    /**
     * @return the external name, which is the name of the element in the external representation.
     */
    public static String getExternalName(Schema schema) {
        if (isTypeWrapper(schema)) {
            return getExternalName(unwrapSchema(schema));
        } else {
            return schema.getProp("talend.external.name");
        }
    }

    /**
     * @return the external name, which is the name of the element in the external representation.
     */
    public static String getExternalName(Field field) {
        return field.getProp("talend.external.name");
    }

    /**
     * @return the original description TDM JSON Schema direct mapping that was performed on it. If the schema was not the
     * result of a TDM JSON Schema to Avro Schema translation, then null is returned.
     */
    public static String getOriginalDescription(Schema schema) {
        return schema.getProp("talend.original.description");
    }

    /**
     * @return true if the schema has a name that starts with {@code __TypeWrapper_}.
     */
    public static boolean isTypeWrapper(Schema schema) {
        return schema.getName().startsWith("__TypeWrapper_");
    }

    /**
     * Unwraps the schema of a wrapper
     */
    public static Schema unwrapSchema(Schema schema) {
        return schema.getField("type").schema();
    }

    /**
     * Unwraps the schema only if it was wrapped.
     */
    public static Schema unwrapSchemaIfWrapped(Schema schema) {
        return (isTypeWrapper(schema)) ? unwrapSchema(schema) : schema;
    }

    public static void setOriginalName(Schema schema, String originalName) {
        if (originalName == null) {
            return;
        }
        String currentOrignalName = schema.getProp("talend.original.name");
        if (currentOrignalName == null) {
            schema.addProp("talend.original.name", originalName);
        }
    }

    public static void setOriginalDescription(Schema schema, String originalDescription) {
        if (originalDescription == null) {
            return;
        }
        String currentOrignalDescription = schema.getProp("talend.original.description");
        if (currentOrignalDescription == null) {
            schema.addProp("talend.original.description", originalDescription);
        }
    }

    public static String getOriginalDataType(Schema schema) {
        return schema.getProp("talend.data.type");
    }

    public static String getOriginalDataFormat(Schema schema) {
        return schema.getProp("talend.data.format");
    }

    public static boolean isInvisible(Field field) {
        String fieldInvisible = field.getProp("talend.field.invisible");
        return (fieldInvisible == null) ? false : Boolean.valueOf(fieldInvisible);
    }

    public static boolean isOmitted(Field field) {
        String fieldOmitted = field.getProp("talend.field.omitted");
        return (fieldOmitted == null) ? false : Boolean.valueOf(fieldOmitted);
    }

    public static boolean isNullable(Field field) {
        if (isOptional(field.schema()) && field.defaultValue() != null && field.defaultValue().isNull()) {
            return true;
        } else {
            return false;
        }
    }

    public static int getMinLength(Schema schema) {
        return getLength(schema, "talend.min.len");
    }

    public static int getMaxOccurs(Schema schema) {
        return getNumProp(schema, "talend.max.occurs", -1);
    }

    public static int getMaxOccurs(Field field) {
        if (isArrayOrOptionalArray(field.schema())) {
            return getMaxOccurs(field.schema());
        } else {
            return 1;
        }
    }

    public static int getMinOccurs(Schema schema) {
        return getNumProp(schema, "talend.min.occurs", -1);
    }

    public static int getMaxLength(Schema schema) {
        return getLength(schema, "talend.max.len");
    }

    private static int getLength(Schema schema, String talendSizeProperty) {
        int talendSize = getNumProp(schema, talendSizeProperty, -1);
        if (talendSize > -1) {
            return talendSize;
        }
        if (schema.getType() == Type.FIXED) {
            return schema.getFixedSize();
        }
        return -1;
    }

    private static int getNumProp(Schema schema, String propName, int defaultValue) {
        String maxLengthStr = schema.getProp(propName);
        return (maxLengthStr == null) ? defaultValue : Integer.parseInt(maxLengthStr);
    }

    public static boolean isByteType(Schema schema) {
        return "byte".equals(schema.getProp("talend.data.type"));
    }

    public static boolean isShortType(Schema schema) {
        return "short".equals(schema.getProp("talend.data.type"));
    }

    public static boolean isUByteType(Schema schema) {
        return "ubyte".equals(schema.getProp("talend.data.type"));
    }

    public static boolean isUShortType(Schema schema) {
        return "ushort".equals(schema.getProp("talend.data.type"));
    }

    public static boolean isUIntType(Schema schema) {
        return "uint".equals(schema.getProp("talend.data.type"));
    }

    public static boolean isDecimalType(Schema schema) {
        return "decimal".equals(schema.getProp("talend.data.type"));
    }

    public static boolean isCharacterType(Schema schema) {
        return "character".equals(schema.getProp("talend.data.type"));
    }

    public static boolean isDecimal(Schema schema) {
        if (isDecimalType(schema) || isLogicalTypeDecimal(schema)) {
            return true;
        } else {
            return false;
        }
    }

    public static int getDecimalPrecision(Schema schema) {
        if (isLogicalTypeDecimal(schema)) {
            return getLogicalTypeDecimalPrecision(schema);
        } else {
            return getCustomDecimalPrecision(schema);
        }
    }

    public static int getCustomDecimalPrecision(Schema schema) {
        JsonNode s = schema.getJsonProp("talend.decimal.precision");
        return (s == null) ? 0 : s.asInt();
    }

    public static void setCustomDecimalPrecision(Schema schema, int precision) {
        schema.addProp("talend.decimal.precision", IntNode.valueOf(precision));
    }

    public static int getDecimalScale(Schema schema) {
        if (isLogicalTypeDecimal(schema)) {
            return getLogicalTypeDecimalScale(schema);
        } else {
            return getCustomDecimalScale(schema);
        }
    }

    public static void setCustomDecimalScale(Schema schema, int scale) {
        schema.addProp("talend.decimal.scale", IntNode.valueOf(scale));
    }

    public static int getCustomDecimalScale(Schema schema) {
        JsonNode s = schema.getJsonProp("talend.decimal.scale");
        return (s == null) ? 0 : s.asInt();
    }

    public static boolean isExpressionOperandLocation(JsonProperties properties) {
        String prop = properties.getProp("talend.expr.operand");
        return prop == null ? false : Boolean.valueOf(prop);
    }

    public static String getRealURLRep(JsonProperties properties) {
        return properties.getProp(SchemaExpressionConstants.EXPRESSION_IO_READ_URL_REP);
    }

    public static String getWriteURLRep(JsonProperties properties) {
        return properties.getProp(SchemaExpressionConstants.EXPRESSION_IO_WRITE_URL_REP);
    }

    public static String resolveElementOriginalName(Schema elementSchema, Field fieldInParent, String keyInMap) {
        if (keyInMap != null) {
            return keyInMap;
        } else if (fieldInParent != null && !AvroSchemaUtils.isInvisible(fieldInParent)) {
            return AvroSchemaUtils.getOriginalName(fieldInParent);
        } else {
            return AvroSchemaUtils.getOriginalName(elementSchema);
        }
    }

    public static String resolveElementRawName(Schema elementSchema, Field fieldInParent, String keyInMap) {
        if (keyInMap != null) {
            return keyInMap;
        } else if (fieldInParent != null) {
            return fieldInParent.name();
        } else {
            return elementSchema.getName();
        }
    }

    public static Schema unpackNullableUnion(Schema schema) {
        boolean isOptional = isOptional(schema);
        if (!isOptional) {
            return schema;
        } else {
            for (Schema altSchema : schema.getTypes()) {
                if (altSchema.getType() != Type.NULL) {
                    return altSchema;
                }
            }
            return null;
        }
    }

    public static String resolveLogicalType(Schema schema) {
        String logicalType = schema.getProp(LOGICAL_TYPE_PROP);
        return logicalType;
    }

    public static Type getPrimitiveType(String value) {
        try {
            Integer.parseInt(value);
            return Type.INT;
        } catch (NumberFormatException intException) {
            try {
                Long.parseLong(value);
                return Type.LONG;
            } catch (NumberFormatException longException) {
                try {
                    float floatValue = Float.parseFloat(value);
                    // Only a value that survives the float round trip unchanged is considered a float
                    String floatValueAsString = Float.toString(floatValue);
                    if (floatValueAsString.equals(value)) {
                        return Type.FLOAT;
                    }
                } catch (NumberFormatException floatException) {
                    // do nothing
                }
                try {
                    Double.parseDouble(value);
                    return Type.DOUBLE;
                } catch (NumberFormatException doubleException) {
                    return Type.STRING;
                }
            }

        }

    }

    private static Schema getInnerSchemaIfNeeded(Schema schema) {
        if (isTypeWrapper(schema)) {
            return getInnerSchema(schema);
        } else {
            return schema;
        }
    }

    // Expression nodes
    public static boolean hasExpressionProperty(Schema schema, ExpressionProperty prop) {
        Schema innerSchema = getInnerSchemaIfNeeded(schema);
        if (innerSchema.getProp(prop.getExprPropKey()) != null) {
            return true;
        } else {
            return false;
        }
    }

    public static String getExpressionProperty(Schema schema, ExpressionProperty prop) {
        Schema innerSchema = getInnerSchemaIfNeeded(schema);
        return innerSchema.getProp(prop.getExprPropKey());
    }

    public static Schema matchSchema(Schema targetSchema, Schema actualSchema) {
        if (actualSchema == null || targetSchema == null) {
            return null;
        }
        actualSchema = getMandatorySchema(actualSchema);
        if (isTypeWrapper(actualSchema)) {
            return matchSchema(targetSchema, unwrapSchema(actualSchema));
        } else if (actualSchema.equals(targetSchema)) {
            return actualSchema;
        } else if (isArray(actualSchema)) {
            // A schema does not allow to express several arrays in the same element for now
            // In avro, a union cannot contain several times the same schema
            // Strategy so far is to get the element and check it itself is of the right type, and memorize it
            Schema itemSchema = actualSchema.getElementType();
            Schema storeSchema = matchSchema(targetSchema, itemSchema);
            return (storeSchema == null) ? null : actualSchema;
        } else {
            return null;
        }

    }

    public static String getStorePath(JsonProperties schema) {
        return schema.getProp("talend.store.path");
    }

    public static String getStructureName(Schema avroSchema) {
        String storePath = getStorePath(avroSchema);
        if (storePath != null) {
            int p = storePath.lastIndexOf("/");
            return (p > -1) ? storePath.substring(p + 1) : storePath;
        } else {
            return getOriginalName(avroSchema);
        }
    }

    public static boolean hasNullableProperty(JsonProperties field) {
        if (field.getProp("talend.field.nullable") != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean getNullable(JsonProperties field) {
        String str = field.getProp("talend.field.nullable");
        return (str == null) ? false : Boolean.parseBoolean(str);

    }

}
