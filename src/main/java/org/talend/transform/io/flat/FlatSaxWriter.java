/*
 * Turns a stream of schema-driven writer events into flat output, either delimited text or
 * fixed-width positional fields, and sends every piece through a FlatSaxWriterOutput. Record and
 * primitive start events place the header, column, offset and initiator, writePrimitive converts,
 * trims or truncates the value, and end events add padding, terminators and row newlines. The
 * methods share a little state: whether a row has started, the last terminator, the current column
 * and the size of the last value. Each value must go start, write, end in that order, because the
 * end step pads from the size the write step records.
 */
package org.talend.transform.io.flat;

import java.nio.ByteOrder;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.SaxWriterEventInfo;
import org.talend.transform.io.SaxWriterException;
import org.talend.transform.runtime.common.BinaryConverter;
import org.talend.transform.runtime.common.CommonDataFormats;
import org.talend.transform.runtime.common.CommonTypes;
import org.talend.transform.runtime.common.ConversionException;
import org.talend.transform.runtime.common.DataFormatConverterBinary;
import org.talend.transform.runtime.common.DataFormatConverterDate;
import org.talend.transform.runtime.common.DateConverter;

public class FlatSaxWriter extends AbstractSaxWriter {

    private static final Logger _log = LoggerFactory.getLogger(FlatSaxWriter.class);

    private static final String PAD_CHARACTER = " ";

    private final FlatConfiguration _config;

    private final FlatSaxWriterOutput _output;

    private final FlatSaxWriterHeader _headerWriter;

    private final FlatSaxWriterArrayPadding _arrayPaddingHelper;

    private final BinaryConverter _binaryConverter = new DataFormatConverterBinary();

    private final DateConverter _dateConverter = new DataFormatConverterDate();

    /**
     * True once the first field of the current delimited row has begun, so no delimiter goes
     * before that field; cleared whenever a newline is written.
     */
    private boolean _rowStarted;

    private boolean _headerWritten;

    /**
     * Characters written since the last newline; it drives positioning by the talend.flat.column
     * property.
     */
    private long _currentColumn;

    private long _startTime;

    /**
     * Decoded terminator of the latest record or primitive, set even when it is not written; a
     * delimiter or newline equal to it is skipped, so terminator "," and delimiter "," give a
     * single comma.
     */
    private String _lastTerminatorWritten;

    /**
     * Length of the last value written, used and then reset to 0 by primitive padding.
     */
    private int _lastPrimitiveSizeWritten;


    /**
     * The header and array-padding helpers get this writer so they can write through its methods
     * and config.
     */
    public FlatSaxWriter(Schema schema, FlatSaxWriterOutput output, FlatConfiguration config) {
        super(schema);
        _output = output;
        _config = config;
        _headerWriter = new FlatSaxWriterHeader(this);
        _arrayPaddingHelper = new FlatSaxWriterArrayPadding(this);
    }

