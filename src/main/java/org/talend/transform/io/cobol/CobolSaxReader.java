package org.talend.transform.io.cobol;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Source;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroSchemaCobolUtils;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.MiscUtils;
import org.talend.transform.expression.language.interpreter.AvroExprException;
import org.talend.transform.io.AbstractExprSaxReader;
import org.talend.transform.schema.SchemaCobolConstants;
import org.talend.transform.schema.SchemaExpressionConstants;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * SAX reader producing events for COBOL data that conforms to an Avro schema
 */
public class CobolSaxReader extends AbstractExprSaxReader implements Locator {
    private static final Logger _log = LoggerFactory.getLogger(CobolSaxReader.class);

    /** Root avro schema */
    private final Schema _avroSchema;

    /** Cobol formatting configuration */
    private final CobolConfiguration _config;

    /** SAX events producer, null until parsing starts */
    private ContentHandlerEventsProducer _eventsProducer;
    private BytesStream _inputBytesStream;

    /** Establish binding between the Avro schema and source data */
    public CobolSaxReader(Schema avroSchema, CobolConfiguration config) {
            _avroSchema = avroSchema;
            _config = config;
    }

    @Override
    public void parse(Source input) throws IOException, SAXException {
        _log.debug(new StringBuilder("Parsing ").append(_avroSchema.getName()).append(" started").toString());
        long startTime = System.currentTimeMillis();

        _eventsProducer = new ContentHandlerEventsProducer(this);
        _inputBytesStream = BytesStreamFactory.create(_config, input);
        startDocument();
        try {
            parse(_inputBytesStream, _eventsProducer);
        } finally {
            _inputBytesStream.close();
        }
        endDocument();
        long endTime = System.currentTimeMillis();
        _log.debug(new StringBuilder("Parsing ").append(_avroSchema.getName()).append(" ended. Duration ")
                .append(endTime-startTime).append("ms").toString());
    }

    /**
     * Start parsing
     * @throws SAXException
     */
    private void parse(BytesStream reader, EventsProducer events) throws SAXException {
        if (_avroSchema == null || _avroSchema.getType() != Schema.Type.RECORD) {
            throw new SAXException(Messages.getMessage("CobolSaxReader.InvalidAvroSchema"));
        }

        CobolSaxReaderContext context = new CobolSaxReaderContext(reader, events, this);

        /** Assume single root */
        String recordSaxName = AvroSchemaUtils.getOriginalName(_avroSchema);

        /** Parse root records until end of input, evaluating expressions used at top level */
        while (!context.isEof()) {
            context.startRootLocation(_avroSchema);
            evaluateUtilExpression(context, context.getAvroLocation(), _avroSchema);

            parseRecord(recordSaxName, _avroSchema, context);

            context.endRootLocation();
        }
    }

    /**
     * Parse the fields of a record
     * @param recordSaxName
     * @param schema
     * @param context
     * @throws SAXException
     */
    private void parseRecord(String recordSaxName, Schema schema, CobolSaxReaderContext context) throws SAXException {
        context.startRecord(recordSaxName);
        try {
            for (Schema.Field childField : schema.getFields()) {
                context.startFieldLocation(childField);
                try {
                    parseField(childField, childField.schema(), context);
                } finally {
                    context.endFieldLocation();
                }
                if (context.isEof()) { // means that we had an opt field at the end of the record at an EOF
                    break;
                }
            }
        } finally {
            context.endRecord(recordSaxName);
        }
    }

    /** Start parsing an array */
    private void parseArray(Schema.Field field, Schema schema, CobolSaxReaderContext context) throws SAXException {
        int occurs = getArrayOccurs(field, schema, context);
        if (occurs < 0) { // Variable size array
            while (!context.isEof()) {
                // This code assume single child
                parseField(field, schema.getElementType(), context);
            }
        } else { // Fixed size array
            for (int i = 0; i < occurs; i++) {
                // This code assume single child
                parseField(field, schema.getElementType(), context);
                if (context.isEof()) // EOF reached in an opt grouping
                    break;
            }
        }
    }

