package org.talend.transform.io.hl7v2;

/**
 * A segment or a loop of a message structure, with its place in the depth-first order of the structure and its
 * occurrences in the current iteration of its loop.
 * <p>
 * The order path of an element sorts the events of a message in the order of the structure: it is the order and the
 * occurrence of each loop from the root down to the element, then those of the element. A loop starts with its own
 * path and ends after those of its children.
 */
public abstract class SegmentOrLoop {

    private final Loop _parent;
    private final Hl7v2ElemNode _elemNode;
    private final long _order;
    private int _occurs;

    protected SegmentOrLoop(Loop parent, Hl7v2ElemNode elemNode, long order) {
        _parent = parent;
        _elemNode = elemNode;
        _order = order;
    }

    public String getName() {
        return _elemNode.getName();
    }

    public Hl7v2ElemNode getElemNode() {
        return _elemNode;
    }

    /** @return the enclosing loop, null for the root */
    public Loop getParent() {
        return _parent;
    }

    public long getOrder() {
        return _order;
    }

    public int getOccurs() {
        return _occurs;
    }

    public void setOccurs(int occurs) {
        _occurs = occurs;
    }

    /** @return true if it may occur once more in the current iteration of its loop */
    public boolean canIter() {
        int max = _elemNode.getOccurMaxTimes();
        return max < 0 || _occurs < max;
    }

    public long[] getStartOrderPath() {
        int depth = 0;
        for (SegmentOrLoop s = this; s != null; s = s.getParent()) {
            depth++;
        }
        long[] path = new long[2 * depth];
        int i = path.length;
        for (SegmentOrLoop s = this; s != null; s = s.getParent()) {
            path[--i] = s.getOccurs();
            path[--i] = s.getOrder();
        }
        return path;
    }

    public long[] getEndOrderPath() {
        return getStartOrderPath();
    }

    @Override
    public String toString() {
        return getName();
    }
}
