package org.talend.transform.schema;

/**
 * COBOL specific schema properties.
 */
public final class SchemaCobolConstants {

    /** Property holding the {@link CobolDecimalType} name of a decimal field. */
    public static final String COBOL_DECIMAL_TYPE = "talend.cobol.decimal.type";

    /** Property set to true for a field stored in binary (COMP) usage. */
    public static final String COBOL_BINARY = "talend.cobol.binary";

    public static enum CobolDecimalType {
        DISPLAY,
        ZONED,
        PACKED

        ;
    }

    private SchemaCobolConstants() {
        // hide constructor
    }
}
