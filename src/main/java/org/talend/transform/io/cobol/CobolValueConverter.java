package org.talend.transform.io.cobol;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.talend.transform.avro.MiscUtils;
import org.talend.transform.schema.SchemaCobolConstants.CobolDecimalType;

/**
 * Converts the bytes of COBOL fields to values. An error is not thrown: its message is set in the context, and
 * the value returned is then meaningless.
 */
public class CobolValueConverter {

    /** Zoned sign characters for +0..+9 and -0..-9: the EBCDIC sign nibbles C and D, or the same text in ASCII */
    private static final String POSITIVE_ZONED_SIGNS = "{ABCDEFGHI";
    private static final String NEGATIVE_ZONED_SIGNS = "}JKLMNOPQR";
    /** A display number: a sign before or after, an optional decimal point */
    private static final Pattern DISPLAY_DECIMAL = Pattern.compile("([+-]?)([0-9]+\\.?[0-9]*|\\.[0-9]+)([+-]?)");
    private static final Pattern DIGITS = Pattern.compile("[0-9]+");

    private final CobolConfiguration _config;
    private final CobolSaxReaderContext _context;
    private final byte _space;

    private final Decimal _zonedDec = new Decimal(CobolDecimalType.ZONED);
    private final Decimal _packedDec = new Decimal(CobolDecimalType.PACKED);
    private final Decimal _displayDec = new Decimal(CobolDecimalType.DISPLAY);
    private final BinaryInt _binaryInt = new BinaryInt();
    private final Text _string = new Text();
    private final Bytes _bytes = new Bytes();
    private final FloatingPoint _float = new FloatingPoint();

    public CobolValueConverter(CobolConfiguration config, CobolSaxReaderContext context) {
        _config = config;
        _context = context;
        _space = " ".getBytes(config.getCharset())[0];
    }

    public Decimal getZonedDec() {
        return _zonedDec;
    }

    public Decimal getPackedDec() {
        return _packedDec;
    }

    public Decimal getDisplayDec() {
        return _displayDec;
    }

    public BinaryInt getBinaryInt() {
        return _binaryInt;
    }

    public Text getString() {
        return _string;
    }

    public Bytes getBytes() {
        return _bytes;
    }

    public FloatingPoint getFloat() {
        return _float;
    }

    private void error(String msgId, Object... args) {
        _context.setConvertErrorMsg(Messages.getMessage(msgId, args));
    }

    /**
     * Decimals of one COBOL type. A field that holds no number of its type has no value: that is an error, or a
     * warning when the configuration allows any character for the type.
     */
    public final class Decimal {

        private final CobolDecimalType _type;

        private Decimal(CobolDecimalType type) {
            _type = type;
        }

        /** @return the number, or null when the field has none */
        public BigDecimal asBigDecimal(byte[] b, int off, int len, int scale) {
            switch (_type) {
            case PACKED:
                return packed(b, off, len, scale);
            case ZONED:
                return zoned(new String(b, off, len, _config.getCharset()), scale);
            default:
                return display(new String(b, off, len, _config.getCharset()), scale);
            }
        }

        /** Two digits a byte, the last byte a digit and the sign: C, A, E or F positive, D or B negative */
        private BigDecimal packed(byte[] b, int off, int len, int scale) {
            if (_config.isAllowSpacesForPackedDecimals() && isSpaces(b, off, len)) {
                return null;
            }
            StringBuilder digits = new StringBuilder(2 * len);
            for (int i = off; i < off + len; i++) {
                digits.append(Character.forDigit((b[i] >> 4) & 0xF, 16)).append(Character.forDigit(b[i] & 0xF, 16));
            }
            int sign = Character.digit(digits.charAt(digits.length() - 1), 16);
            digits.setLength(digits.length() - 1);
            if (sign < 0xA || !DIGITS.matcher(digits).matches()) {
                return invalid(_config.isAllowAnyCharForPackedDecimals(), b, off, len);
            }
            BigDecimal value = new BigDecimal(new BigInteger(digits.toString()), scale);
            return (sign == 0xB || sign == 0xD) ? value.negate() : value;
        }

