/*
 * Maps the parts of an Avro record to EDIFACT writers for the base EdiStateWriters. It tells
 * segments apart by field name and the three envelope levels by their start and end segments:
 * interchange (UNB/UNZ), functional group (UNG/UNE) and message (UNH/UNT). It also supplies the
 * control-number generators. getWriter returns a UNA writer while the current segment is UNA.
 * Otherwise it looks up a lazily built map in which element and component states share one element
 * writer. That element writer wraps an EdifactCompositeStateWriter, and the segment writer wraps
 * the same element writer.
 */
package org.talend.transform.io.edi.edifact;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.edi.EdiConfiguration;
import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.edi.states.EdiElementStateWriter;
import org.talend.transform.io.edi.states.EdiSegmentStateWriter;
import org.talend.transform.io.edi.states.EdiStateWriter;
import org.talend.transform.io.edi.states.EdiStateWriters;
import org.talend.transform.io.edi.states.EdiStates;
import org.talend.transform.runtime.common.PropertiesInterpolator;

public class EdifactStateWriters extends EdiStateWriters
{
    static final String UNA_SEGMENT = "UNA";
    static final String UNB_SEGMENT = "UNB";
    static final String UNZ_SEGMENT = "UNZ";
    static final String UNG_SEGMENT = "UNG";
    static final String UNE_SEGMENT = "UNE";
    static final String UNH_SEGMENT = "UNH";
    static final String UNT_SEGMENT = "UNT";

    private Map<EdiStates.SegmentState, EdiStateWriter> _stateWriters;
    private EdifactUnaSegmentStateWriter _unaSegmentWriter;

    public enum EdifactEnvelopeStates
    {
        /**
         * The numbers 1 to 3 give the nesting level, outermost first. Only messages pass true to
         * have control segments counted.
         */
        INTERCHANGE_ENV(EdifactSegment.INTERCHANGE_START, EdifactSegment.INTERCHANGE_END, 1, false, new EdifactInterchangeControlFn()),
        FUNCTIONALGROUP_ENV(EdifactSegment.FUNCTIONALGROUP_START, EdifactSegment.FUNCTIONALGROUP_END, 2, false, new EdiStateWriters.GroupGenerateControlFn()),
        MESSAGE_ENV(EdifactSegment.MESSAGE_START, EdifactSegment.MESSAGE_END, 3, true, new MessageReferenceGenerateFn()),
        ;

        EdiStates.EnvelopeState _envelopeState;

        EdifactEnvelopeStates(final EdiStates.EdiSegment startSegment, final EdiStates.EdiSegment endSegment, final int ordinal, final boolean countControlSegments, final EdiStates.ControlNumberGenerateFn generateFn)
        {
            _envelopeState = new EdiStates.EnvelopeState(startSegment, endSegment, ordinal, countControlSegments);
            _envelopeState._controlGenerateFn = generateFn;
        }

        /**
         * Returns the envelope that the segment opens or closes, e.g. UNT gives the message
         * envelope. UNA and GENERIC_SEGMENT match none and give null.
         */
        static EdiStates.EnvelopeState get(final EdiStates.EdiSegment segment)
        {
            for(EdifactEnvelopeStates value : EdifactEnvelopeStates.values())
            {
                if(value._envelopeState.isEnvelopeStart(segment) || value._envelopeState.isEnvelopeEnd(segment))
                {
                    return value._envelopeState;
                }
            }

            return null;
        }
    }

    public enum EdifactSegment implements EdiStates.EdiSegment
    {
        UNA(UNA_SEGMENT),
        /**
         * The two numbers are the positions of the control-number element and the count element;
         * start segments pass -1 for the count, while end segments take the count from element 1.
         */
        INTERCHANGE_START(UNB_SEGMENT, 5, -1),
        INTERCHANGE_END(UNZ_SEGMENT, 2, 1),
        FUNCTIONALGROUP_START(UNG_SEGMENT, 5, -1),
        FUNCTIONALGROUP_END(UNE_SEGMENT, 2, 1),
        MESSAGE_START(UNH_SEGMENT, 1, -1),
        MESSAGE_END(UNT_SEGMENT, 2, 1),
        GENERIC_SEGMENT("") // Control segment or enveloppe definitions not matching EDIFACT standard
        ;

        EdiStates.SegmentInfo _segmentInfo;

        EdifactSegment(final String name)
        {
            _segmentInfo = new EdiStates.SegmentInfo(name);
        }

        EdifactSegment(final String name, final int ctrlElementSeqNo, final int countElementSeqNo)
        {
            _segmentInfo  = new EdiStates.EnvelopeSegmentInfo(name, ctrlElementSeqNo, countElementSeqNo);
        }

        /**
         * Matching is exact and case-sensitive on the field name; any unknown name falls back to
         * GENERIC_SEGMENT and is never null.
         */
        static EdifactSegment get(final String name)
        {
            for(EdifactSegment value : EdifactSegment.values())
            {
                if(value._segmentInfo._name.equals(name))
                {
                    return value;
                }
            }

            return GENERIC_SEGMENT;
        }

