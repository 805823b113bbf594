package org.talend.transform.io.flat;

import java.nio.ByteOrder;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.config.FlatRepConfig;

/**
 * The configuration of a flat representation. It is cached and shared by the executions of a map, so it does not
 * change once built: for input, that is once {@link FlatElemBuilder} has set its element tree.
 */
public class FlatConfiguration implements RepConfiguration {

    private static final String DEFAULT_ENCODING = "UTF-8";

    private static final String DEFAULT_NEW_LINE = "\n";

    private static final String DEFAULT_OUTPUT_DELIMITER = ",";

    private final boolean _positional;

    private final boolean _binaryPhysicalEncoding;

    private final String _encoding;

    private final ByteOrder _byteOrder;

    private final boolean _binaryEncodeDecimals;

    private final String _newLine;

    private final boolean _outputAsDelimited;

    private final String _outputDelimiter;

    private final boolean _padOutputAsDelimited;

    private final boolean _outputDelimitedHeader;

    private final boolean _padOccurs;

    private final boolean _truncatable;

    private final boolean _ignoreAmbiguousInitTerms;

    /** the element tree read along, for input */
    private FlatElemNode _rootDelimElem;

    public FlatConfiguration(FlatRepConfig repConfig) {
        _positional = repConfig.getPositional();
        _binaryPhysicalEncoding = repConfig.getBinaryPhysicalEncoding();
        _encoding = orDefault(repConfig.getEncoding(), DEFAULT_ENCODING);
        _byteOrder = "LITTLE_ENDIAN".equals(repConfig.getByteOrder()) ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
        _binaryEncodeDecimals = repConfig.getBinaryEncodeDecimals();
        _newLine = orDefault(repConfig.getNewLine(), DEFAULT_NEW_LINE);
        _outputAsDelimited = repConfig.getOutputAsDelimited();
        _outputDelimiter = orDefault(repConfig.getOutputDelimiter(), DEFAULT_OUTPUT_DELIMITER);
        _padOutputAsDelimited = repConfig.getPadOutputAsDelimited();
        _outputDelimitedHeader = repConfig.getOutputDelimitedHeader();
        _padOccurs = repConfig.getPadOccurs();
        _truncatable = repConfig.getTruncatable();
        _ignoreAmbiguousInitTerms = repConfig.getIgnoreAmbiguousInitTerms();
    }

    private static String orDefault(String value, String defaultValue) {
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    /** @return true if each field takes its maximum length, false if it takes what its value needs */
    public boolean isPositional() {
        return _positional;
    }

    /** @return true if the data are bytes: numbers binary, text in the encoding, one byte a char */
    public boolean isBinaryPhysicalEncoding() {
        return _binaryPhysicalEncoding;
    }

    public String getEncodingOrDefault() {
        return _encoding;
    }

    /** @return the byte order of binary numbers (BIG_ENDIAN unless LITTLE_ENDIAN is configured) */
    public ByteOrder getByteOrder() {
        return _byteOrder;
    }

    /** @return true if decimals are written packed */
    public boolean isBinaryEncodeDecimals() {
        return _binaryEncodeDecimals;
    }

    /** @return the line end, never null */
    public String getNewLineToUse() {
        return _newLine;
    }

    /** @return true if the fields are written joined by the output delimiter, a row a line */
    public boolean isOutputAsDelimited() {
        return _outputAsDelimited;
    }

    /** @return the delimiter of the fields written as delimited, never null */
    public String getOutputDelimiterToUse() {
        return _outputDelimiter;
    }

    /** @return true if the fields written as delimited keep their padding and trailing spaces */
    public boolean isPadOutputAsDelimited() {
        return _padOutputAsDelimited;
    }

    /** @return true if a header line of the field names comes first */
    public boolean isOutputDelimitedHeader() {
        return _outputDelimitedHeader;
    }

    /** @return true if arrays are written with empty occurrences up to their maximum */
    public boolean isPadOccurs() {
        return _padOccurs;
    }

    /** @return true if a positional record may end (its terminator) before its last fields */
    public boolean isTruncatable() {
        return _truncatable;
    }

    /**
     * @return true if, when two elements have the same initiator or terminator where the reader looks for them, the
     *         first one is taken; false if that is an error of the schema
     */
    public boolean isIgnoreAmbiguousInitTerms() {
        return _ignoreAmbiguousInitTerms;
    }

    public FlatElemNode getRootDelimElem() {
        return _rootDelimElem;
    }

    public void setRootDelimElem(FlatElemNode rootDelimElem) {
        _rootDelimElem = rootDelimElem;
    }
}
