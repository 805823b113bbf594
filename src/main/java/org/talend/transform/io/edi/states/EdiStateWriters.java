package org.talend.transform.io.edi.states;

import java.io.File;
import java.util.Stack;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.edi.EdiConfiguration;
import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.edi.states.EdiStates.ControlNumberGenerateFn;
import org.talend.transform.io.edi.states.EdiStates.EdiSegment;
import org.talend.transform.io.edi.states.EdiStates.EnvelopeState;
import org.talend.transform.io.edi.states.EdiStates.SegmentState;
import org.talend.transform.runtime.common.PropertiesInterpolator;
import org.talend.transform.runtime.common.RuntimeSupport;

/**
 * EdiStateWriters is set of state writers that composes EDI And handles loops PATH transitions START->LOOP->SEGMENT->
 * ELEMENT->COMPONENT END
 */
public abstract class EdiStateWriters implements EdiStateWriterProvider {
    /**
     * Internal logger
     */
    private static final Logger _log = LoggerFactory.getLogger(EdiStateWriters.class);

    /**
     * Loops in ODT start with Loop, harcoded here
     */
    private static final String LOOP_PREFIX = "Loop";

    /**
     * default control number file name, located in user home
     */
    private static final String CN_PATH_DEFAULT = "odtEdiControl.txt";

    /**
     * this stack tracks depth of state
     */
    private Stack<EdiStackElem> _elemStack = new Stack<EdiStackElem>();

    /**
     * current state
     */
    protected SegmentState _currentStackState;

    /**
     * The EDI configuration
     */
    protected EdiConfiguration _configuration;

    /**
     * Target buffer where written values are collected
     */
    protected EdiResultHandler _resultHandler;

    /**
     * Tracks when envelope, regular segment starts or ends, for generating control or end segment
     */
    protected EdiSegment _currentSegment;

    /**
     * Handles envelope states
     */
    protected EdiEnvelopeStateHandler _envelopeStateHandler;

    /**
     * @return next control number
     */
    public static long getFileSequenceNumber() {
        return RuntimeSupport.getFileSequenceNumber(
                PropertiesInterpolator.replace("${user.home}" + File.separator + CN_PATH_DEFAULT));
    }