        @Override
        public EdiStates.SegmentInfo getSegmentInfo()
        {
            return _segmentInfo;
        }
    }

    static class EdifactInterchangeControlFn extends EdiStates.ControlNumberGenerateFn
    {
        public EdifactInterchangeControlFn()
        {
            super(true);
        }

        /**
         * Both parameters are ignored; the interchange reference is the file sequence number kept
         * by EdiStateWriters.
         */
        @Override
        public String generate(final String controlNumberParam, final int countParam)
        {
            final long controlNumber = EdiStateWriters.getFileSequenceNumber();
            return Long.toString(controlNumber);
        }
    }

    static class MessageReferenceGenerateFn extends EdiStates.ControlNumberGenerateFn
    {
        public MessageReferenceGenerateFn()
        {
            super(true);
        }

        /**
         * The control number passed in is ignored; the message reference is the count passed in,
         * so a count of 3 gives "3".
         */
        @Override
        public String generate(final String controlNumberParam, final int countParam)
        {
            final long transactionIndex = countParam;
            return Long.toString(transactionIndex);
        }
    }

    @Override
    public void initialize(final EdiConfiguration configuration, final EdiResultHandler resultHandler)
    {
        super.initialize(configuration, resultHandler);
    }

    @Override
    protected EdiStates.EdiSegment identifySegment(final Schema.Field parentInfo)
    {
        return EdifactSegment.get(parentInfo.name());
    }

    @Override
    protected EdiStates.EnvelopeState identifyEnvelopeState(final EdiStates.EdiSegment segment)
    {
        return EdifactEnvelopeStates.get(segment);
    }

    /**
     * True for exactly the six UNB, UNZ, UNG, UNE, UNH and UNT segments.
     */
    @Override
    protected boolean isEnvelopeSegment(final EdiStates.EdiSegment segment)
    {
        if(!EdifactSegment.GENERIC_SEGMENT.equals(segment) && !EdifactSegment.UNA.equals(segment))
        {
            return true;
        }

        return false;
    }

    /**
     * Builds the path of odtEdiControl.txt in the user's home directory, with ${user.home}
     * resolved by PropertiesInterpolator.
     */
    private static String getControlPath()
    {
        return PropertiesInterpolator.replace(new StringBuilder("${user.home}").append(File.separator).append("odtEdiControl.txt").toString());
    }

    /**
     * Kept as a single instance so the START state and UNA segments share one _delimitersEmitted
     * flag, which keeps the generated UNA segment from being written twice.
     */
    private EdifactUnaSegmentStateWriter getUnaSegmentWriter()
    {
        if(_unaSegmentWriter == null)
        {
            _unaSegmentWriter = new EdifactUnaSegmentStateWriter(_configuration, _resultHandler);
        }

        return _unaSegmentWriter;
    }

    /**
     * Built on the first request and reused; it holds writers for the START, ELEMENT, COMPONENT
     * and SEGMENT states only.
     */
    private Map<EdiStates.SegmentState, EdiStateWriter> getStateWriters()
    {
        if(_stateWriters == null)
        {
            _stateWriters = new LinkedHashMap<EdiStates.SegmentState, EdiStateWriter>();

            _stateWriters.put(EdiStates.SegmentState.START, getUnaSegmentWriter());

            final EdiElementStateWriter elementWriter = new EdiElementStateWriter(_configuration, _resultHandler, new EdifactCompositeStateWriter(_configuration, _resultHandler));

            _stateWriters.put(EdiStates.SegmentState.ELEMENT, elementWriter);
            _stateWriters.put(EdiStates.SegmentState.COMPONENT, elementWriter);

            _stateWriters.put(EdiStates.SegmentState.SEGMENT, new EdiSegmentStateWriter(_configuration, _resultHandler, elementWriter));
        }

        return _stateWriters;
    }

    @Override
    protected int getSequenceNo(final Schema.Field field)
    {
        // A sequence number from the schema is scaled down by ten with integer division: 20 gives
        // 2 and 25 also gives 2. When the schema has none (-1), the field's zero-based position
        // plus one is used, so the third field gives 3. A missing field with -1 gives -1 / 10 = 0.
        final int seqNo = super.getSequenceNo(field);

        if(seqNo == -1 && field != null)
        {
            return field.pos() + 1;
        }

        return seqNo / 10;
    }

    @Override
    public EdiStateWriter getWriter(final EdiStates.SegmentState state)
    {
        // Manages UNA segment only when segment name is found (i.e. not when inside composite, or body)
        if(EdifactSegment.UNA.equals(_currentSegment))
        {
            return getUnaSegmentWriter();
        }

        // Any state not among the four keys gets null.
        return getStateWriters().get(state);
    }
}
