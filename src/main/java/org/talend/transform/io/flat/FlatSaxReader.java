package org.talend.transform.io.flat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.ByteOrder;

import javax.xml.transform.Source;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.AbstractSaxReader;
import org.talend.transform.io.flat.antlr.CharScanner;
import org.talend.transform.io.flat.antlr.CharStreamException;
import org.talend.transform.io.utils.SourceUtils;
import org.talend.transform.runtime.common.BinaryConverter;
import org.talend.transform.runtime.common.ConversionException;
import org.talend.transform.runtime.common.DataFormatConverterBinary;
import org.talend.transform.runtime.common.DataFormatConverterDate;
import org.talend.transform.runtime.common.DateConverter;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import antlr.TokenStreamException;

/**
 * Reads flat data, delimited or positional, along the element tree of its configuration (see {@link FlatElemBuilder}
 * and {@link StopListBuilder}) and sends its elements as SAX events.
 * <p>
 * An element comes when its initiator list says so (see {@link #findPresent(FlatElemNode)}); it is read at its column
 * and offset, after its initiator: a sequence reads its children in turn, a choice the alternative found, a leaf its
 * text up to its terminator, its size (positional), a stop of its terminator list or, when it has a terminator, the
 * terminator of an enclosing element. Then comes its terminator. Positional values lose their padding blanks (and
 * numbers their leading blanks); binary data, dates and numbers of a data format are converted. An initiator or a
 * terminator that is missing, an element that occurs too few times, a column that can't be reached are errors: the
 * reading goes on. A missing terminator at the end of the input is a warning. An expression that fails, an input that
 * can't be read or data after the root element stop the reading.
 */
public class FlatSaxReader extends AbstractSaxReader implements Locator {

    private static final Logger _log = LoggerFactory.getLogger(FlatSaxReader.class);

    /** Chars of the input shown in a message */
    private static final int FOUND_LENGTH = 10;

    private final Schema _schema;

    private final FlatConfiguration _config;

    private final BinaryConverter _binaryConverter = new DataFormatConverterBinary();

    private final DateConverter _dateConverter = new DataFormatConverterDate();

    private CharScanner _scanner;

    private FlatElemContext _context;

    private FlatExprInterpreter _interpreter;

    private String _systemId;

    private String _publicId;

    /** An enclosing element whose end was found while reading inside it: the elements up to it end there. */
    private FlatElemNode _endingElem;

    public FlatSaxReader(Schema schema, FlatConfiguration config) {
        _schema = schema;
        _config = config;
    }

