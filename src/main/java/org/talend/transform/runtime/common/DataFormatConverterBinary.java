package org.talend.transform.runtime.common;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts numbers (and binary data) between their XML lexical form and a binary or number data format. A binary
 * value holds one byte (0-255) per char, in the data and in {@link #getOutputBuffer()}.
 * <p>
 * What is converted:
 * <ul>
 * <li>{@link CommonDataFormats#BINARY_BIG_ENDIAN}, {@link CommonDataFormats#BINARY_LITTLE_ENDIAN}: a binary number in
 * that byte order, whatever {@code bigEndian} says (see below for the layout).</li>
 * <li>No data format, integer, float or double data type, {@code b1} (not encode) false: a binary number in the order
 * given by {@code bigEndian}. Integers are two's complement (unsigned for the unsigned types) of {@code minSize} bytes,
 * or of the size of the data type when {@code minSize} is not positive; float and double are IEEE 754. Other data
 * types (a decimal) are the two's complement of the value times 10^{@code scale}.</li>
 * <li>No data format, decimal data type, {@code b2} (not binary-encode decimals) false: packed decimal (two digits a
 * byte, sign in the last half byte: C positive, D negative), {@code scale} implied decimal places, {@code minSize}
 * bytes or the bytes the digits need.</li>
 * <li>No data format, binary data type: the base64 text of the XML form and the raw bytes.</li>
 * <li>{@code sap_int}, {@code sap_dec}: SAP number text, the sign after the digits ({@code 123.45-}); {@code sap_dec}
 * is written with {@code scale} decimal places when {@code scale} is positive.</li>
 * </ul>
 * Any other case is "no conversion" (-1). A value that does not fit (not a number, more digits or bytes than the size
 * or the data type allows, decimal places that would be lost) throws a {@link ConversionException} with code 307.
 * {@code input} true reads (binary or number format to XML text), false writes.
 */
public class DataFormatConverterBinary implements BinaryConverter {

    // CommonTypes codes
    private static final int BINARY = 3;
    private static final int SINT8 = 10, SINT16 = 11, SINT32 = 12, SINT64 = 13;
    private static final int UINT8 = 14, UINT16 = 15, UINT32 = 16, UINT64 = 17;
    private static final int FLOAT = 20, DOUBLE = 21, DECIMAL = 22;

    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");
    private static final Pattern FLOATING = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?|NaN|[+-]?INF");
    private static final Pattern SAP_NUMBER = Pattern.compile("([+-]?)(\\d+(?:\\.\\d*)?|\\.\\d+)([+-]?)");

    private static final String HEX = "0123456789ABCDEF";

    private char[] _out = new char[32];

    public DataFormatConverterBinary() {
    }

    @Override
    public char[] getOutputBuffer() {
        return _out;
    }

    @Override
    public int convert(boolean input, byte[] data, int start, int len, int minSize, int dataType, int dataFormat,
            String elemName, String encoding, boolean bigEndian, boolean b1, boolean b2, int scale)
            throws ConversionException {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (data[start + i] & 0xFF);
        }
        return convert(input, chars, 0, len, minSize, dataType, dataFormat, elemName, encoding, bigEndian, b1, b2,
                scale);
    }

    @Override
    public int convert(boolean input, char[] data, int start, int len, int minSize, int dataType, int dataFormat,
            String elemName, String encoding, boolean bigEndian, boolean b1, boolean b2, int scale)
            throws ConversionException {
        if (len <= 0) {
            return -1;
        }
        Conversion c = new Conversion(data, start, len, dataType, dataFormat, elemName);
        switch (dataFormat) {
        case CommonDataFormats.BINARY_BIG_ENDIAN:
            return input ? text(c.readBinary(true, scale)) : bytes(c.writeBinary(true, minSize, scale));
        case CommonDataFormats.BINARY_LITTLE_ENDIAN:
            return input ? text(c.readBinary(false, scale)) : bytes(c.writeBinary(false, minSize, scale));
        case CommonDataFormats.SAP_INT:
        case CommonDataFormats.SAP_DEC:
            return text(input ? c.readSap() : c.writeSap(scale));
        case CommonDataFormats.NONE:
            break;
        default:
            return -1;
        }
        switch (dataType) {
        case SINT8:
        case SINT16:
        case SINT32:
        case SINT64:
        case UINT8:
        case UINT16:
        case UINT32:
        case UINT64:
        case FLOAT:
        case DOUBLE:
            if (b1) {
                return -1;
            }
            return input ? text(c.readBinary(bigEndian, scale)) : bytes(c.writeBinary(bigEndian, minSize, scale));
        case DECIMAL:
            if (b2) {
                return -1;
            }
            return input ? text(c.readPacked(scale)) : bytes(c.writePacked(minSize, scale));
        case BINARY:
            return input ? text(Base64.getEncoder().encodeToString(c.bytes())) : bytes(c.decodeBase64());
        default:
            return -1;
        }
    }

    private int text(String s) {
        if (_out.length < s.length()) {
            _out = new char[s.length()];
        }
        s.getChars(0, s.length(), _out, 0);
        return s.length();
    }

    private int bytes(byte[] b) {
        if (_out.length < b.length) {
            _out = new char[b.length];
        }
        for (int i = 0; i < b.length; i++) {
            _out[i] = (char) (b[i] & 0xFF);
        }
        return b.length;
    }

    /** One value being converted. */
    private static final class Conversion {
        final char[] _data;
        final int _start;
        final int _len;
        final int _dataType;
        final int _format;
        final String _elemName;

        Conversion(char[] data, int start, int len, int dataType, int format, String elemName) {
            _data = data;
            _start = start;
            _len = len;
            _dataType = dataType;
            _format = format;
            _elemName = elemName;
        }

        ConversionException error(String reason) {
            String value = value();
            return new ConversionException(DataFormatConverterDate.RUNTIME_ERROR_IN_TYPE_CONVERSION, _elemName, value,
                    "Value '" + value + "'" + (_elemName != null ? " of " + _elemName : "")
                            + " does not fit data format " + formatName() + ": " + reason);
        }

        private String formatName() {
            if (_format != CommonDataFormats.NONE) {
                return CommonDataFormats.describe(_format);
            }
            return _dataType == DECIMAL ? "packed decimal" : _dataType == BINARY ? "binary" : "binary number";
        }

        /** @return the value for messages: the text, or the bytes in hexadecimal when binary */
        private String value() {
            String text = new String(_data, _start, _len);
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c < 0x20 || c > 0x7E) {
                    StringBuilder sb = new StringBuilder("0x");
                    for (int j = 0; j < _len; j++) {
                        sb.append(HEX.charAt((_data[_start + j] >> 4) & 0xF)).append(HEX.charAt(_data[_start + j] & 0xF));
                    }
                    return sb.toString();
                }
            }
            return text;
        }

        String text() {
            return new String(_data, _start, _len).trim();
        }

        byte[] bytes() throws ConversionException {
            byte[] b = new byte[_len];
            for (int i = 0; i < _len; i++) {
                char c = _data[_start + i];
                check(c <= 0xFF, "binary data holds one byte a char");
                b[i] = (byte) c;
            }
            return b;
        }

        private void check(boolean ok, String reason) throws ConversionException {
            if (!ok) {
                throw error(reason);
            }
        }

        // ---------------------------------------------------------------- binary numbers

        byte[] writeBinary(boolean bigEndian, int minSize, int scale) throws ConversionException {
            String text = text();
            if (_dataType == FLOAT || _dataType == DOUBLE) {
                long bits;
                int size;
                check(FLOATING.matcher(text).matches(), "not a number");
                String t = text.endsWith("INF") ? text.replace("INF", "Infinity") : text;
                if (_dataType == FLOAT) {
                    bits = Float.floatToIntBits(Float.parseFloat(t)) & 0xFFFFFFFFL;
                    size = 4;
                } else {
                    bits = Double.doubleToLongBits(Double.parseDouble(t));
                    size = 8;
                }
                return order(toBytes(BigInteger.valueOf(bits), size), bigEndian);
            }
            BigInteger v = unscaled(text, scale);
            checkTypeRange(v);
            int size = minSize > 0 ? minSize : typeSize();
            if (size <= 0) {
                size = v.bitLength() / 8 + 1;
            }
            if (isUnsigned()) {
                check(v.bitLength() <= size * 8, "does not fit in " + size + " bytes");
            } else {
                check(v.bitLength() < size * 8, "does not fit in " + size + " bytes");
            }
            return order(toBytes(v, size), bigEndian);
        }

        String readBinary(boolean bigEndian, int scale) throws ConversionException {
            byte[] b = order(bytes(), bigEndian);
            if (_dataType == FLOAT || _dataType == DOUBLE) {
                int size = _dataType == FLOAT ? 4 : 8;
                check(b.length == size, size + " bytes expected");
                long bits = new BigInteger(1, b).longValue();
                String s = _dataType == FLOAT ? Float.toString(Float.intBitsToFloat((int) bits)) : Double
                        .toString(Double.longBitsToDouble(bits));
                return s.equals("Infinity") ? "INF" : s.equals("-Infinity") ? "-INF" : s;
            }
            BigInteger v = isUnsigned() ? new BigInteger(1, b) : new BigInteger(b);
            checkTypeRange(v);
            return toText(v, scale);
        }

        /** Big-endian bytes, reversed for little-endian. */
        private byte[] order(byte[] b, boolean bigEndian) {
            if (!bigEndian) {
                for (int i = 0, j = b.length - 1; i < j; i++, j--) {
                    byte t = b[i];
                    b[i] = b[j];
                    b[j] = t;
                }
            }
            return b;
        }

        private byte[] toBytes(BigInteger v, int size) {
            byte[] b = new byte[size];
            for (int i = 0; i < size; i++) {
                b[i] = (byte) v.shiftRight(8 * (size - 1 - i)).intValue();
            }
            return b;
        }

        private boolean isUnsigned() {
            return _dataType >= UINT8 && _dataType <= UINT64;
        }

        private int typeSize() {
            switch (_dataType) {
            case SINT8:
            case UINT8:
                return 1;
            case SINT16:
            case UINT16:
                return 2;
            case SINT32:
            case UINT32:
                return 4;
            case SINT64:
            case UINT64:
                return 8;
            default:
                return -1;
            }
        }

        private void checkTypeRange(BigInteger v) throws ConversionException {
            int size = typeSize();
            if (size > 0) {
                boolean ok = isUnsigned() ? v.signum() >= 0 && v.bitLength() <= size * 8 : v.bitLength() < size * 8;
                check(ok, "out of the range of the data type");
            }
        }

        // ---------------------------------------------------------------- packed decimal

        byte[] writePacked(int minSize, int scale) throws ConversionException {
            BigInteger v = unscaled(text(), scale);
            String digits = v.abs().toString();
            int needed = (digits.length() + 2) / 2; // digits and the sign half byte
            int size = minSize > 0 ? minSize : needed;
            check(needed <= size, "more digits than " + size + " bytes hold");
            byte[] b = new byte[size];
            int nibble = size * 2 - 1; // the sign
            setNibble(b, nibble, v.signum() < 0 ? 0xD : 0xC);
            for (int i = digits.length() - 1; i >= 0 && nibble > 0; i--) {
                setNibble(b, --nibble, digits.charAt(i) - '0');
            }
            return b;
        }

        String readPacked(int scale) throws ConversionException {
            byte[] b = bytes();
            StringBuilder digits = new StringBuilder();
            for (int n = 0; n < b.length * 2 - 1; n++) {
                int d = nibble(b, n);
                check(d <= 9, "not a packed decimal digit");
                digits.append((char) ('0' + d));
            }
            int sign = nibble(b, b.length * 2 - 1);
            check(sign >= 0xA, "not a packed decimal sign");
            BigInteger v = digits.length() == 0 ? BigInteger.ZERO : new BigInteger(digits.toString());
            return toText(sign == 0xD || sign == 0xB ? v.negate() : v, scale);
        }

        private void setNibble(byte[] b, int n, int v) {
            b[n / 2] |= (n % 2 == 0) ? v << 4 : v;
        }

        private int nibble(byte[] b, int n) {
            return (n % 2 == 0) ? (b[n / 2] >> 4) & 0xF : b[n / 2] & 0xF;
        }

        // ---------------------------------------------------------------- SAP text

        String writeSap(int scale) throws ConversionException {
            BigDecimal v = decimal(text());
            String s;
            if (_format == CommonDataFormats.SAP_INT) {
                BigInteger i = integral(v);
                checkTypeRange(i);
                s = i.abs().toString();
            } else {
                if (scale > 0) {
                    try {
                        v = v.setScale(scale);
                    } catch (ArithmeticException e) {
                        throw error("more than " + scale + " decimal places");
                    }
                }
                s = v.abs().toPlainString();
            }
            return v.signum() < 0 ? s + "-" : s;
        }

        String readSap() throws ConversionException {
            Matcher m = SAP_NUMBER.matcher(text());
            check(m.matches() && (m.group(1).isEmpty() || m.group(3).isEmpty()), "not a number");
            BigDecimal v = new BigDecimal(m.group(2));
            if ("-".equals(m.group(1)) || "-".equals(m.group(3))) {
                v = v.negate();
            }
            if (_format == CommonDataFormats.SAP_INT) {
                BigInteger i = integral(v);
                checkTypeRange(i);
                return i.toString();
            }
            return v.toPlainString();
        }

        // ---------------------------------------------------------------- base64

        byte[] decodeBase64() throws ConversionException {
            try {
                return Base64.getDecoder().decode(text().replaceAll("\\s", ""));
            } catch (IllegalArgumentException e) {
                throw error("not base64");
            }
        }

        // ---------------------------------------------------------------- helpers

        private BigDecimal decimal(String text) throws ConversionException {
            check(NUMBER.matcher(text).matches(), "not a number");
            return new BigDecimal(text);
        }

        private BigInteger integral(BigDecimal v) throws ConversionException {
            try {
                return v.toBigIntegerExact();
            } catch (ArithmeticException e) {
                throw error("not an integer");
            }
        }

        /** @return the value times 10^scale, which must be a whole number */
        private BigInteger unscaled(String text, int scale) throws ConversionException {
            BigDecimal v = decimal(text);
            try {
                return v.movePointRight(Math.max(scale, 0)).toBigIntegerExact();
            } catch (ArithmeticException e) {
                throw error(scale > 0 ? "more than " + scale + " decimal places" : "not an integer");
            }
        }

        private String toText(BigInteger v, int scale) {
            return scale > 0 ? new BigDecimal(v, scale).toPlainString() : v.toString();
        }
    }
}
