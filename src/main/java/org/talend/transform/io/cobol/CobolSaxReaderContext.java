package org.talend.transform.io.cobol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroLocationBuilder;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.ExprSaxReaderContext;
import org.xml.sax.SAXException;

/**
 * The state of the COBOL reader at a point of the input: its input, the location of the field read, the records
 * started whose element waits for their first value, the operand values and variables of the expressions.
 * <p>
 * A probe context tries an alternative of a choice from its parent's state: its input is cached so that
 * {@link #reset()} goes back to where it started, and its elements wait until {@link #commit(CobolSaxReader)}
 * hands them to its parent.
 */
public class CobolSaxReaderContext implements ExprSaxReaderContext {

    /** The context a probe tries an alternative for; null for the reader's context */
    private final CobolSaxReaderContext _parent;
    private final CobolSaxReader _reader;
    private final LookAheadBytesStream _sourceReader;
    private final CobolValueConverter _converter;

    private EventsProducer _eventsProducer;
    /** The locations, after those of the parent where the probe started */
    private String _avroLocationPrefix = "";
    private String _cobolLocationPrefix = "";
    private AvroLocationBuilder _avroLocation = new AvroLocationBuilder();
    private AvroLocationBuilder _cobolLocation = new AvroLocationBuilder();
    /** Names of the records started whose element is not sent yet */
    private List<String> _recordStartQueue = new ArrayList<>();
    private Map<String, Object> _operandValues = new HashMap<>();
    private Map<String, Object> _variables = new HashMap<>();
    /** Warnings of a probe, given to the parent on commit */
    private List<CobolSaxReaderWarning> _warnings;
    private String _convertErrorMsg;

    public CobolSaxReaderContext(BytesStream sourceReader, EventsProducer eventsProducer, CobolSaxReader reader) {
        _parent = null;
        _reader = reader;
        _sourceReader = new LookAheadBytesStream(sourceReader);
        _eventsProducer = eventsProducer;
        _converter = new CobolValueConverter(reader.getConfig(), this);
    }

    /** A probe that tries alternatives from the current state of the parent */
    public CobolSaxReaderContext(CobolSaxReaderContext parent, CobolSaxReader reader) {
        _parent = parent;
        _reader = reader;
        _sourceReader = new LookAheadBytesStream(new CachedBytesStream(parent._sourceReader));
        _converter = new CobolValueConverter(reader.getConfig(), this);
        startFromParent();
    }

    private void startFromParent() {
        _eventsProducer = new BufferingEventsProducer();
        _avroLocationPrefix = _parent.getAvroLocation();
        _cobolLocationPrefix = _parent.getCobolLocation();
        _avroLocation = new AvroLocationBuilder();
        _cobolLocation = new AvroLocationBuilder();
        _recordStartQueue = new ArrayList<>(_parent._recordStartQueue);
        _operandValues = new HashMap<>(_parent._operandValues);
        _variables = new HashMap<>(_parent._variables);
        _warnings = new ArrayList<>();
        _convertErrorMsg = null;
    }

    /** Probe: goes back to the parent's state, to try another alternative */
    public void reset() {
        _sourceReader.reset();
        startFromParent();
    }

    /**
     * Probe: the alternative tried is the one; the parent goes on from the end of the alternative, with its elements,
     * values and warnings.
     */
    public void commit(CobolSaxReader reader) throws SAXException {
        // the parent gets back the bytes the probe read ahead
        byte[] ahead = new byte[(int) (_parent._sourceReader.getBytesRead() - _sourceReader.getBytesRead())];
        try {
            _sourceReader.read(ahead, 0, ahead.length);
        } catch (IOException e) {
            throw new SAXException(e);
        }
        _parent._sourceReader.unread(ahead);
        ((BufferingEventsProducer) _eventsProducer).replay(_parent._eventsProducer);
        _parent._recordStartQueue.clear();
        _parent._recordStartQueue.addAll(_recordStartQueue);
        _parent._operandValues.putAll(_operandValues);
        _parent._variables.putAll(_variables);
        for (CobolSaxReaderWarning warning : _warnings) {
            _parent.warning(warning);
        }
    }

    /*****************************************************************************
     * Locations
     *****************************************************************************/

