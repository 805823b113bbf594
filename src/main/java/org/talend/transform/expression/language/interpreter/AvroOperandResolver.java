package org.talend.transform.expression.language.interpreter;

/** Gives an expression the value of an operand field read before, by its Avro location. */
public interface AvroOperandResolver {

    /**
     * @param avroLocation the location as {@code AvroLocationBuilder} gives it, e.g. {@code /Root/field/sub}
     * @return the value stored for the field (String, Long, Integer, BigDecimal, Double, Boolean...), null if none
     */
    Object getOperandValue(String avroLocation);
}