    /**
     * @param field
     *            field whose sequence is requested
     * @return sequence number stored in the field property, -1 when missing or invalid
     */
    protected int getSequenceNo(Field field) {
        try {
            String s = field.getProp("talend.field.seqno");
            return s != null && !s.isEmpty() ? Integer.parseInt(s) : -1;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * @param field
     *            field
     * @return identified segment according to startSegment of some MappingEndPoint
     */
    protected abstract EdiSegment identifySegment(Field field);

    /**
     * @param ediSegment
     *            segment which envelope state is requested
     * @return matched envelope state, null when not matched or not envelope
     */
    protected abstract EnvelopeState identifyEnvelopeState(EdiSegment ediSegment);

    /**
     * @param ediSegment
     *            segment, test if segment is envelope
     * @return true if envelope
     */
    protected abstract boolean isEnvelopeSegment(EdiSegment ediSegment);

    /**
     * initialize will be called at runtime time
     * 
     * @param configuration
     *            EDI options
     * @param resultHandler
     *            place to store written values
     */
    public void initialize(EdiConfiguration configuration, EdiResultHandler resultHandler) {
        _currentStackState = SegmentState.START;
        _configuration = configuration;
        _resultHandler = resultHandler;
        _envelopeStateHandler = new EdiEnvelopeStateHandler(this);
    }

    /**
     * Writer must be notified on termination state is useful to write final elements (be a loop or segment)
     * 
     * @throws Exception
     */
    public void terminate() throws Exception {
        _envelopeStateHandler.endEnvelopes();
    }

    /**
     * notifies that a new state starts for the given field
     * 
     * @param schema
     * @param recInfo
     * @throws Exception
     */
    public void startState(Schema schema, Field recInfo) throws Exception {
        // extract next state from received stack element
        SegmentState newState = getNextState(schema, recInfo);

        // handle segment start before the writer is notified
        preStartState(recInfo, newState);

        // Take a writer
        EdiStateWriter writer = getWriter(newState);
        if (writer != null) {
            writer.startState(recInfo, newState, getSequenceNo(recInfo));
        }

        // add state on a state stack
        if (recInfo != null) {
            // add element on stack
            _elemStack.push(new EdiStackElem(recInfo, newState));
            _log.debug("[START]" + _elemStack.peek().toString());
        }

        // successfully entered state
        _currentStackState = newState;
    }

    /**
     * @param recInfo
     * @param newState
     * @throws Exception
     */
    protected void preStartState(Field recInfo, SegmentState newState) throws Exception {
        if (SegmentState.SEGMENT.equals(newState)) {
            handleSegment(recInfo, true);
        }
    }

    /**
     * processes start or end of segment when have segment
     * 
     * @param recInfo
     *            record info
     * @throws Exception
     */
    private void handleSegment(Field recInfo, boolean startState) throws Exception {
        if (recInfo == null) {
            return;
        }

        _currentSegment = identifySegment(recInfo);

        // Test if writer is not envelope, than must handle not envelope segment
        if (!isEnvelopeSegment(_currentSegment)) {
            if (startState) {
                // notify envelope handler when have nulls on some mandatory envelope segment
                _envelopeStateHandler.handleGenericSegment();
            }
        } else {
            // Envelope segment, handle
            EnvelopeState envelopeState = identifyEnvelopeState(_currentSegment);
            if (envelopeState != null) {
                _envelopeStateHandler.handleEnvelopeSegment(envelopeState, _currentSegment, recInfo, startState);
            }

            _log.debug("[ENVELOPE " + (startState ? "START" : "END") + "]" + _currentSegment.getSegmentInfo()._name);
        }
    }

    /**
     * writes a value in the current state
     * 
     * @param value
     * @throws Exception
     */
    public void writeValue(String value) throws Exception {
        // In case of envelope segment, hijack writer, do not delegate write value
        boolean envelopItem = handleEnvelopeElement(value);

        // get writer and write value
        EdiStateWriter writer = getWriter(_currentStackState);
        if (!envelopItem && writer != null) {
            writer.writeValue(value);
        }

        // mark that particular stack value is written so we can write nulls
        EdiStackElem stackTop = _elemStack.peek();
        stackTop._valueWritten = true;
    }

    /**
     * eventually handle envelope element
     * 
     * @param value
     *            null of values
     * @return true if it was envelope value
     */
    private boolean handleEnvelopeElement(String value) throws Exception {
        if (isEnvelopeSegment(_currentSegment) && SegmentState.ELEMENT.equals(_currentStackState)) {
            // get corresponding focus field
            EdiStackElem stackTop = _elemStack.peek();

            // eventually handle envelope value
            return _envelopeStateHandler.handleEnvelopeSegmentElement(stackTop._field, _currentSegment,
                    getSequenceNo(stackTop._field), value);
        }
        return false;
    }

    /**
     * notifies that the current state ends
     * 
     * @param schema
     * @param recInfo
     * @throws Exception
     */
    public void endState(Schema schema, Field recInfo) throws Exception {
        if (_elemStack.isEmpty()) {
            return;
        }

        // Pop last state and fetch state of last element
        EdiStackElem elem = _elemStack.peek();

        // reset to last item
        _currentStackState = elem._state;
        preEndState(recInfo, _currentStackState);

        _elemStack.pop();

        // After reseting state, ask writer about correct one and get it out from cached writers
        EdiStateWriter writer = getWriter(_currentStackState);
        if (writer != null) {
            writer.endState(recInfo, _currentStackState, getSequenceNo(elem._field));
        }

        // After ending processed state handle end of segment
        postEndState(recInfo, _currentStackState);

        _log.debug("[END]" + elem.toString());
    }

    /**
     * @param recInfo
     * @param state
     * @throws Exception
     */
    protected void preEndState(Field recInfo, SegmentState state) throws Exception {
        if (SegmentState.ELEMENT.equals(state)) {
            // Looks like some envelope handler did not write value

            handleEndElement(recInfo);
        } else if (SegmentState.SEGMENT.equals(state) && recInfo != null && isEnvelopeSegment(_currentSegment)) {
            _envelopeStateHandler.handleEnvelopeSegmentEnd(_currentSegment);
        }
    }

    /**
     * @param recInfo
     * @throws Exception
     */
    private void handleEndElement(Field recInfo) throws Exception {
        if (recInfo == null) {
            return;
        }
        // this is envelope segment and last element did not write value, means for that position we have to write
        // insert empty
        if (isEnvelopeSegment(_currentSegment) && !_elemStack.peek()._valueWritten) {
            _envelopeStateHandler.handleEnvelopeSegmentElement(recInfo, _currentSegment, getSequenceNo(recInfo), null);
        }
    }

    /**
     * @param recInfo
     * @param state
     * @throws Exception
     */
    protected void postEndState(Field recInfo, SegmentState state) throws Exception {
        if (SegmentState.SEGMENT.equals(state)) {
            handleSegment(recInfo, false);
        }
    }

    /**
     * @param schema
     *            schema during traversal state
     * @param field
     *            parent field
     * @return next state
     */
    private SegmentState getNextState(Schema schema, Field field) {
        if (field != null && AvroSchemaUtils.isInvisible(field)) {
            // filler must be skipped
            return SegmentState.START;
        }

        SegmentState nextState = null;
        switch (_currentStackState) {
        case START:
            // At the start state there is not current element
            if (field == null) {
                // Receive call requesting for START state
                nextState = SegmentState.START;
            } else if (isLoop(field.name())) {
                nextState = SegmentState.LOOP;
            } else {
                nextState = SegmentState.SEGMENT;
            }
            break;

        case LOOP:
        case SEGMENT:
            if (field != null && isLoop(field.name())) {
                nextState = SegmentState.LOOP;
                break;
            }

        case ELEMENT:
        case COMPONENT:
            if (_elemStack.isEmpty()) {
                nextState = SegmentState.SEGMENT;
            } else {
                EdiStackElem lastStackElem = _elemStack.peek();
                nextState = lastStackElem.calculateNextState(field);
            }
            break;

        default:
            nextState = SegmentState.END;
            break;
        }

        return nextState;
    }

    /**
     * @param name
     *            name of field presenting loop
     * @return true / false if it is loop document field
     */
    protected static boolean isLoop(String name) {
        if (name.length() < 4) {
            return false;
        }

        String prefix = name.substring(0, 4);
        return prefix.equalsIgnoreCase(LOOP_PREFIX);
    }

    /**
     * Stack object to keep track of current processed element, includes current state
     */
    class EdiStackElem {
        /**
         * Model field
         */
        Field _field;

        /**
         * Was stack value written to parser
         */
        boolean _valueWritten;

        /**
         * current state
         */
        SegmentState _state;

        /**
         * @param field
         *            current model field
         * @param state
         *            current stack state
         */
        public EdiStackElem(Field field, SegmentState state) {
            _field = field;
            _state = state;
        }

        public SegmentState calculateNextState(Field field) {
            // When event is leaf of stack, do nested state
            if (hasChild(_field, field)) {
                return SegmentState.getInnerState(_state);
            }

            // When top element bubbles up, must end current state
            if (hasChild(field, _field)) {
                return SegmentState.getOuterState(_state);
            }

            // When current event is next traversing same level, continue
            if (isNext(field)) {
                return _state;
            }

            // Current routine can not predict what state comes, mark as end
            return SegmentState.END;
        }

        private boolean hasChild(Field parent, Field field) {
            Schema schema = parent.schema();

            if (AvroSchemaUtils.isOptional(schema)) {
                schema = AvroSchemaUtils.getMandatorySchema(schema);
            } else if (AvroSchemaUtils.isArray(schema)) {
                schema = AvroSchemaUtils.getMandatorySchema(schema.getElementType());
            }

            switch (schema.getType()) {
            case RECORD:
                if (AvroSchemaUtils.getFieldByName(schema, field.name()) != null)
                    return true;
            default:
                return false;
            }
        }

        private boolean isNext(Field field) {
            int sequenceNo = getSequenceNo(field);
            int thisSequenceNo = getSequenceNo(_field);

            if (sequenceNo >= thisSequenceNo + 1) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            int sequenceNo = _field == null ? 0 : getSequenceNo(_field);
            String name = _field == null ? "" : _field.name();

            StringBuffer sb = new StringBuffer();
            sb.append(name);
            sb.append(" State: " + _state);
            sb.append(" SequenceNo: " + String.valueOf(sequenceNo));

            return sb.toString();
        }
    }

    /**
     * Group control number generator: interchange control number times 100 plus group index
     *
     */
    public static class GroupGenerateControlFn extends ControlNumberGenerateFn {

        public GroupGenerateControlFn() {
            super(false);
        }

        @Override
        public String generate(String controlNumberParam, int countParam) {
            int groupIndex = countParam == 0 ? countParam : countParam - 1;
            long interchangeControl = Long.valueOf(controlNumberParam);
            long groupControl = interchangeControl * 100 + groupIndex;
            return Long.toString(groupControl);
        }

    }

}
