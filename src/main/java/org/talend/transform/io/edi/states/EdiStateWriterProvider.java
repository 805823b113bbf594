package org.talend.transform.io.edi.states;

import org.talend.transform.io.edi.states.EdiStates.SegmentState;

/**
 * Gives the writer of a state.
 */
public interface EdiStateWriterProvider {

    /**
     * @return the writer of the state, null when the state writes nothing
     */
    EdiStateWriter getWriter(SegmentState state);
}
