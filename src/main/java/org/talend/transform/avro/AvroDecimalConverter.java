package org.talend.transform.avro;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;

import org.apache.avro.Conversions;
import org.apache.avro.LogicalType;
import org.apache.avro.LogicalTypes;
import org.apache.avro.Schema;
import org.apache.avro.generic.GenericFixed;

/**
 * Conversion between {@link BigDecimal} and the Avro decimal logical type, in bytes or fixed. A value is first rescaled
 * (rounding half up) to the scale of the schema.
 */
public final class AvroDecimalConverter {

    private static final Conversions.DecimalConversion DECIMAL_CONVERSION = new Conversions.DecimalConversion();

    private AvroDecimalConverter() {
        // nothing to do.
    }

    public static ByteBuffer toBytes(BigDecimal value, Schema schema) {
        return DECIMAL_CONVERSION.toBytes(rescale(value, schema), schema, decimalType(schema));
    }

    public static GenericFixed toFixed(BigDecimal value, Schema schema) {
        BigDecimal rescaled = rescale(value, schema);
        if (rescaled.unscaledValue().bitLength() >= schema.getFixedSize() * 8) {
            throw new IllegalArgumentException(
                    "Decimal " + value + " does not fit in " + schema.getFixedSize() + " bytes: " + schema);
        }
        return DECIMAL_CONVERSION.toFixed(rescaled, schema, decimalType(schema));
    }

    public static BigDecimal fromBytes(ByteBuffer value, Schema schema) {
        // the conversion reads the buffer: let it read a copy so that the datum stays readable
        return DECIMAL_CONVERSION.fromBytes(value.duplicate(), schema, decimalType(schema));
    }

    public static BigDecimal fromFixed(GenericFixed value, Schema schema) {
        return DECIMAL_CONVERSION.fromFixed(value, schema, decimalType(schema));
    }

    private static BigDecimal rescale(BigDecimal value, Schema schema) {
        return value.setScale(AvroSchemaUtils.getLogicalTypeDecimalScale(schema), RoundingMode.HALF_UP);
    }

    private static LogicalType decimalType(Schema schema) {
        return LogicalTypes.decimal(AvroSchemaUtils.getLogicalTypeDecimalPrecision(schema),
                AvroSchemaUtils.getLogicalTypeDecimalScale(schema));
    }
}