    public void startRootLocation(Schema schema) {
        _avroLocation.startRoot(schema.getName());
        _cobolLocation.startRoot(AvroSchemaUtils.getOriginalName(schema));
    }

    public void endRootLocation() {
        _avroLocation.endRoot();
        _cobolLocation.endRoot();
    }

    public void startFieldLocation(Schema.Field field) {
        _avroLocation.startField(field.name());
        _cobolLocation.startField(AvroSchemaUtils.getOriginalName(field));
    }

    public void endFieldLocation() {
        _avroLocation.endField();
        _cobolLocation.endField();
    }

    /** The Avro location gets the index of the alternative, the COBOL location its name */
    public void startAlternativeLocation(Schema schema, int alternativeIndex) {
        _avroLocation.startAlternative(alternativeIndex);
        _cobolLocation.startField(AvroSchemaUtils.getOriginalName(schema));
    }

    public void endAlternativeLocation() {
        _avroLocation.endAlternative();
        _cobolLocation.endField();
    }

    /** The location of the current field, as {@link AvroLocationBuilder} builds it */
    public String getAvroLocation() {
        return _avroLocationPrefix + _avroLocation;
    }

    /** The location of the current field with the original names, for the messages */
    public String getCobolLocation() {
        return _cobolLocationPrefix + _cobolLocation;
    }

    /*****************************************************************************
     * Records and elements
     *****************************************************************************/

    /** The element of a record starts with its first value: a record without values gives no element */
    public void startRecord(String name) {
        _recordStartQueue.add(name);
    }

    /** Sends the elements of the records started */
    public void drainRecordStartQueue(long offset) throws SAXException {
        for (String name : _recordStartQueue) {
            _eventsProducer.startElement(name, offset);
        }
        _recordStartQueue.clear();
    }

    public void endRecord(String name) throws SAXException {
        if (_recordStartQueue.isEmpty()) {
            _eventsProducer.endElement(name, _sourceReader.getBytesRead());
        } else { // this record's element was not sent
            _recordStartQueue.remove(_recordStartQueue.size() - 1);
        }
    }

    public EventsProducer getEventsProducer() {
        return _eventsProducer;
    }

    /*****************************************************************************
     * Input and values
     *****************************************************************************/

    public BytesStream getSourceReader() {
        return _sourceReader;
    }

    /** True when no byte is left */
    public boolean isEof() {
        return _sourceReader.isEof();
    }

    public CobolValueConverter getConverter() {
        return _converter;
    }

    public void setConvertErrorMsg(String convertErrorMsg) {
        _convertErrorMsg = convertErrorMsg;
    }

    public String getConvertErrorMsg() {
        return _convertErrorMsg;
    }

    /** Reports a warning about the current field: at once, or for a probe when it is committed */
    public void warning(String msgId, String... args) {
        warning(new CobolSaxReaderWarning(msgId, getCobolLocation(), args));
    }

    private void warning(CobolSaxReaderWarning warning) {
        if (_parent == null) {
            _reader.notifyWarning(warning);
        } else {
            _warnings.add(warning);
        }
    }

    /*****************************************************************************
     * Expressions
     *****************************************************************************/

    /** Keeps the value of the current field for the expressions */
    public void storeOperandValue(Object value) {
        _operandValues.put(getAvroLocation(), value);
    }

    @Override
    public Object getOperandValue(String avroLocation) {
        return _operandValues.get(avroLocation);
    }

    @Override
    public Map<String, Object> getVariables() {
        return _variables;
    }

    /** The elements of a probe, kept until it is committed */
    private static final class BufferingEventsProducer implements EventsProducer {

        private interface Event {
            void sendTo(EventsProducer target) throws SAXException;
        }

        private final List<Event> _events = new ArrayList<>();

        @Override
        public void startElement(String name, long offset) {
            _events.add(target -> target.startElement(name, offset));
        }

        @Override
        public void characters(String name, String value) {
            _events.add(target -> target.characters(name, value));
        }

        @Override
        public void endElement(String name, long offset) {
            _events.add(target -> target.endElement(name, offset));
        }

        void replay(EventsProducer target) throws SAXException {
            for (Event event : _events) {
                event.sendTo(target);
            }
        }
    }
}