    @Override
    public void parse(Source source) throws IOException, SAXException {
        long startTime = System.currentTimeMillis();
        InputSource inputSource = SourceUtils.toInputSource(source);
        _systemId = inputSource.getSystemId();
        _publicId = inputSource.getPublicId();
        Reader reader = null;
        InputStream stream = inputSource.getByteStream();
        if (inputSource.getCharacterStream() != null) {
            reader = new BufferedReader(inputSource.getCharacterStream());
        } else {
            stream = new BufferedInputStream(stream != null ? stream : new URL(_systemId).openStream());
            if (!_config.isBinaryPhysicalEncoding()) {
                reader = new InputStreamReader(stream, _config.getEncodingOrDefault());
            }
        }
        _scanner = reader != null ? new CharScanner(reader) : new CharScanner(stream);
        _context = new FlatElemContext();
        _interpreter = new FlatExprInterpreter(this);
        _endingElem = null;
        _contentHandler.setDocumentLocator(this);
        try {
            startDocument();
            readOccurrences(_config.getRootDelimElem());
            if (!_scanner.isEof()) {
                throw exception(815, "FlatSaxReader.DataAfterEnd", _config.getRootDelimElem(), found());
            }
            endDocument();
        } catch (CharStreamException e) {
            throw fatal(exception(810, "FlatSaxReader.ReadFailed", _config.getRootDelimElem(), e.getMessage()));
        } catch (FlatSaxReaderException e) {
            throw fatal(e);
        } finally {
            if (reader != null) {
                reader.close();
            } else {
                stream.close();
            }
        }
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("Reading ").append(_schema.getName()).append(" ended. Duration ")
                    .append(System.currentTimeMillis() - startTime).append("ms").toString());
        }
    }

    /** Reads the occurrences of node, while they come and up to their maximum. */
    private void readOccurrences(FlatElemNode node) throws SAXException, CharStreamException {
        if (node._occurMaxTimes == 0) {
            return;
        }
        FlatElemNodeExecutionTime dex = _context.getExecutionTimeElem(node);
        dex.startLoop();
        while (_endingElem == null && (node._occurMaxTimes < 0 || dex._currentLoopCount < node._occurMaxTimes)) {
            long offset = _scanner.getOffset();
            FlatElemNode found = findPresent(node);
            if (found == null) {
                break;
            }
            readElem(node, found);
            dex._currentLoopCount++;
            if (_scanner.getOffset() == offset && dex._currentLoopCount >= Math.max(node._occurMinTimes, 1)) {
                // nothing read: more occurrences would not read anything either
                break;
            }
        }
        if (_endingElem == null && dex._currentLoopCount < node._occurMinTimes) {
            if (node._initiator != null) {
                error(800, "FlatSaxReader.InitiatorMissing", node, StopListPrintUtils.printable(node._origInitiator),
                        found());
            } else if (node._groupType == 2) {
                error(803, "FlatSaxReader.NoAlternative", node, found());
            } else {
                error(812, "FlatSaxReader.TooFewOccurrences", node, dex._currentLoopCount, node._occurMinTimes);
            }
        }
    }

    /**
     * Asks the initiator list of node whether node comes at the reading position.
     *
     * @return node, or the alternative that comes for a choice; null if node doesn't come
     */
    private FlatElemNode findPresent(FlatElemNode node) throws SAXException, CharStreamException {
        if (_scanner.isEof()) {
            return null;
        }
        StopElem stop = node._stopListInitiator.checkForStop(_context, 0, 0, "", _scanner, _interpreter);
        if (stop == null || stop._owner != node._stopListInitiator) {
            // no stop, or the stop that follows an element whose isPresent expression failed
            return null;
        }
        FlatElemNode found = stop._delimElem;
        if (found == node) {
            return node._groupType == 2 ? findAlternative(node) : node;
        }
        if (node._groupType == 2 && found.getParent() == node) {
            return found;
        }
        if (stop._type == 2) {
            // the line ends early: the elements up to the enclosing one end with it
            _endingElem = found;
        }
        return null;
    }

    /** @return the first alternative of the choice that comes, null if none */
    private FlatElemNode findAlternative(FlatElemNode choice) throws SAXException, CharStreamException {
        for (FlatElemNode alternative : choice._children) {
            if (findPresent(alternative) == alternative) {
                return alternative;
            }
        }
        return null;
    }

    /** Reads an occurrence of node; alternative is the alternative found for a choice. */
    private void readElem(FlatElemNode node, FlatElemNode alternative) throws SAXException, CharStreamException {
        _interpreter.evalUtilExpression(node);
        moveToPosition(node);
        if (node._includeInitiator) {
            _scanner.resetText();
        }
        if (node._initiator != null) {
            if (_scanner.lookAheadMatch(node._initiator, node._release, false, true)) {
                _scanner.skip(node._initiator.length());
            } else {
                error(800, "FlatSaxReader.InitiatorMissing", node, StopListPrintUtils.printable(node._origInitiator),
                        found());
            }
        }
        if (!node._includeInitiator) {
            _scanner.resetText();
        }
        switch (node._groupType) {
        case 0:
            if (readLeaf(node)) {
                return;
            }
            break;
        case 1:
            startElement(node);
            for (FlatElemNode child : node._children) {
                if (_endingElem != null) {
                    break;
                }
                readOccurrences(child);
            }
            endElement(node);
            break;
        default:
            startElement(node);
            if (alternative != null && alternative != node) {
                readElem(alternative, alternative);
            }
            endElement(node);
        }
        readTerminator(node);
    }

    /** Skips to the column of node, then its offset. */
    private void moveToPosition(FlatElemNode node) throws SAXException, CharStreamException {
        if (node._column > 0) {
            while (_scanner.getColumn() < node._column && !_scanner.isLineEnd()) {
                _scanner.consume();
            }
            if (_scanner.getColumn() != node._column) {
                error(814, "FlatSaxReader.ColumnNotFound", node, node._column, _scanner.getColumn());
            }
        }
        int offset = node._offsetExprAsText != null ? _interpreter.evalOffset(node) : node._startOffset;
        for (int i = 0; i < offset && !_scanner.isLineEnd(); i++) {
            _scanner.consume();
        }
    }

    /**
     * Reads the text of a leaf and sends its element.
     *
     * @return true if its terminator is read, included in its text
     */
    private boolean readLeaf(FlatElemNode node) throws SAXException, CharStreamException {
        int begin = _scanner.getText().length();
        int limit = -1;
        if (node._lengthExprAsText != null) {
            limit = _interpreter.evalLength(node);
        } else if (node._maxSize == 0 || (_config.isPositional() && node._maxSize > 0)) {
            limit = node._maxSize;
        }
        FlatElemNode terminated = terminatedElem(node);
        // binary data of a size may hold any byte: it is read whole
        boolean whole = _config.isBinaryPhysicalEncoding() && limit >= 0;
        for (int read = 0; (limit < 0 || read < limit) && !_scanner.isEof(); read++) {
            if (whole) {
                _scanner.consume();
                continue;
            }
            if (node._terminator != null && _scanner.lookAheadMatch(node._terminator, node._release, false, false)) {
                break;
            }
            // in the text from its first char: a column stop holds at its column, it doesn't skip ahead to it
            StopElem stop = node._stopListTerminator.checkForStop(_context, StopList.IN_TEXT, begin,
                    node._isOperand ? _scanner.getText() : null, _scanner, _interpreter);
            if (stop != null && !stop._delimElem.isAncestorOf(node)) {
                break;
            }
            // the end of an enclosing element: its stop, or its terminator ahead
            FlatElemNode enclosing = stop != null ? stop._delimElem
                    : terminated != null ? findEnclosingTerminator(terminated) : null;
            if (enclosing != null) {
                _endingElem = enclosing;
                if (terminated == node && node._terminator == null && !node._mayTerminateEarly) {
                    error(804, "FlatSaxReader.EndsEarly", enclosing,
                            StopListPrintUtils.printable(enclosing._origTerminator), node._identifyingPath);
                }
                break;
            }
            if (!_scanner.consumeEscape()) {
                _scanner.consume();
            }
        }
        boolean terminatorRead = node._includeTerminator && node._terminator != null && _endingElem == null
                && _scanner.lookAheadMatch(node._terminator, node._release, false, false);
        if (terminatorRead) {
            _scanner.skip(node._terminator.length());
        }
        String value = toValue(node, nextText());
        if (node._isOperand) {
            _interpreter.recordValue(node, begin, value);
        }
        if (node._reportElem) {
            startElement(node);
            _contentHandler.characters(value.toCharArray(), 0, value.length());
            endElement(node);
        }
        return terminatorRead;
    }

    /**
     * @return the element whose enclosing elements end the text of node when their terminator comes (the terminator
     *         of node, or its size, is then missing): node if it has a terminator or a size (positional), else the
     *         element its terminator list hands over to; null if only the stops of node end its text
     */
    private FlatElemNode terminatedElem(FlatElemNode node) {
        if (node._terminator != null || (_config.isPositional() && node._maxSize > 0)) {
            return node;
        }
        if (node._stopListTerminator._list != null) {
            for (StopElem stop : node._stopListTerminator._list) {
                if (stop._type == 4) {
                    return stop._delimElem;
                }
            }
        }
        return null;
    }

    private String nextText() throws CharStreamException {
        try {
            return _scanner.nextToken().getText();
        } catch (TokenStreamException e) {
            throw new CharStreamException(e.getMessage());
        }
    }

    /** Converts (binary data, dates, data formats) or trims (positional padding) the text of a leaf. */
    private String toValue(FlatElemNode node, String text) throws SAXException {
        if (_config.isBinaryPhysicalEncoding() || requiresConvert(node)) {
            char[] chars = text.toCharArray();
            try {
                int len;
                char[] out;
                switch (node._dataType) {
                case 23:
                case 30:
                case 31:
                case 32:
                    len = _dateConverter.convert(true, chars, 0, chars.length, node._minSize, node._maxSize,
                            node._dataType, node._dataFormat, node._identifyingPath, _config.getEncodingOrDefault());
                    out = _dateConverter.getOutputBuffer();
                    break;
                default:
                    len = _binaryConverter.convert(true, chars, 0, chars.length, node._minSize, node._dataType,
                            node._dataFormat, node._identifyingPath, _config.getEncodingOrDefault(),
                            _config.getByteOrder() == ByteOrder.BIG_ENDIAN, !_config.isBinaryPhysicalEncoding(),
                            !_config.isBinaryEncodeDecimals(), node._decimalPositions);
                    out = _binaryConverter.getOutputBuffer();
                }
                if (len >= 0) {
                    return new String(out, 0, len);
                }
            } catch (ConversionException e) {
                error(813, "FlatSaxReader.ConversionFailed", node, e.getMessage());
            }
        }
        if (!_config.isPositional()) {
            return text;
        }
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == ' ') {
            end--;
        }
        int start = 0;
        boolean string = node._dataType == 2 || node._dataType == 5;
        while (!string && start < end && text.charAt(start) == ' ') {
            start++;
        }
        return text.substring(start, end);
    }

    /** As the flat writer: binary data, dates and times, numbers of a data format, packed decimals */
    private boolean requiresConvert(FlatElemNode node) {
        switch (node._dataType) {
        case 3:
        case 23:
        case 30:
        case 31:
        case 32:
            return true;
        default:
            return (node._dataType == 22 && _config.isBinaryEncodeDecimals()) || node._dataFormat == 212
                    || node._dataFormat == 213;
        }
    }

    /** Reads the terminator of node, which ends here unless an enclosing element does. */
    private void readTerminator(FlatElemNode node) throws SAXException, CharStreamException {
        if (_endingElem == node) {
            _endingElem = null;
        }
        if (node._terminator == null) {
            return;
        }
        if (_endingElem != null) {
            if (!node._mayTerminateEarly) {
                error(801, "FlatSaxReader.TerminatorMissing", node, StopListPrintUtils.printable(node._origTerminator),
                        found());
            }
            return;
        }
        if (_scanner.lookAheadMatch(node._terminator, node._release, false, true)) {
            _scanner.skip(node._terminator.length());
            return;
        }
        if (_scanner.isEof()) {
            if (getErrorHandler() != null) {
                getErrorHandler().warning(exception(802, "FlatSaxReader.TerminatorMissingAtEnd", node,
                        StopListPrintUtils.printable(node._origTerminator)));
            }
            return;
        }
        error(801, "FlatSaxReader.TerminatorMissing", node, StopListPrintUtils.printable(node._origTerminator),
                found());
        // skip what stands before the terminator, or before the end of an enclosing element
        while (!_scanner.isEof()) {
            if (_scanner.lookAheadMatch(node._terminator, node._release, false, true)) {
                _scanner.skip(node._terminator.length());
                return;
            }
            FlatElemNode enclosing = findEnclosingTerminator(node);
            if (enclosing != null) {
                _endingElem = enclosing;
                return;
            }
            _scanner.consume();
        }
    }

    /** @return the innermost element enclosing node whose terminator is ahead, null if none */
    private FlatElemNode findEnclosingTerminator(FlatElemNode node) throws CharStreamException {
        for (FlatElemNode p = node.getParent(); p != null; p = p.getParent()) {
            if (p._terminator != null && _scanner.lookAheadMatch(p._terminator, p._release, false, false)) {
                return p;
            }
        }
        return null;
    }

    private void startElement(FlatElemNode node) throws SAXException {
        if (!node._reportElem) {
            return;
        }
        if (node._namespaceUri != null) {
            _contentHandler.startElement(node._namespaceUri, node._elemLocalName,
                    node._qName != null ? node._qName : node._elemLocalName, new AttributesImpl());
        } else {
            startElement(node._elemLocalName);
        }
    }

    private void endElement(FlatElemNode node) throws SAXException {
        if (!node._reportElem) {
            return;
        }
        if (node._namespaceUri != null) {
            _contentHandler.endElement(node._namespaceUri, node._elemLocalName,
                    node._qName != null ? node._qName : node._elemLocalName);
        } else {
            endElement(node._elemLocalName);
        }
    }

    /** @return what the input holds at the reading position, for messages */
    private String found() throws CharStreamException {
        return _scanner.isEof() ? Messages.getMessage("FlatSaxReader.EndOfInput")
                : "'" + StopListPrintUtils.printable(_scanner.lookAheadText(FOUND_LENGTH)) + "'";
    }

    /** Reports an error: the reading goes on. */
    private void error(int code, String msgId, FlatElemNode node, Object... args) throws SAXException {
        FlatSaxReaderException e = exception(code, msgId, node, args);
        if (getErrorHandler() != null) {
            getErrorHandler().error(e);
        } else {
            _log.warn(e.getMessage());
        }
    }

    /** Reports an error that stops the reading. */
    private FlatSaxReaderException fatal(FlatSaxReaderException e) throws SAXException {
        if (getErrorHandler() != null) {
            getErrorHandler().fatalError(e);
        }
        return e;
    }

    /** The message gets the path of node first, then args. */
    private FlatSaxReaderException exception(int code, String msgId, FlatElemNode node, Object... args) {
        Object[] msgArgs = new Object[args.length + 1];
        msgArgs[0] = node._identifyingPath;
        System.arraycopy(args, 0, msgArgs, 1, args.length);
        return new FlatSaxReaderException(code, Messages.getMessage(msgId, msgArgs), this);
    }

    @Override
    public String getPublicId() {
        return _publicId;
    }

    @Override
    public String getSystemId() {
        return _systemId;
    }

    @Override
    public int getLineNumber() {
        return _scanner.getLine();
    }

    @Override
    public int getColumnNumber() {
        return _scanner.getColumn();
    }
}
