package org.talend.transform.schema;

/**
 * Flat specific schema properties.
 */
public final class SchemaFlatConstants {

    /** Values of the {@code talend.flat.quote.handling} property. */
    public static enum QuoteHandling {
        NONE,
        OPTIONAL,
        REQUIRED

        ;
    }

    private SchemaFlatConstants() {
        // hide constructor
    }
}
