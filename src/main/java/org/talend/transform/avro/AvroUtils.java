package org.talend.transform.avro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericEnumSymbol;
import org.apache.avro.generic.GenericFixed;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.Decoder;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.util.Utf8;

/** Avro utilities and conversion between Avro and Java types. */
public class AvroUtils {

    /** Characters to substitute non alphanumerical characters when generating Avro names. */
    public static final String AVSC_NAME_SUBSTITUTE_CHAR = "_";

    /** Set of Avro reserved type names. */
    public static final Set<String> AVSC_RESERVED_TYPE_NAMES = new HashSet<>();

    static {
        AVSC_RESERVED_TYPE_NAMES.add("null");
        AVSC_RESERVED_TYPE_NAMES.add("boolean");
        AVSC_RESERVED_TYPE_NAMES.add("int");
        AVSC_RESERVED_TYPE_NAMES.add("long");
        AVSC_RESERVED_TYPE_NAMES.add("float");
        AVSC_RESERVED_TYPE_NAMES.add("double");
        AVSC_RESERVED_TYPE_NAMES.add("bytes");
        AVSC_RESERVED_TYPE_NAMES.add("string");
        AVSC_RESERVED_TYPE_NAMES.add("record");
        AVSC_RESERVED_TYPE_NAMES.add("enum");
        AVSC_RESERVED_TYPE_NAMES.add("array");
        AVSC_RESERVED_TYPE_NAMES.add("map");
        AVSC_RESERVED_TYPE_NAMES.add("fixed");
    }

    /** private constructor for this util class. */
    private AvroUtils() {
        // nothing to do.
    }

    /**
     * Convert the char array to an integer value, using positional notation.
     * @param ch the sequence of digits to extract an integer from, optionally preceded by '-'
     * @param start the index of the first (most significant) digit to use
     * @param len the segment's length
     * @return the corresponding integer value
     */
    public static int parseInt(char[] ch, int start, int len) {
        int num = 0;
        int sign = 1;
        char c = ch[start];
        if (c == '-') {
            sign = -1;
        } else {
            num = c - '0';
        }
        for (int i = start + 1; i < start + len; i++) {
            num = num * 10 + (ch[i]) - '0';
        }
        return sign * num;
    }

    /**
     * Convert the char array to a long value, using positional notation.
     * @param ch the sequence of digits to extract an long from, optionally preceded by '-'
     * @param start the index of the first (most significant) digit to use
     * @param len the segment's length
     * @return the corresponding long value
     */
    public static long parseLong(char[] ch, int start, int len) {
        long num = 0;
        long sign = 1;
        char c = ch[start];
        if (c == '-') {
            sign = -1;
        } else {
            num = c - '0';
        }
        for (int i = start + 1; i < start + len; i++) {
            num = num * 10L + (ch[i]) - (long)'0';
        }
        return sign * num;
    }

    /**
     * Convert the base64-encoded char array to bytes.
     * @param ch the sequence of characters corresponding to the base64-encoded content
     * @param start the start index from 'ch'
     * @param len the length of content
     * @return the corresponding byte array
     */
    public static ByteBuffer parseBytes(char[] ch, int start, int len) {
        return ByteBuffer.wrap(MiscUtils.parseBase64Binary(new String(ch, start, len)));
    }

    /**
     * Convert a base64-encoded char array to a fixed value.
     * @param fieldSchema the schema of the Avro field
     * @param ch the sequence of characters corresponding to the fixed value
     * @param start the start index from 'ch'
     * @param len the length of content
     * @return the corresponding GenericFixed object
     */
    public static GenericFixed parseFixed(
            Schema fieldSchema,
            char[] ch, int start, int len
        ) {
        return createFixed(fieldSchema, parseBytes(ch, start, len).array());
    }

    /**
     * Create Avro fixed from byte array.
     * @param fieldSchema schema of fixed
     * @param content source's content
     * @return an Avro fixed based on source's contents
     */
    public static GenericFixed createFixed(Schema fieldSchema, byte[] content) {
        GenericFixed fixed = new GenericData.Fixed(fieldSchema);
        System.arraycopy(content, 0, fixed.bytes(), 0, fieldSchema.getFixedSize());
        return fixed;
    }

    /**
     * Convert the symbol name to an enum symbol, falling back to the first symbol when unknown.
     * @param fieldSchema the schema of the Avro field
     * @param ch the sequence of characters corresponding to the symbol name
     * @param start the start index from 'ch'
     * @param len the length of content
     * @return the corresponding enum symbol
     */
    public static GenericEnumSymbol parseEnum(Schema fieldSchema, char[] ch, int start,
            int len) {
        String symbol = toSymbolName(new String(ch, start, len));
        if (fieldSchema.hasEnumSymbol(symbol)) {
            return new GenericData.EnumSymbol(fieldSchema, symbol);
        } else {
            return (GenericEnumSymbol) getPrimitiveDefaultValue(fieldSchema);
        }
    }

