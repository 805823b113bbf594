/*
 * Picks and drives the writers of HL7 v2 output for the EDI state machine inherited from
 * EdiStateWriters. initialize builds a chain of writers that share one Hl7v2Delimiters and one
 * result handler: the segment writer hands work to the element writer, which hands work to the
 * composite writer. getWriter maps each segment state to one of them. Before each segment starts,
 * preStartState tells the composite writer whether the segment name starts with MSH. The public
 * state calls rethrow checked failures as SaxWriterException, and the envelope hooks report no
 * envelope, so every field maps to one segment kind.
 */
package org.talend.transform.io.hl7v2.states;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.io.SaxWriterException;
import org.talend.transform.io.edi.states.EdiElementStateWriter;
import org.talend.transform.io.edi.states.EdiSegmentStateWriter;
import org.talend.transform.io.edi.states.EdiStateWriter;
import org.talend.transform.io.edi.states.EdiStateWriters;
import org.talend.transform.io.edi.states.EdiStates.EdiSegment;
import org.talend.transform.io.edi.states.EdiStates.EnvelopeState;
import org.talend.transform.io.edi.states.EdiStates.SegmentInfo;
import org.talend.transform.io.edi.states.EdiStates.SegmentState;
import org.talend.transform.io.hl7v2.Hl7v2RepConfiguration;

/**
 * The state writers of HL7 v2 messages: the EDI states without envelopes. A segment writes its ID, then its fields
 * (see {@link Hl7v2CompositeStateWriter}); loops write nothing of their own. A field is placed by its position in its
 * record.
 */
public class Hl7v2StateWriters extends EdiStateWriters {

    /**
     * A segment whose field name starts with this prefix switches the composite writer's header
     * flag on.
     */
    private static final String MSH = "MSH"; //$NON-NLS-1$

    /** HL7 v2 segments are all of one kind */
    private static final SegmentInfo SEGMENT_INFO = new SegmentInfo(""); //$NON-NLS-1$
    /**
     * identifySegment returns this for every field, so all segments share SEGMENT_INFO.
     */
    private static final EdiSegment SEGMENT = () -> SEGMENT_INFO;

    private EdiSegmentStateWriter _segmentWriter;
    private EdiElementStateWriter _elementWriter;
    private Hl7v2CompositeStateWriter _compositeWriter;

    /**
     * Must run before any other call, since the writers are null until then. The composite writer
     * is built first because the element writer takes it, and the segment writer in turn takes the
     * element writer.
     */
    public void initialize(Hl7v2RepConfiguration configuration, Hl7v2ResultHandler resultHandler) {
        Hl7v2Delimiters delimiters = new Hl7v2Delimiters();
        super.initialize(delimiters, resultHandler);
        _compositeWriter = new Hl7v2CompositeStateWriter(delimiters, resultHandler);
        _elementWriter = new EdiElementStateWriter(delimiters, resultHandler, _compositeWriter);
        _segmentWriter = new EdiSegmentStateWriter(delimiters, resultHandler, _elementWriter);
    }

    @Override
    public EdiStateWriter getWriter(SegmentState state) {
        switch (state) {
        // COMPONENT shares the element writer with ELEMENT; any other state, such as a loop, gets
        // null.
        case SEGMENT:
            return _segmentWriter;
        case ELEMENT:
        case COMPONENT:
            return _elementWriter;
        default:
            return null;
        }
    }

    @Override
    public void startState(Schema schema, Field recInfo) {
        // Runtime exceptions pass through unchanged; only checked ones are wrapped, because this
        // override declares none.
        try {
            super.startState(schema, recInfo);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new SaxWriterException(null, e);
        }
    }

    @Override
    public void endState(Schema schema, Field recInfo) {
        try {
            super.endState(schema, recInfo);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new SaxWriterException(null, e);
        }
    }

    @Override
    public void writeValue(String value) {
        try {
            super.writeValue(value);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new SaxWriterException(null, e);
        }
    }

    @Override
    protected void preStartState(Field recInfo, SegmentState newState) throws Exception {
        super.preStartState(recInfo, newState);
        // The flag is set after the parent's preparation and only when the segment has a field; a
        // null recInfo leaves the previous flag in place.
        if (SegmentState.SEGMENT.equals(newState) && recInfo != null) {
            _compositeWriter.setHeader(recInfo.name().startsWith(MSH));
        }
    }

    /** @return the position of the field in its record, from 1 */
    @Override
    protected int getSequenceNo(Field field) {
        // Example: the third field of a record has pos 2 and gets 3; a null field gets -1.
        return field == null ? -1 : field.pos() + 1;
    }

    @Override
    protected EdiSegment identifySegment(Field field) {
        return SEGMENT;
    }

    @Override
    protected EnvelopeState identifyEnvelopeState(EdiSegment ediSegment) {
        // HL7 v2 has no envelope: no segment maps to an envelope state, and isEnvelopeSegment
        // below answers false for every one.
        return null;
    }

    @Override
    protected boolean isEnvelopeSegment(EdiSegment ediSegment) {
        return false;
    }
}
