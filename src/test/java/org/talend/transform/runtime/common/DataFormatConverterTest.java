/*
 * Checks the date and binary converters by turning values between plain text and a data format, in
 * both directions. The date helper passes characters in and returns the converted text, or null
 * when the converter returns a negative length. The binary helpers turn text into bytes shown as
 * uppercase hexadecimal, and read such hexadecimal back into text. Each converter instance is
 * reused across the calls of a test, and its result is copied out of its output buffer up to the
 * returned length. A value that does not fit its format must throw a ConversionException whose
 * message begins with "Value '<value>' of ".
 */
package org.talend.transform.runtime.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DataFormatConverterTest {

    private static final int DATE_TIME = 30; // CommonTypes
    private static final int DATE = 31;
    private static final int SINT16 = 11;
    private static final int SINT32 = 12;
    private static final int DECIMAL = 22;

    /**
     * Each helper copies the result out of the converter's buffer right after the call, because
     * the next convert on the same converter writes into that buffer again.
     */
    private final DataFormatConverterDate _dates = new DataFormatConverterDate();
    private final DataFormatConverterBinary _binary = new DataFormatConverterBinary();

    /**
     * An input of true reads the data format into ISO text, as "20240131" to "2024-01-31", and
     * false writes ISO text into the format; a negative length is returned as null.
     */
    private String date(boolean input, String value, int dataType, int format) throws ConversionException {
        int len = _dates.convert(input, value.toCharArray(), 0, value.length(), -1, -1, dataType, format, "d", null);
        return len < 0 ? null : new String(_dates.getOutputBuffer(), 0, len);
    }

    /** Text to binary with the given byte order; the bytes in hexadecimal. */
    private String toBinary(String value, int dataType, int format, boolean bigEndian, int scale)
            throws ConversionException {
        // The first argument false converts text into bytes; scale gives the number of implied
        // decimal places.
        int len = _binary.convert(false, value.toCharArray(), 0, value.length(), -1, dataType, format, "n", null,
                bigEndian, false, false, scale);
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // Each output byte becomes two uppercase hex digits, so 258 in four big-endian bytes
            // reads "00000102".
            hex.append(String.format("%02X", (int) _binary.getOutputBuffer()[i]));
        }
        return hex.toString();
    }

    private String fromBinary(String hex, int dataType, int format, boolean bigEndian, int scale)
            throws ConversionException {
        // Each pair of hex digits is parsed in base 16 and cast to a byte, so "FE" becomes -2; the
        // string is expected to have an even length.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // The first argument true converts the bytes back into text.
        int len = _binary.convert(true, bytes, 0, bytes.length, -1, dataType, format, "n", null, bigEndian, false,
                false, scale);
        return new String(_binary.getOutputBuffer(), 0, len);
    }

    @Test
    public void datesConvertBothWays() throws Exception {
        assertEquals("2024-01-31", date(true, "20240131", DATE, CommonDataFormats.DATE_CCYYMMDD));
        assertEquals("20240131", date(false, "2024-01-31", DATE, CommonDataFormats.DATE_CCYYMMDD));
        assertEquals("2024-01-31", date(true, "310124", DATE, CommonDataFormats.DATE_DDMMYY));
        assertEquals("310124", date(false, "2024-01-31", DATE, CommonDataFormats.DATE_DDMMYY));
        assertEquals("2024-01-31T12:30:15", date(true, "20240131123015", DATE_TIME,
                CommonDataFormats.DATETIME_CCYYMMDDHHMMSS));
        assertEquals("20240131123015", date(false, "2024-01-31T12:30:15", DATE_TIME,
                CommonDataFormats.DATETIME_CCYYMMDDHHMMSS));
        // a date read for a dateTime is at midnight; a coarser format holds the period of the value
        assertEquals("2024-01-31T00:00:00", date(true, "20240131", DATE_TIME, CommonDataFormats.DATE_CCYYMMDD));
        // March falls in the first quarter, so 2024-03-31 is written as year 2024 followed by
        // quarter 1.
        assertEquals("20241", date(false, "2024-03-31", DATE, CommonDataFormats.DATE_CCYYQ));
        // no data format: no conversion
        assertEquals(null, date(true, "20240131", DATE, CommonDataFormats.NONE));
    }

    @Test
    public void twoDigitYearsAre1950To2049() throws Exception {
        // Two-digit years map to the window 1950 to 2049: 49 reads as 2049 and 50 as 1950, and
        // writing a year outside that window throws.
        assertEquals("2049-12-31", date(true, "491231", DATE, CommonDataFormats.DATE_YYMMDD));
        assertEquals("1950-01-01", date(true, "500101", DATE, CommonDataFormats.DATE_YYMMDD));
        assertNotConverted(() -> date(false, "1949-12-31", DATE, CommonDataFormats.DATE_YYMMDD), "1949-12-31");
        assertNotConverted(() -> date(false, "2050-01-01", DATE, CommonDataFormats.DATE_YYMMDD), "2050-01-01");
    }

    @Test
    public void binaryIntegersRoundTripInBothByteOrders() throws Exception {
        // no data format: the byte order of the caller
        assertEquals("00000102", toBinary("258", SINT32, CommonDataFormats.NONE, true, 0));
        // 258 is 0x102, so little-endian order puts the low byte first: 02 01 00 00.
        assertEquals("02010000", toBinary("258", SINT32, CommonDataFormats.NONE, false, 0));
        assertEquals("258", fromBinary("00000102", SINT32, CommonDataFormats.NONE, true, 0));
        assertEquals("258", fromBinary("02010000", SINT32, CommonDataFormats.NONE, false, 0));
        // explicit formats win over the caller's byte order
        assertEquals("FEFF", toBinary("-2", SINT16, CommonDataFormats.BINARY_LITTLE_ENDIAN, true, 0));
        assertEquals("-2", fromBinary("FEFF", SINT16, CommonDataFormats.BINARY_LITTLE_ENDIAN, true, 0));
        assertEquals("FFFE", toBinary("-2", SINT16, CommonDataFormats.BINARY_BIG_ENDIAN, false, 0));
        assertEquals("-2", fromBinary("FFFE", SINT16, CommonDataFormats.BINARY_BIG_ENDIAN, false, 0));
    }

    @Test
    public void decimalsArePackedOrSapText() throws Exception {
        // Packed decimal with scale 2 drops the point and stores one digit per nibble, 1 2 3 4 5,
        // with a final sign nibble D for negative: bytes 12 34 5D.
        assertEquals("12345D", toBinary("-123.45", DECIMAL, CommonDataFormats.NONE, true, 2));
        assertEquals("-123.45", fromBinary("12345D", DECIMAL, CommonDataFormats.NONE, true, 2));
        // The SAP format is ASCII text: scale 2 pads .4 to .40, and the minus sign follows the
        // digits.
        assertEquals("3132332E34302D", toBinary("-123.4", DECIMAL, CommonDataFormats.SAP_DEC, true, 2)); // 123.40-
        // When read back with scale 0, the two decimals written in the text are kept as they
        // stand.
        assertEquals("-123.40", fromBinary("3132332E34302D", DECIMAL, CommonDataFormats.SAP_DEC, true, 0));
    }

    @Test
    public void valuesOutOfTheirFormatThrow() {
        // 30 February does not exist; "2024013" has seven digits; a time is not a date; 70000 is
        // above the 16-bit maximum of 32767; "1.234" has three decimals for a scale of 2.
        assertNotConverted(() -> date(true, "20240230", DATE, CommonDataFormats.DATE_CCYYMMDD), "20240230");
        assertNotConverted(() -> date(true, "2024013", DATE, CommonDataFormats.DATE_CCYYMMDD), "2024013");
        assertNotConverted(() -> date(false, "12:30:00", DATE, CommonDataFormats.DATE_CCYYMMDD), "12:30:00");
        assertNotConverted(() -> toBinary("70000", SINT16, CommonDataFormats.NONE, true, 0), "70000");
        assertNotConverted(() -> toBinary("1.234", DECIMAL, CommonDataFormats.NONE, true, 2), "1.234");
    }

    /**
     * A lambda given as a Supplier could not throw the checked ConversionException, so this
     * interface is used instead.
     */
    private interface Conversion {
        Object run() throws ConversionException;
    }

    /**
     * If the conversion returns, fail throws an AssertionError, which the catch does not take, so
     * the test fails; the message check ties the exception to the given value.
     */
    private static void assertNotConverted(Conversion conversion, String value) {
        try {
            fail("converted to " + conversion.run());
        } catch (ConversionException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Value '" + value + "' of "));
        }
    }
}