    /**
     * Parse a record or a detail field
     * @param field
     * @param schema
     * @param context
     * @throws SAXException
     */
    private void parseField(Schema.Field field, Schema schema, CobolSaxReaderContext context) throws SAXException {
        // Evaluate current field use expression
        evaluateUtilExpression(context, context.getAvroLocation(), schema);
        switch (schema.getType()) {
        case RECORD:
            parseRecord(field, schema, context);
            break;
        case ENUM:
        case FIXED:
        case STRING:
        case BYTES:
        case INT:
        case LONG:
        case FLOAT:
        case DOUBLE:
        case BOOLEAN: /** @see #convertPrimitive for specific type processing */
            parsePrimitive(field, schema, context);
            break;
        case ARRAY:
            parseArray(field, schema, context);
            break;
        case UNION:
            parseUnion(field, schema, context);
            break;
        default:
            throw readException("CobolSaxReader.UnsupportedAvroType",
                    context.getCobolLocation(), schema.toString());
        }
    }
    /** Parse a nested record */
    private void parseRecord(Schema.Field field, Schema schema, CobolSaxReaderContext context) throws SAXException {
        // Deal with is present expression
        if (!evaluateIsPresentExpression(context, context.getAvroLocation(), schema)) {
            return;
        }
        // In the case of a Avro wrapper
        if (AvroSchemaUtils.isTypeWrapper(schema)){
            parseField(field, AvroSchemaUtils.getInnerSchema(schema), context);
            return;
        }
        // Start parsing the children
        String recordSaxName = getFieldSaxName(field, schema);
        // Parse Record
        parseRecord(recordSaxName, schema, context);
    }

    /** Parse a choice construct */
    private void parseUnion(Schema.Field field, Schema schema, CobolSaxReaderContext context) throws SAXException {
        // Case #1: a single member union is parsed as its only member
        if (schema.getTypes().size() == 1) {
            parseField(field, schema.getTypes().get(0), context);
            return;
        }
        if (AvroSchemaUtils.isOptional(schema)) {
            parseField(field, AvroSchemaUtils.getOptionalSchema(schema), context);
            return;
        }

        // Try to resolve the choice with the alternatives' is present expressions
        if (parseUnionExpressionStrategy(field, schema, context)) {
            return;
        }
        // Resolve choice without expression
        parseUnionDefaultStrategy(field, schema, context);
    }

