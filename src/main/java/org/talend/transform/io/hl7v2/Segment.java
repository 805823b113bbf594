package org.talend.transform.io.hl7v2;

/**
 * A segment of a message structure.
 */
public class Segment extends SegmentOrLoop {

    /**
     * @param index its place among the children of its loop (its order places it in the structure)
     */
    public Segment(Loop parent, Hl7v2ElemNode node, int index, long order) {
        super(parent, node, order);
    }

    /** @return true if this segment starts its loop */
    public boolean isTrigger() {
        return getParent().hasTrigger(getName());
    }
}
