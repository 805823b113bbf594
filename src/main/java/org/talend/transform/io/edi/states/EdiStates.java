package org.talend.transform.io.edi.states;

/**
 * The states, segments and envelopes the EDI state writers work with.
 */
public final class EdiStates {

    private EdiStates() {
    }

    /**
     * Depth of the field being written: START (no segment yet) -> LOOP -> SEGMENT -> ELEMENT -> COMPONENT; END when
     * the next state cannot be told.
     */
    public enum SegmentState {
        START, LOOP, SEGMENT, ELEMENT, COMPONENT, END;

        /**
         * @return the state of a child field; a child of a component is a component again
         */
        public static SegmentState getInnerState(SegmentState state) {
            switch (state) {
            case START:
            case LOOP:
                return SEGMENT;
            case SEGMENT:
                return ELEMENT;
            case ELEMENT:
            case COMPONENT:
                return COMPONENT;
            default:
                return END;
            }
        }

        /**
         * @return the state of the parent field
         */
        public static SegmentState getOuterState(SegmentState state) {
            switch (state) {
            case COMPONENT:
                return ELEMENT;
            case ELEMENT:
                return SEGMENT;
            case SEGMENT:
                return LOOP;
            case LOOP:
            case START:
                return START;
            default:
                return END;
            }
        }
    }

    /**
     * A segment kind of an EDI standard.
     */
    public interface EdiSegment {
        SegmentInfo getSegmentInfo();
    }

    /**
     * The segment tag.
     */
    public static class SegmentInfo {
        public final String _name;

        public SegmentInfo(String name) {
            _name = name;
        }
    }

    /**
     * A segment that starts or ends an envelope, with the sequence numbers of its control number and count elements
     * (-1 when it has none).
     */
    public static class EnvelopeSegmentInfo extends SegmentInfo {
        public final int _envControlElementSeqNo;
        public final int _envCountElementSeqNo;

        public EnvelopeSegmentInfo(String name, int ctrlElementSeqNo, int countElementSeqNo) {
            super(name);
            _envControlElementSeqNo = ctrlElementSeqNo;
            _envCountElementSeqNo = countElementSeqNo;
        }
    }

    /**
     * An envelope (interchange, group, message): its start and end segments and its depth (ordinal, outermost
     * first). Shared by all runs, so it holds no run state.
     */
    public static class EnvelopeState {
        final EdiSegment _startSegment;
        final EdiSegment _endSegment;
        private final int _ordinal;

        /**
         * The envelope's count includes its own start and end segments
         */
        final boolean _countControlSegments;

        /**
         * Generates the control number when the map gives none; null when there is none to generate
         */
        public ControlNumberGenerateFn _controlGenerateFn;

        public EnvelopeState(EdiSegment startSegment, EdiSegment endSegment, int ordinal,
                boolean countControlSegments) {
            _startSegment = startSegment;
            _endSegment = endSegment;
            _ordinal = ordinal;
            _countControlSegments = countControlSegments;
        }

        public boolean isEnvelopeStart(EdiSegment segment) {
            return _startSegment == segment;
        }

        public boolean isEnvelopeEnd(EdiSegment segment) {
            return _endSegment == segment;
        }

        public EnvelopeSegmentInfo getStartSegmentInfo() {
            return (EnvelopeSegmentInfo) _startSegment.getSegmentInfo();
        }

        public EnvelopeSegmentInfo getEndSegmentInfo() {
            return (EnvelopeSegmentInfo) _endSegment.getSegmentInfo();
        }

        public int getOrdinal() {
            return _ordinal;
        }

        /**
         * @return true if this envelope nests inside the outer one
         */
        public boolean isInnerState(EnvelopeState outer) {
            return _ordinal > outer._ordinal;
        }
    }

    /**
     * Generates an envelope control number.
     */
    public abstract static class ControlNumberGenerateFn {
        /**
         * Generate (and use up a number) even when the map gives the control number
         */
        public final boolean _generateAlways;

        protected ControlNumberGenerateFn(boolean generateAlways) {
            _generateAlways = generateAlways;
        }

        /**
         * @param controlNumberParam
         *            control number of the enclosing envelope ("0" when none)
         * @param countParam
         *            count of the enclosing envelope (0 when none)
         * @return the control number
         */
        public abstract String generate(String controlNumberParam, int countParam);
    }
}