        /** Digits, the sign in the zone of the last one */
        private BigDecimal zoned(String text, int scale) {
            char last = text.charAt(text.length() - 1);
            int positive = POSITIVE_ZONED_SIGNS.indexOf(last);
            int negative = NEGATIVE_ZONED_SIGNS.indexOf(last);
            int lastDigit = Math.max(positive, negative);
            String digits = lastDigit < 0 ? text : text.substring(0, text.length() - 1) + lastDigit;
            if (!DIGITS.matcher(digits).matches()) {
                return invalid(_config.isAllowAnyCharForZonedDecimals(), text);
            }
            BigDecimal value = new BigDecimal(new BigInteger(digits), scale);
            return negative >= 0 ? value.negate() : value;
        }

        /** Text digits with a sign before or after; without a decimal point the scale places it */
        private BigDecimal display(String text, int scale) {
            Matcher m = DISPLAY_DECIMAL.matcher(text.trim());
            if (!m.matches() || (!m.group(1).isEmpty() && !m.group(3).isEmpty())) {
                return invalid(_config.isAllowAnyCharForDisplayDecimals(), text);
            }
            String number = m.group(2);
            BigDecimal value = number.indexOf('.') < 0 ? new BigDecimal(new BigInteger(number), scale)
                    : new BigDecimal(number);
            return ("-".equals(m.group(1)) || "-".equals(m.group(3))) ? value.negate() : value;
        }

        private boolean isSpaces(byte[] b, int off, int len) {
            for (int i = off; i < off + len; i++) {
                if (b[i] != _space) {
                    return false;
                }
            }
            return true;
        }

        private BigDecimal invalid(boolean allowAnyChar, byte[] b, int off, int len) {
            return invalid(allowAnyChar, MiscUtils.printHexBinary(Arrays.copyOfRange(b, off, off + len)));
        }

        private BigDecimal invalid(boolean allowAnyChar, String content) {
            if (allowAnyChar) {
                _context.warning("CobolSaxReader.InvalidDecimalIgnored", _type.name(), content);
            } else {
                error("CobolValueConverter.InvalidDecimal", _type.name());
            }
            return null;
        }
    }

    /** Signed binary integers (COMP) of 1 to 8 bytes, in the configured byte order */
    public final class BinaryInt {

        private BinaryInt() {
        }

        public int asInt(byte[] b, int off, int len) {
            long value = asLong(b, off, len);
            if (value != (int) value) {
                error("CobolValueConverter.IntOverflow", Long.toString(value));
            }
            return (int) value;
        }

        public long asLong(byte[] b, int off, int len) {
            if (len < 1 || len > 8) {
                error("CobolValueConverter.InvalidBinarySize", Integer.toString(len));
                return 0;
            }
            boolean bigEndian = _config.getByteOrder() == ByteOrder.BIG_ENDIAN;
            long value = 0;
            for (int i = 0; i < len; i++) {
                int index = bigEndian ? off + i : off + len - 1 - i;
                value = (value << 8) | (b[index] & 0xFF);
            }
            int unused = 64 - 8 * len;
            return (value << unused) >> unused; // extends the sign
        }
    }

    /** Text in the configured encoding */
    public final class Text {

        private Text() {
        }

        public String asString(byte[] b, int off, int len) {
            return new String(b, off, len, _config.getCharset());
        }
    }

    /** Binary content, as base64 text */
    public final class Bytes {

        private Bytes() {
        }

        public String asBase64(byte[] b) {
            return MiscUtils.printBase64Binary(b);
        }
    }

    /** IEEE 754 floating point numbers in the configured byte order: 4 bytes (COMP-1) or 8 bytes (COMP-2) */
    public final class FloatingPoint {

        private FloatingPoint() {
        }

        public float asFloat(byte[] b, int off, int len) {
            if (len != 4) {
                error("CobolValueConverter.InvalidFloatSize", Integer.toString(len), "4");
                return 0;
            }
            return ByteBuffer.wrap(b, off, len).order(_config.getByteOrder()).getFloat();
        }

        public double asDouble(byte[] b, int off, int len) {
            if (len != 8) {
                error("CobolValueConverter.InvalidFloatSize", Integer.toString(len), "8");
                return 0;
            }
            return ByteBuffer.wrap(b, off, len).order(_config.getByteOrder()).getDouble();
        }
    }
}
