package org.talend.transform.io.cobol;

import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.config.CobolRepConfig;

/**
 * The COBOL options of an input element; read-only, since it is shared by the executions of a map.
 * A missing option takes its default: no limit for the occurs, the other flags false.
 */
public class CobolConfiguration implements RepConfiguration {

    private final CobolRepConfig _avscConfig;
    private final Charset _charset;
    private final ByteOrder _byteOrder;

    public CobolConfiguration(CobolRepConfig avscConfig) {
        _avscConfig = avscConfig;
        _charset = Charset.forName(avscConfig.getEncoding() == null ? "IBM037" : avscConfig.getEncoding());
        _byteOrder = "LITTLE_ENDIAN".equals(avscConfig.getByteOrder()) ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
    }

    /** The encoding of the text, zoned and display fields. */
    public Charset getCharset() {
        return _charset;
    }

    /** The byte order of the binary and floating point fields. */
    public ByteOrder getByteOrder() {
        return _byteOrder;
    }

    public int getLargeOccursErrorThreshold() {
        Integer threshold = _avscConfig.getLargeOccursErrorThreshold();
        return threshold == null ? 0 : threshold;
    }

    public boolean isPadDecimalsOnReadWithLeadingZeroes() {
        return isSet(_avscConfig.getPadDecimalsOnReadWithLeadingZeroes());
    }

    /** A packed field made of spaces has no value instead of being an error. */
    public boolean isAllowSpacesForPackedDecimals() {
        return isSet(_avscConfig.getAllowSpacesForPackedDecimals());
    }

    /** A display decimal field that holds no number has no value and gives a warning instead of an error. */
    public boolean isAllowAnyCharForDisplayDecimals() {
        return isSet(_avscConfig.getAllowAnyCharForDisplayDecimals());
    }

    /** A zoned field that holds no zoned number has no value and gives a warning instead of an error. */
    public boolean isAllowAnyCharForZonedDecimals() {
        return isSet(_avscConfig.getAllowAnyCharForZonedDecimals());
    }

    /** A packed field that holds no packed number has no value and gives a warning instead of an error. */
    public boolean isAllowAnyCharForPackedDecimals() {
        return isSet(_avscConfig.getAllowAnyCharForPackedDecimals());
    }

    /** The input is RECFM VB: blocks and records prefixed by their descriptor words. */
    public boolean getInputVariableBlockedFormat() {
        return isSet(_avscConfig.getInputVariableBlockedFormat());
    }

    private static boolean isSet(Boolean flag) {
        return flag != null && flag;
    }
}
