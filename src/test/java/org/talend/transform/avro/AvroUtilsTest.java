/*
 * Checks that AvroUtils.toAvroValue turns text into the Avro value of a logical type and that
 * fromAvroDatum turns that value back into canonical text. It covers date, time-millis,
 * timestamp-millis, decimal on bytes and on fixed, and duration on a 12-byte fixed. Each case goes
 * through roundTrip, which asserts the text given back and returns the value so its raw form can
 * be checked as well. The last test expects IllegalArgumentException for text out of range.
 */
package org.talend.transform.avro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericFixed;
import org.junit.Test;

public class AvroUtilsTest {

    private static Schema schema(String json) {
        return new Schema.Parser().parse(json);
    }

    /**
     * The expected text can differ from the input because it is the canonical form, for example
     * with the offset applied or the scale padded.
     */
    private static Object roundTrip(Schema schema, String text, String expectedText) {
        Object value = AvroUtils.toAvroValue(schema, text);
        assertEquals(expectedText, AvroUtils.fromAvroDatum(schema, value));
        return value;
    }

    @Test
    public void dateAndTimeRoundTrip() {
        Schema date = schema("{\"type\":\"int\",\"logicalType\":\"date\"}");
        // Dates are days since 1970-01-01, so the second of January gives 1; the offset of the
        // second date is dropped, leaving its calendar day.
        assertEquals(1, roundTrip(date, "1970-01-02", "1970-01-02"));
        roundTrip(date, "2020-02-29+02:00", "2020-02-29");

        Schema time = schema("{\"type\":\"int\",\"logicalType\":\"time-millis\"}");
        // 13:20:00.5 is 13*3600000 + 20*60000 + 500 = 48000500 milliseconds of the day; with an
        // offset the time is moved to UTC, so 13:20 at +02:00 becomes 11:20.
        assertEquals(48000500, roundTrip(time, "13:20:00.5", "13:20:00.500"));
        roundTrip(time, "13:20:00+02:00", "11:20:00.000");

        // The schema is a union with null: the logical type of its non-null branch is used, and a
        // null datum gives null text.
        Schema timestamp = schema("[\"null\",{\"type\":\"long\",\"logicalType\":\"timestamp-millis\"}]");
        assertEquals(1001L, roundTrip(timestamp, "1970-01-01T00:00:01.001Z", "1970-01-01T00:00:01.001Z"));
        roundTrip(timestamp, "2020-02-29T13:20:00.5+02:00", "2020-02-29T11:20:00.500Z");
        // A timestamp without an offset is read as UTC.
        roundTrip(timestamp, "2020-02-29T13:20:00", "2020-02-29T13:20:00.000Z");
        assertNull(AvroUtils.fromAvroDatum(timestamp, null));
    }

    @Test
    public void decimalRoundTrip() {
        Schema bytes = schema("{\"type\":\"bytes\",\"logicalType\":\"decimal\",\"precision\":9,\"scale\":2}");
        ByteBuffer bb = (ByteBuffer) roundTrip(bytes, "123.45", "123.45");
        // At scale 2, 123.45 is unscaled 12345, which is 0x3039, stored as two big-endian two's
        // complement bytes.
        assertEquals(ByteBuffer.wrap(new byte[] { 0x30, 0x39 }), bb); // unscaled 12345
        roundTrip(bytes, "1.5", "1.50");
        // Values are brought to the scale: 1.5 is padded to 1.50, and -0.125 is expected as -0.13,
        // with the half rounded away from zero.
        roundTrip(bytes, "-0.125", "-0.13");

        Schema fixed = schema("{\"type\":\"fixed\",\"name\":\"dec\",\"size\":4,\"logicalType\":\"decimal\","
                + "\"precision\":9,\"scale\":2}");
        GenericFixed f = (GenericFixed) roundTrip(fixed, "-1.00", "-1.00");
        // On a fixed, the unscaled -100 is sign-extended to the full size, so 0xFFFFFF9C is -100
        // in four bytes.
        assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x9C }, f.bytes());
        roundTrip(fixed, "123.45", "123.45");
    }

    @Test
    public void durationRoundTrip() {
        Schema duration = schema("{\"type\":\"fixed\",\"name\":\"dur\",\"size\":12,\"logicalType\":\"duration\"}");
        GenericFixed f = (GenericFixed) roundTrip(duration, "P1Y2M3DT4H5M6.789S", "P1Y2M3DT4H5M6.789S");
        // The 12 bytes are three little-endian ints: months (1 year 2 months is 14), days (3), and
        // milliseconds, where 4h5m6.789s is (4*60+5)*60+6 = 14706 seconds, so 14706789.
        ByteBuffer bb = ByteBuffer.wrap(f.bytes()).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(14, bb.getInt());
        assertEquals(3, bb.getInt());
        assertEquals(((4 * 60 + 5) * 60 + 6) * 1000 + 789, bb.getInt());
        roundTrip(duration, "PT0.5S", "PT0.5S");
        // Fractional seconds are written only as long as needed, and a zero duration comes back as
        // PT0S.
        roundTrip(duration, "P0D", "PT0S");
    }

    @Test
    public void invalidValues() {
        Schema date = schema("{\"type\":\"int\",\"logicalType\":\"date\"}");
        // Month 13 is rejected rather than rolled over into the next year.
        assertThrows(IllegalArgumentException.class, () -> AvroUtils.toAvroValue(date, "2020-13-01"));
        Schema duration = schema("{\"type\":\"fixed\",\"name\":\"dur\",\"size\":12,\"logicalType\":\"duration\"}");
        // The duration type holds only non-negative counts, so a negative duration is rejected.
        assertThrows(IllegalArgumentException.class, () -> AvroUtils.toAvroValue(duration, "-P1D"));
        Schema fixed = schema("{\"type\":\"fixed\",\"name\":\"dec\",\"size\":1,\"logicalType\":\"decimal\","
                + "\"precision\":2,\"scale\":0}");
        // 128 needs three digits against precision 2, and it lies outside -128..127, the range of
        // one signed byte.
        assertThrows(IllegalArgumentException.class, () -> AvroUtils.toAvroValue(fixed, "128"));
    }
}