    /**
     * Convert a simple type string value to an object for a target field type.
     * @param fieldSchema the schema of the Avro field
     * @param strValue the String that represents the value
     * @return the same value as Java object
     */
    public static Object toAvroValue(Schema fieldSchema, String strValue) {
        return toAvroValue(fieldSchema, strValue.toCharArray(), 0, strValue.length());
    }

    /**
     * Test if the type of field supports default transfer to Avro.
     * @param schema schema of the field
     * @return <code>true</code> if the field is supported, <code>false</code> otherwise.
     */
    public static boolean isSupportedDefaultValue(Schema schema) {
        Schema.Type type = schema.getType();
        if (!(type == Schema.Type.ARRAY || type == Schema.Type.MAP || type == Schema.Type.RECORD)) {
            return true;
        }
        return false;
    }

    /**
     * Convert a simple type string value to an object for a target field type.
     * @param fieldSchema the schema of the Avro field
     * @param ch the sequence of characters corresponding to the value
     * @param start the start index from 'ch'
     * @param len the length of content
     * @return the same value as Java object
     */
    public static Object toAvroValue(Schema fieldSchema, char[] ch, int start,
            int len) {
        switch (fieldSchema.getType()) {
        case ENUM:
            return parseEnum(fieldSchema, ch, start, len);
        case UNION:
            // use the first non-null alternative
            for (Schema type : fieldSchema.getTypes()) {
                if (type.getType().equals(Schema.Type.NULL))
                    continue;
                return toAvroValue(type, ch, start, len);
            }
            return null;
        case FIXED:
            if (AvroSchemaUtils.isDuration(fieldSchema)) {
                return AvroDateConverter.toAvroDuration(fieldSchema, new String(ch, start, len));
            } else if (AvroSchemaUtils.isLogicalTypeDecimal(fieldSchema)) {
                return AvroDecimalConverter.toFixed(new BigDecimal(ch, start, len), fieldSchema);
            } else {
                return parseFixed(fieldSchema, ch, start, len);
            }
        case STRING:
            return new String(ch, start, len);
        case BYTES:
            if (AvroSchemaUtils.isLogicalTypeDecimal(fieldSchema)) {
                return AvroDecimalConverter.toBytes(new BigDecimal(ch, start, len), fieldSchema);
            } else {
                return parseBytes(ch, start, len);
            }
        case INT:
            if (AvroSchemaUtils.isDate(fieldSchema)) {
                return AvroDateConverter.toAvroDate(new String(ch, start, len));
            } else if (AvroSchemaUtils.isTimeMillis(fieldSchema)) {
                return AvroDateConverter.toAvroTimeMillis(new String(ch, start, len));
            } else {
                return parseInt(ch, start, len);
            }
        case LONG:
            if (AvroSchemaUtils.isTimestampMillis(fieldSchema)) {
                return AvroDateConverter.toAvroTimestampMillis(new String(ch, start, len));
            } else {
                return parseLong(ch, start, len);
            }
        case FLOAT:
            return Float.valueOf(new String(ch, start, len));
        case DOUBLE:
            return Double.valueOf(new String(ch, start, len));
        case BOOLEAN:
            return Boolean.valueOf(new String(ch, start, len));
        case NULL:
            return null;
        default:
            throw new IllegalArgumentException(
                    "Unsupported type for node " + fieldSchema);
        }
    }

    /**
     * Gives the default primitive value depending on the Avro schema.
     * @param schema the schema of the Avro field
     * @return the corresponding typed default value
     */
    public static Object getPrimitiveDefaultValue(Schema schema) {
        switch (schema.getType()) {
        case ENUM:
            return new GenericData.EnumSymbol(schema, schema.getEnumSymbols().get(0)); // use first symbol
        case STRING:
            return "";
        case BYTES:
            return ByteBuffer.wrap(new byte[] { 0 });
        case INT:
            return 0;
        case LONG:
            return 0L;
        case FLOAT:
            return 0F;
        case DOUBLE:
            return 0D;
        case BOOLEAN:
            return false;
        default:
            return null;
        }
    }