    /** Resolve a union with the alternatives' is present expressions; returns true if an alternative matched */
    private boolean parseUnionExpressionStrategy(Schema.Field field, Schema schema, CobolSaxReaderContext context)
            throws SAXException {
        String choiceLocation = context.getCobolLocation();
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("Resolving choice ").append(choiceLocation).append(" with expression strategy").toString());
        }

        // Find the first alternative whose is present expression is true
        int i = 0;
        for (Schema altschema : schema.getTypes()) {
            String isPresentExpr = getIsPresentExpression(altschema);
            if (isPresentExpr != null) {
                try {
                    context.startAlternativeLocation(altschema, i);
                    if (_log.isDebugEnabled()) {
                        _log.debug(new StringBuilder("Expression found: ").append(isPresentExpr).toString());
                    }
                    if (evaluateAsBoolean(context, context.getAvroLocation(), isPresentExpr,
                            SchemaExpressionConstants.ExpressionProperty.IS_PRESENT)) {
                        _log.debug("Found an alternative that matches!");
                        parseField(field, altschema, context);
                        return true;
                    }
                } finally {
                    context.endAlternativeLocation();
                }
            }
            i++;
        }
        return false;
    }

    /** Default strategy to resolve a union: try each alternative in turn until one parses */
    private void parseUnionDefaultStrategy(Schema.Field field, Schema schema, CobolSaxReaderContext context)
            throws SAXException {
        String choiceCobolLocation = context.getCobolLocation();
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("Resolving choice ").append(choiceCobolLocation).append(" with default strategy").toString());
        }
        CobolSaxReaderContext probeContext = new CobolSaxReaderContext(context, this);
        List<Schema> altSchemas = schema.getTypes();
        for (int i = 0; i < altSchemas.size(); i++) {
            try {
                 parseAlternative(field, altSchemas.get(i), i, probeContext);
                 probeContext.commit(this);
             } catch (Exception e) {
                 //if alternative parsing throws an exception continue with other alternatives
                 if (_log.isDebugEnabled()) {
                     _log.debug(new StringBuilder("Alternative ").append(context.getCobolLocation()).append(" failed with exception ").append(e.getMessage()).toString());
                 }
                 if (i < altSchemas.size() - 1) { //if not the last alternative
                     probeContext.reset(); //reset reader position to start of alternative
                     continue; //parse next alternative
                 }
                 throw readException("CobolSaxReader.UnresolvedChoice",
                         choiceCobolLocation, e, schema.toString());
             }
            return;
         }
    }

    /** Parse alternative */
    private void parseAlternative(Schema.Field field,
            Schema schema, int alternativeIndex, CobolSaxReaderContext context) throws SAXException {
        context.startAlternativeLocation(schema, alternativeIndex);
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("Trying alternative ").append(context.getCobolLocation()).toString());
        }
        parseField(field, schema, context);
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("Alternative ").append(context.getCobolLocation()).append(" matches").toString());
        }
        context.endAlternativeLocation();
    }
    /**
     * Parse a primitive field
     */
    private void parsePrimitive(Schema.Field field, Schema schema, CobolSaxReaderContext context) throws SAXException {
        // Deal with is present expression
        if (!evaluateIsPresentExpression(context, context.getAvroLocation(), schema)) {
            return;
        }
        String fieldSaxName = getFieldSaxName(field, schema);
        byte[] dat = readPrimitive(field, schema, context);
        if (dat == null) { // EOF has been reached (sub-record or variable occurs)
            return;
        }
        // Open primitive field
        long offset = context.getSourceReader().getOffset();
        context.drainRecordStartQueue(offset);
        context.getEventsProducer().startElement(fieldSaxName, offset);

        Object primitiveValue = convertPrimitive(dat, field, schema, context);
        if (AvroSchemaUtils.isExpressionOperandLocation(schema)) {
            // Save primitive value for further processing
            context.storeOperandValue(primitiveValue);
        }
        String saxValue = primitiveValue == null ? "" : formatSaxString(primitiveValue, schema);
        context.getEventsProducer().characters(fieldSaxName, saxValue);
        // Close value field
        offset = context.getSourceReader().getBytesRead(); // end of the consumed field
        context.getEventsProducer().endElement(fieldSaxName, offset);
    }
    /**
     * Convert the raw bytes of a primitive field to its value
     * @throws SAXException on conversion error
     */
    private Object convertPrimitive(byte[] dat, Schema.Field field, Schema schema, CobolSaxReaderContext context) throws SAXException {
        Object value = null;
        context.setConvertErrorMsg(null);
        if (AvroSchemaUtils.isDecimal(schema)) {
            value = convertDecimal(dat, schema, context);
        } else if (AvroSchemaCobolUtils.isCobolBinary(schema)) {
            value = convertBinary(dat, schema, context);
        } else if (AvroSchemaUtils.isFloat(schema)) {
            value = convertFloat(dat, context);
        } else if (AvroSchemaUtils.isDouble(schema)) {
            value = convertDouble(dat, context);
        } else if (AvroSchemaUtils.isFixed(schema)) {
            value = convertFixed(dat, context);
        } else { // Convert String
            value = convertString(dat, context);
        }
        if (context.getConvertErrorMsg() != null) {
            throw readException("CobolSaxReader.FieldConversionError",
                    context.getCobolLocation(),
                    context.getConvertErrorMsg(),
                    MiscUtils.printHexBinary(dat),
                    schema.toString());
        }
        if(_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("Converting field ").append(field).append(" to ").append(value).toString());
        }
        return value;
    }

    /**
     * Decimal ops
     */
    private BigDecimal convertDecimal(byte[] decb, Schema schema, CobolSaxReaderContext context) {
        int scale = AvroSchemaUtils.getDecimalScale(schema);
        switch (AvroSchemaCobolUtils.getCobolDecimalType(schema)) {
            case ZONED:
                return context.getConverter().getZonedDec().asBigDecimal(decb, 0, decb.length, scale);
            case PACKED:
                return context.getConverter().getPackedDec().asBigDecimal(decb, 0, decb.length, scale);
            default:
                return context.getConverter().getDisplayDec().asBigDecimal(decb, 0, decb.length, scale);
        }
    }

    private String formatSaxString(Object value, Schema schema) {
        if (value instanceof BigDecimal) {
            return formatDecimalSaxString((BigDecimal) value, schema);
        }
        return value.toString();
    }

    private String formatDecimalSaxString(BigDecimal dec, Schema schema) {
        if (_config.isPadDecimalsOnReadWithLeadingZeroes() &&
                AvroSchemaCobolUtils.getCobolDecimalType(schema) != SchemaCobolConstants.CobolDecimalType.PACKED) {
            return padWithLeadingZeroes(dec, AvroSchemaUtils.getDecimalPrecision(schema));
        }
        return dec.toPlainString();
    }

    protected static String padWithLeadingZeroes(BigDecimal dec, int precision) {
        String str = dec.toPlainString();
        if (dec.signum() == -1) { // negative number
            return str;
        }
        // do not take into account the decimal point if applicable
        int pos = precision - (str.length() - (dec.scale()>0?1:0));
        if (pos <= 0) {
            return str;
        }
        return String.format(new StringBuilder("%0").append(pos).append("d%s").toString(), 0, str);
    }

    /**
     * Binary ops
     */
    private Object convertBinary(byte[] binb, Schema schema, CobolSaxReaderContext context) {
        if (schema.getType() == Schema.Type.INT) {
            return context.getConverter().getBinaryInt().asInt(binb, 0, binb.length);
        } else {
            return context.getConverter().getBinaryInt().asLong(binb, 0, binb.length);
        }
    }


    /** String ops */
    private String convertString(byte[] strb, CobolSaxReaderContext context) {
        return context.getConverter().getString().asString(strb, 0, strb.length);
    }

    /** Fixed ops */
    private Object convertFixed(byte[] dat, CobolSaxReaderContext context) {
        return context.getConverter().getBytes().asBase64(dat);
    }

    /** Float ops */
    private float convertFloat(byte[] flb, CobolSaxReaderContext context) {
        return context.getConverter().getFloat().asFloat(flb, 0, flb.length);
    }

    /** Double ops */
    private double convertDouble(byte[] flb, CobolSaxReaderContext context) {
        return context.getConverter().getFloat().asDouble(flb, 0, flb.length);
    }

    /** Read a primitive value */
    private byte[] readPrimitive(Schema.Field field, Schema schema, CobolSaxReaderContext context) throws SAXException {
        try {
            // Find the field size
            int len = getCobolSize(field, schema, context);
            if (_log.isDebugEnabled()) {
                _log.debug(new StringBuilder("Reading field ").append(context.getCobolLocation()).append(", size=").append(len).append(", at offset ").append(getFormattedContextBytesRead(context)).toString());
            }
            // Read the required amount of bytes
            byte buf[] = new byte[len];
            int read = context.getSourceReader().read(buf, 0, len);
            if (read < len) {
                // Fail for missing mandatory fields or for missing bytes of opt fields, even
                // those at end of file
                if (read > 0 || (field.pos() > 0)) {
                    throw readException("CobolSaxReader.PrematureFieldEOF",
                            context.getCobolLocation(),
                            Integer.toString(len), Integer.toString(read));
                } else {
                    // Don't fail for end of input which forms an opt field
                    return null;
                }
            }
            return buf;
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    /** Evaluate an OCCURS of an array */
    private int getArrayOccurs(Schema.Field field, Schema schema, CobolSaxReaderContext context)
            throws SAXParseException {
        int occurs = AvroSchemaUtils.getMaxOccurs(schema);
        // Get the value of a loop count expression if any and check
        String setLoopCountExpr = AvroSchemaUtils.getExpressionProperty(schema,
                SchemaExpressionConstants.ExpressionProperty.LOOP_COUNT);
        if (setLoopCountExpr != null) {
            Integer loopCount = null;
            try {
                loopCount =
                        evaluateAsInteger(context, context.getAvroLocation(), setLoopCountExpr,
                                SchemaExpressionConstants.ExpressionProperty.LOOP_COUNT);
            } catch (AvroExprException e) {
                throw readException("CobolSaxReader.InvalidLoopCountExprValue",
                        context.getCobolLocation(),
                        setLoopCountExpr);
            }
            if (loopCount == null) {
                throw readException("CobolSaxReader.InvalidLoopCountExpr",
                        context.getCobolLocation(),
                        setLoopCountExpr);
            }
            occurs = loopCount.intValue();
        }
        // Check for large OCCURS
        if ((_config.getLargeOccursErrorThreshold() > 0) &&
                (occurs > _config.getLargeOccursErrorThreshold())) {
            String maxOccursStr = Integer.toString(_config.getLargeOccursErrorThreshold());
            throw readException("CobolSaxReader.LargeOccurs",
                    context.getCobolLocation(),
                    Integer.toString(occurs), maxOccursStr);
        }
        return occurs;
    }

    private int getCobolSize(Schema.Field field, Schema schema, CobolSaxReaderContext context) throws SAXException {
        /** The field size is the schema's minimum length */
        int size = AvroSchemaUtils.getMinLength(schema);
        if (size <= 0) {
            throw readException("CobolSaxReader.PrimitiveFieldWithoutSize",
                    context.getCobolLocation(),
                    "talend.min.len",
                    schema.toString());
        }
        return size;
    }

    /** Format the field name */
    private String getFieldSaxName(Schema.Field field, Schema schema) {
        /** Invisible fields use the record name as their name */
        if (AvroSchemaUtils.isInvisible(field)) {
            return AvroSchemaUtils.getOriginalName(schema);
        }
        return AvroSchemaUtils.getOriginalName(field);
    }

    /** Warning notification. Notify the installed error handler with a warning exception. */
    public void notifyWarning(CobolSaxReaderWarning warning) {
        ErrorHandler eh = getErrorHandler();
        if (eh == null) {
            return;
        }
        try {
            eh.warning(readException(warning.getMsgId(), warning.getCobolLocation(), warning.getArgs()));
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }
    }

    /** Get 64 bits offset for further processing */
    public long getLongOffset() {
        return (_eventsProducer == null ? 0L : _eventsProducer.getOffset());
    }

    /*****************************************************************************
     * Locator implementation to establish bindings between source data and XML events for error reporting
     *****************************************************************************/

    @Override
    public String getPublicId() {
        return _inputBytesStream == null ? null : _inputBytesStream.getPublicId();
    }

    @Override
    public String getSystemId() {
        return _inputBytesStream == null ? null : _inputBytesStream.getSystemId();
    }

    /** Column number is offset in line, line is counted at 2147483647 bytes per line */
    @Override
    public int getColumnNumber() {
        return (int) (getLongOffset() % 2147483647);
    }

    @Override
    public int getLineNumber() {
        return (int) (getLongOffset() / 2147483647 + 1);
    }

    protected String getFormattedContextOffset(CobolSaxReaderContext context) {
        return getFormattedLong(context.getSourceReader().getOffset());
    }

    protected String getFormattedContextBytesRead(CobolSaxReaderContext context) {
        return getFormattedLong(context.getSourceReader().getBytesRead());
    }

    protected String getFormattedLong(long l) {
        return String.format("%d (0x%X)", l, l);
    }

    /*****************************************************************************
     * Access
     *****************************************************************************/
    /** Get cobol configuration */
    public CobolConfiguration getConfig() {
        return _config;
    }

    protected CobolSaxReaderException readException(String msgId, String cobolLocation, String... args) {
        return new CobolSaxReaderException(msgId, this, cobolLocation, args);
    }

    protected CobolSaxReaderException readException(String msgId, String cobolLocation, Exception e, String... args) {
        return new CobolSaxReaderException(msgId, this, e, cobolLocation, args);
    }

}
