package org.talend.transform.io.edi.model;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;

/**
 * Builds the EDI model of the Avro schema of an element.
 */
public final class EdiSchemaToModel {

    /**
     * The property holding the reference of an element in its EDI standard
     */
    public static final String EDI_ELEMENT_REF = "talend.edi.element_code";

    private EdiSchemaToModel() {
    }

    /**
     * @param name
     *            name of the element field
     * @param pos
     *            position of the field in its record
     * @param composite
     *            the composite holding the element, null when none is known
     * @param schema
     *            primitive schema of the element
     * @param sequenceNo
     *            position of the element in its segment or composite, from 1
     * @param minOccurs
     *            minimum occurrences, -1 when not given
     * @param maxOccurs
     *            maximum occurrences, -1 when not given
     * @return the element; a date, time or date-time element when the schema's logical type says so. Position,
     *         composite and occurrences do not change how an element is written, so the model does not keep them.
     */
    public static EdiSimpleElement asSimpleElement(String name, int pos, EdiSimpleElement composite, Schema schema,
            int sequenceNo, int minOccurs, int maxOccurs) {
        if (AvroSchemaUtils.isTimestampMillis(schema)) {
            return new EdiDateTimeElement(name, sequenceNo);
        } else if (AvroSchemaUtils.isDate(schema)) {
            return new EdiDateElement(name, sequenceNo);
        } else if (AvroSchemaUtils.isTimeMillis(schema)) {
            return new EdiTimeElement(name, sequenceNo);
        }
        return new EdiSimpleElement(name, sequenceNo);
    }

    /**
     * @return the reference of the element in its EDI standard, null when the schema gives none
     */
    public static String getEDIElemRef(Schema schema) {
        return schema.getProp(EDI_ELEMENT_REF);
    }
}
