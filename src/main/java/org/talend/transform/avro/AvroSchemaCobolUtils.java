package org.talend.transform.avro;

import org.apache.avro.Schema;
import org.talend.transform.schema.SchemaCobolConstants;
import org.talend.transform.schema.SchemaCobolConstants.CobolDecimalType;

/**
 * The COBOL properties of a schema.
 */
public final class AvroSchemaCobolUtils {

    private AvroSchemaCobolUtils() {
    }

    /** True for a field stored in binary (COMP) usage */
    public static boolean isCobolBinary(Schema schema) {
        return Boolean.parseBoolean(schema.getProp(SchemaCobolConstants.COBOL_BINARY));
    }

    /** The COBOL type of a decimal field; DISPLAY when the schema names none */
    public static CobolDecimalType getCobolDecimalType(Schema schema) {
        String type = schema.getProp(SchemaCobolConstants.COBOL_DECIMAL_TYPE);
        return type == null ? CobolDecimalType.DISPLAY : CobolDecimalType.valueOf(type);
    }
}