    @Override
    public void startWriter() {
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("Writing ").append(getRootSchema().getName()).append(" started").toString());
        }
        _startTime = System.currentTimeMillis();
    }

    @Override
    public void startRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // Padding comes first, then the header, so the header comes before any byte of the first
        // row; column and offset then place the record before its initiator.
        startArrayPaddingIfNeeded(parentInfo, getCurrentLocation());
        writeHeaderIfNeeded(schema);
        writeColumnIfNeeded(schema);
        writeOffsetIfNeeded(schema);
        writeInitiatorIfNeeded(schema);
    }

    @Override
    public void endRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        endArrayPaddingIfNeeded(parentInfo, getCurrentLocation());
        writeTerminatorIfNeeded(schema);
        writeNewLineIfNeeded(schema);
    }

    @Override
    public void startMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // unsupported...
    }

    @Override
    public void endMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // unsupported...
    }

    @Override
    public void startDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // unsupported...
    }

    @Override
    public void endDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // unsupported...
    }

    @Override
    public void startPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        startArrayPaddingIfNeeded(parentInfo, getCurrentLocation());
        // A primitive outside any row record takes its header from the root schema.
        writeRootHeaderIfNeeded();
        writeDelimiterIfNeeded();
        writeColumnIfNeeded(schema);
        writeOffsetIfNeeded(schema);
        writeInitiatorIfNeeded(schema);
    }

    @Override
    public void writePrimitive(Schema schema, char[] chars, int start, int len, SaxWriterEventInfo.ParentInfo parentInfo) {
        writePrimitive(schema, chars, start, len);
    }

    @Override
    public void endPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // Padding must follow the value and come before the terminator, so a fixed-width field is
        // filled out before its closing mark.
        writePrimitivePaddingIfNeeded(schema);
        endArrayPaddingIfNeeded(parentInfo, getCurrentLocation());
        writeTerminatorIfNeeded(schema);
    }

    @Override
    public void endWriter() {
        long endTime = System.currentTimeMillis();
        if (_log.isDebugEnabled()) {
            _log.debug(
                    new StringBuilder("Writing ").append(getRootSchema().getName()).append(" end. Duration ").append(endTime - _startTime).append("ms").toString());
        }
        // The output is closed here, so nothing may be written after endWriter.
        _output.close(this);
    }

    @Override
    public boolean acceptsOutOfOrderFields() {
        // Fields must arrive in schema order, because output is strictly sequential and
        // position-based.
        return false;
    }

    /**
     * There are three paths: binary physical encoding converts every value with encoding on;
     * otherwise only types that need it are converted, with encoding off; plain text is trimmed if
     * needed. In each path, length is capped in positional mode before writing.
     */
    private void writePrimitive(Schema schema, char[] chars, int start, int len) {
        int actualLen = 0;
        if (_config.isBinaryPhysicalEncoding()) {
            char[] binary = convert(schema, chars, start, len, true);
            actualLen = checkLength(schema, binary.length);
            writeBinary(binary, 0, actualLen);
        } else if (requiresConvert(schema)) {
            char[] binary = convert(schema, chars, start, len, false);
            actualLen = checkLength(schema, binary.length);
            writeBinary(binary, 0, actualLen);
        } else {
            actualLen = checkLength(schema, len);
            String s = trimTrailingSpacesIfNeeded(chars, start, actualLen);
            writeString(s);
        }
        _lastPrimitiveSizeWritten = actualLen;
    }

    /**
     * Trailing spaces are dropped only for delimited output without padding; for example "ab  "
     * with len 4 gives "ab", and all spaces give an empty string. The i > 0 bound stops the scan
     * at start.
     */
    private String trimTrailingSpacesIfNeeded(char[] chars, int start, int len) {
        int actualLen = len;
        if (_config.isOutputAsDelimited() && !_config.isPadOutputAsDelimited()) {
            for (int i = len; i > 0 && chars[start + (i - 1)] == ' '; i--) {
                actualLen--;
            }
        }

        return new String(chars, start, actualLen);
    }

    /**
     * Only positional, non-delimited output is limited; a max of -1 means no limit. With max 5 and
     * len 8, the error is signalled with code 500, and if that returns, only the first 5
     * characters are written.
     */
    private int checkLength(Schema schema, int len) {
        if (_config.isOutputAsDelimited() || !_config.isPositional()) {
            return len;
        }
        int maxSize = AvroSchemaUtils.getMaxLength(schema);
        if (maxSize > -1 && len > maxSize) {
            signalError(500,
                    Messages.getMessage("FlatSaxWriter.MaxSizeExceeded", getCurrentLocation(), maxSize, len));
            return maxSize;
        }

        return len;
    }

    /**
     * The first field of a row only marks the row as started. A later field gets the delimiter
     * unless it equals the last terminator, and writing it clears that terminator so the next
     * field checks afresh.
     */
    protected void writeDelimiterIfNeeded() {
        if (!_config.isOutputAsDelimited()) {
            return;
        }

        if (!_rowStarted) {
            _rowStarted = true;
            return;
        }

        String sep = _config.getOutputDelimiterToUse();
        if (sep != null && !sep.equals(_lastTerminatorWritten)) {
            writeSeparator(sep);
            _lastTerminatorWritten = null;
        }
    }

    /**
     * Writes the delimiter with no check of row or terminator state.
     */
    protected void writeDelimiter() {
        String sep = _config.getOutputDelimiterToUse();
        writeSeparator(sep);
    }

    /**
     * Only row records in delimited mode end with a newline; it is skipped if the row's terminator
     * was that same newline. The row flag resets either way, so the next row starts without a
     * delimiter.
     */
    private void writeNewLineIfNeeded(Schema schema) {
        if (!AvroSchemaUtils.isRow(schema) || !_config.isOutputAsDelimited()) {
            return;
        }

        String newLine = _config.getNewLineToUse();
        if (newLine != null && !newLine.equals(_lastTerminatorWritten)) {
            writeNewLine(newLine);
            _lastTerminatorWritten = null;
        }

        _rowStarted = false;
    }

    private void writeNewLine(String newLine) {
        writeSeparator(newLine);
        _rowStarted = false;
    }

    /**
     * The configured newline also resets _currentColumn, through writeString's check for a newline
     * ending.
     */
    protected void writeNewLine() {
        String newLine = _config.getNewLineToUse();
        writeNewLine(newLine);
    }

    /**
     * The initiator is written unless talend.flat.include.initiator is "true"; a missing initiator
     * decodes to null and writes nothing.
     */
    private void writeInitiatorIfNeeded(Schema schema) {
        if (isIncludeInitiator(schema)) {
            return;
        }

        writeSeparator(getInitiatorToUse(schema));
    }

    /**
     * The terminator is recorded before the include check, so delimiter and newline deduplication
     * sees it even when it is not written.
     */
    private void writeTerminatorIfNeeded(Schema schema) {
        _lastTerminatorWritten = getTerminatorToUse(schema);
        if (isIncludeTerminator(schema)) {
            return;
        }

        writeSeparator(_lastTerminatorWritten);
    }

    private String getInitiatorToUse(Schema schema) {
        return decodeInitTerm(getInitiator(schema));
    }

    private String getInitiator(Schema schema) {
        return schema.getProp("talend.flat.initiator");
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any case; a missing property counts as
     * false.
     */
    private boolean isIncludeInitiator(Schema schema) {
        String includeInitiatorStr = schema.getProp("talend.flat.include.initiator");
        if (includeInitiatorStr != null) {
            return Boolean.parseBoolean(includeInitiatorStr);
        }
        return false;
    }

    private String getTerminatorToUse(Schema schema) {
        return decodeInitTerm(getTerminator(schema));
    }

    private String getTerminator(Schema schema) {
        return schema.getProp("talend.flat.terminator");
    }

    private boolean isIncludeTerminator(Schema schema) {
        String includeTerminatorStr = schema.getProp("talend.flat.include.terminator");
        if (includeTerminatorStr != null) {
            return Boolean.parseBoolean(includeTerminatorStr);
        }
        return false;
    }

    /**
     * Escapes are resolved with the configured newline passed in; null passes through, so a
     * missing initiator or terminator stays null.
     */
    private String decodeInitTerm(String initOrTerm) {
        if (initOrTerm == null) {
            return null;
        }
        return StringEscapeUtils.unescapeInitTermForWrite(initOrTerm, _config.getNewLineToUse());
    }

    /**
     * Writes one space per unit of talend.flat.offset, default 0; a non-numeric value throws
     * NumberFormatException.
     */
    private void writeOffsetIfNeeded(Schema schema) {
        for (int i = 0; i < getOffsetToUse(schema); i++) {
            writeString(PAD_CHARACTER);
        }
    }

    /**
     * Columns count from 1. Column c is reached once c-1 characters are on the line; if c is at or
     * before the current column, a new line starts first. With c=5 and current 2, two spaces are
     * written; with c=3 and current 3, a newline comes, then two spaces.
     */
    private void writeColumnIfNeeded(Schema schema) {
        int c = getColumnToUse(schema);
        if (c < 0) {
            return;
        }

        if (c <= _currentColumn) {
            writeNewLine();
        }

        // Each writeString of the single pad space adds 1 to _currentColumn, which ends the loop.
        while (c > _currentColumn + 1) {
            writeString(PAD_CHARACTER);
        }
    }

    private int getOffsetToUse(Schema schema) {
        String offsetStr = schema.getProp("talend.flat.offset");
        return offsetStr == null ? 0 : Integer.parseInt(offsetStr);
    }

    private int getColumnToUse(Schema schema) {
        String columnStr = schema.getProp("talend.flat.column");
        return columnStr == null ? -1 : Integer.parseInt(columnStr);
    }

    /**
     * The header is written once, at the first row record, and only when delimited header output
     * is set.
     */
    private void writeHeaderIfNeeded(Schema schema) {
        if (!_config.isOutputDelimitedHeader() || _headerWritten || !AvroSchemaUtils.isRow(schema)) {
            return;
        }

        writeHeader(schema);
    }

    private void writeRootHeaderIfNeeded() {
        if (!_config.isOutputDelimitedHeader() || _headerWritten) {
            return;
        }
        writeHeader(getRootSchema());
    }

    /**
     * The flag is set after the helper returns, so only a header that succeeded counts.
     */
    private void writeHeader(Schema schema) {
        _headerWriter.writeHeader(schema);
        _headerWritten = true;
    }

    /**
     * Positional output pads to the max length, other output to the min length; delimited output
     * without padding is skipped. With max 10 and 4 characters written, 6 spaces follow; a
     * negative size adds none.
     */
    private void writePrimitivePaddingIfNeeded(Schema schema) {
        if (_config.isOutputAsDelimited() && !_config.isPadOutputAsDelimited()) {
            return;
        }

        int minSize = AvroSchemaUtils.getMinLength(schema);
        int maxSize = AvroSchemaUtils.getMaxLength(schema);
        int size = _config.isPositional() ? maxSize : minSize;

        while (_lastPrimitiveSizeWritten < size) {
            writePadCharacter();
            _lastPrimitiveSizeWritten++;
        }

        // The reset keeps the next field's padding from reusing this size.
        _lastPrimitiveSizeWritten = 0;
    }

    /**
     * Array occurrence padding runs only when pad-occurs is set; the helper gets the parent info
     * and location.
     */
    private void startArrayPaddingIfNeeded(SaxWriterEventInfo.ParentInfo parentInfo, String currentLocation) {
        if (!_config.isPadOccurs()) {
            return;
        }
        _arrayPaddingHelper.startArrayPaddingIfNeeded(parentInfo, currentLocation);
    }

    private void endArrayPaddingIfNeeded(SaxWriterEventInfo.ParentInfo parentInfo, String currentLocation) {
        if (!_config.isPadOccurs()) {
            return;
        }
        _arrayPaddingHelper.endArrayPaddingIfNeeded(parentInfo, currentLocation);
    }

    protected void writePadCharacter() {
        writeString(PAD_CHARACTER);
    }

    /**
     * Length limits, scale, data type and format come from the schema. Listed types go to the date
     * converter; all others go to the binary converter, which also gets byte order, decimal
     * handling and the inverted encode flag.
     */
    private char[] convert(Schema schema, char[] chars, int start, int len, boolean encode) {
        int minSize = AvroSchemaUtils.getMinLength(schema);
        int maxSize = AvroSchemaUtils.getMaxLength(schema);
        int scale = AvroSchemaUtils.getDecimalScale(schema);
        int dataType = CommonTypes.toDataType(schema);
        int dataFormat = CommonDataFormats.toDataFormat(schema);

        int outlen = -1;
        char[] outChars = null;
        try {
            switch (dataType) {
                // date and time types go through the date converter
                case 23:
                case 30:
                case 31:
                case 32:
                    outlen = _dateConverter.convert(false, chars, start, len, minSize, maxSize, dataType, dataFormat,
                            getCurrentLocation(), _config.getEncodingOrDefault());
                    outChars = _dateConverter.getOutputBuffer();
                    break;
                default:
                    outlen = _binaryConverter.convert(false, chars, start, len, minSize, dataType, dataFormat,
                            getCurrentLocation(),
                            _config.getEncodingOrDefault(), _config.getByteOrder() == ByteOrder.BIG_ENDIAN, !encode, !_config.isBinaryEncodeDecimals(), scale);
                    outChars = _binaryConverter.getOutputBuffer();
            }
        } catch (ConversionException e) {
            // Conversion failures become SaxWriterException, with the message of the cause.
            throw new SaxWriterException(Messages.getMessage("FlatSaxWriter.UnableToConvertToBinary", e.getMessage()), this,
                    e);
        }

        // An outlen of -1 copies the input slice through unchanged.
        if (outlen == -1) {
            char[] result = new char[len];
            System.arraycopy(chars, start, result, 0, len);
            return result;
        }

        // Only the outlen valid characters are copied out of the converter's buffer into a fresh
        // array.
        char[] result = new char[outlen];
        System.arraycopy(outChars, 0, result, 0, outlen);
        return result;
    }

    /**
     * Certain data type codes always need conversion. Type 22 needs it only when binary decimal
     * encoding is on, and the listed format codes need it too.
     */
    private boolean requiresConvert(Schema schema) {
        int dataType = CommonTypes.toDataType(schema);
        switch (dataType) {
            case 3:
            case 23:
            case 30:
            case 31:
            case 32:
                return true;
            default:
                if (dataType == 22 && _config.isBinaryEncodeDecimals()) {
                    return true;
                }

                // The format is held boxed so that a null result is checked before the numeric
                // comparisons.
                Integer dataFormat = CommonDataFormats.toDataFormat(schema);
                if (dataFormat != null) {
                    if (dataFormat == 213) {
                        return true;
                    } else if (dataFormat == 212) {
                        return true;
                    }
                }
                return false;
        }
    }

    /**
     * A null separator, such as an unset initiator or terminator, writes nothing.
     */
    private void writeSeparator(String s) {
        if (s != null) {
            writeString(s);
        }
    }

    /**
     * After forwarding, column tracking goes to 0 when the string ends with the configured
     * newline, and otherwise grows by its length; "ab" at column 3 gives 5.
     */
    public void writeString(String outString) {
        _output.writeString(outString, _config, this);
        if (outString.endsWith(_config.getNewLineToUse())) {
            _currentColumn = 0;
        } else {
            _currentColumn += outString.length();
        }
    }

    /**
     * Binary output adds its length to the column with no newline check.
     */
    public void writeBinary(char[] chars, int start, int len) {
        _output.writeBinary(chars, start, len, _config, this);
        _currentColumn += len;
    }

    /**
     * Exposes the configuration to helpers such as the header and array-padding writers.
     */
    public FlatConfiguration getConfig() {
        return _config;
    }
}