    /**
     * Retrieve the string value of an Avro datum according to a field type.
     * @param fieldSchema the field schema
     * @param value the datum
     * @return the transformed string
     */
    public static String fromAvroDatum(Schema fieldSchema, Object value) {
        switch (fieldSchema.getType()) {
        case ENUM:
            return value.toString();
        case UNION:
            List<Schema> altSchemas = fieldSchema.getTypes();
            for (Schema schema : altSchemas) {
                if (value != null && schema.getType() != Schema.Type.NULL) {
                    return fromAvroDatum(schema, value);
                }
            }
            return null;
        case FIXED:
            GenericFixed fixed = (GenericFixed) value;
            if (AvroSchemaUtils.isLogicalTypeDecimal(fieldSchema)) {
                BigDecimal bd = AvroDecimalConverter.fromFixed(fixed, fieldSchema);
                return bd.toPlainString();
            } else if (AvroSchemaUtils.isDuration(fieldSchema)) {
                return AvroDateConverter.fromAvroDuration(fixed.bytes());
            } else {
                return new String(MiscUtils.printBase64Binary(fixed.bytes()));
            }
        case STRING:
            String chars = null;
            if (value instanceof String) {
                chars = (String) value;
            } else if (value instanceof Utf8) {
                chars = ((Utf8) value).toString();
            }
            return chars;
        case BYTES:
            if (AvroSchemaUtils.isLogicalTypeDecimal(fieldSchema)) {
                BigDecimal bd = AvroDecimalConverter.fromBytes((ByteBuffer) value, fieldSchema);
                return bd.toPlainString();
            } else {
                ByteBuffer bb = ((ByteBuffer) value).duplicate();
                byte[] bytes = new byte[bb.remaining()];
                bb.get(bytes);
                return new String(MiscUtils.printBase64Binary(bytes));
            }
        case INT:
            if (AvroSchemaUtils.isDate(fieldSchema)) {
                return AvroDateConverter.fromAvroDate((Integer) value);
            } else if (AvroSchemaUtils.isTimeMillis(fieldSchema)) {
                return AvroDateConverter.fromAvroTimeMillis((Integer) value);
            } else {
                return Integer.toString((Integer) value);
            }
        case LONG:
            if (AvroSchemaUtils.isTimestampMillis(fieldSchema)) {
                return AvroDateConverter.fromAvroTimestampMillis((Long) value);
            } else {
                return Long.toString((Long) value);
            }
        case FLOAT:
            return Float.toString((Float) value);
        case DOUBLE:
            return Double.toString((Double) value);
        case BOOLEAN:
            return Boolean.toString((Boolean) value);
        case NULL:
            return null;
        default:
            throw new IllegalArgumentException(
                    "Unsupported type for node " + fieldSchema);
        }
    }

    /**
     * Convert values returned by TDM objects into Avro object usable in generic records.
     * @param datum a {@link GenericRecord}'s datum
     * @return the datum's value returned in the Avro type
     */
    public static Object toGenericDatum(Object datum) {
        if (datum instanceof Character) {
            return datum.toString();
        } else if (datum instanceof Date) {
            return datum.toString();
        } else if (datum instanceof BigDecimal) {
            return datum.toString();
        } else if (datum instanceof Short) {
            return datum.toString();
        } else if (datum instanceof Byte) {
            return datum.toString();
        }
        return datum;
    }

    /**
     * Transforms TDM names into valid Avro equivalent names.
     * @param tdmName a string
     * @return an equivalent valid Avro name
     */
    public static String toAvroName(String tdmName) {
        StringBuffer sb = new StringBuffer(tdmName.length());
        for (int i = 0; i < tdmName.length(); i++) {
            char c = tdmName.charAt(i);
            if (i == 0 && Character.isDigit(c)) {
                sb.append(AVSC_NAME_SUBSTITUTE_CHAR);
            }
            sb.append((!Character.isLetterOrDigit(c)) && (c != '_')
                    ? AVSC_NAME_SUBSTITUTE_CHAR
                    : c);
        }
        return sb.toString();
    }

    /**
     * Transforms TDM names into valid Avro equivalent names for schema types.
     * @param tdmName a string
     * @param namespace the namespace used
     * @return an equivalent valid Avro name for a type
     */
    public static String toAvroTypeName(String tdmName, String namespace) {
        String name = toAvroName(tdmName);
        if (MiscUtils.isBlank(namespace)) {
            return AVSC_RESERVED_TYPE_NAMES.contains(name) ? name + AVSC_NAME_SUBSTITUTE_CHAR : name;
        } else {
            return name;
        }
    }

    /**
     * Transforms TDM names into valid Avro equivalent names for enum type symbols.
     * @param tdmName a string
     * @return an equivalent valid Avro name for enum symbol
     */
    public static String toSymbolName(String tdmName) {
        return toAvroName(tdmName);
    }

    /**
     * Decode binary data from Avro object and schema.
     * @param content the binary content 
     * @param schema the related schema
     * @return the Avro generic record
     * @throws IOException
     */
    public static GenericRecord decodeBinary(byte[] content, Schema schema) throws IOException {
        return decodeBinary(content, 0, content.length, schema);
    }

    /**
     * Decode binary data from Avro object and schema.
     * @param content the binary content 
     * @param offset the start offset from content to use
     * @param length the length of content to use
     * @param schema the related schema
     * @return the Avro generic record
     * @throws IOException
     */
    public static GenericRecord decodeBinary(byte[] content, int offset, int length, Schema schema) throws IOException {
        GenericDatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>(schema);
        Decoder decoder = DecoderFactory.get().binaryDecoder(content, offset, length, null);
        return reader.read(null, decoder);
    }

    /**
     * Encode an Avro generic record with binary content.
     * @param record the Avro generic record
     * @return binary content of the record
     * @throws IOException
     */
    public static byte[] encodeBinary(GenericRecord record) throws IOException {
        // generic output objects
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(baos, null);
        DatumWriter<GenericRecord> writer = new GenericDatumWriter<GenericRecord>(record.getSchema());
        // write
        writer.write(record, encoder);
        encoder.flush();
        baos.close();
        return baos.toByteArray();
    }
}
