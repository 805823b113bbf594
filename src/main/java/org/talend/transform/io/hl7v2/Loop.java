package org.talend.transform.io.hl7v2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * A loop of a message structure, or the message itself (the root loop): the segments and loops it holds, and the
 * segments that start it (its triggers).
 */
public class Loop extends SegmentOrLoop {

    private final List<SegmentOrLoop> _children = new ArrayList<>();
    private final Set<String> _triggers = new HashSet<>();
    private long _maxChildOrder;

    /** The root loop: the message. */
    public Loop(Hl7v2ElemNode root) {
        super(null, root, 0);
    }

    /**
     * @param index its place among the children of its loop (its order places it in the structure)
     */
    public Loop(Loop parent, Hl7v2ElemNode node, int index, long order) {
        super(parent, node, order);
    }

    public List<SegmentOrLoop> getChildren() {
        return _children;
    }

    public void addTrigger(String segmentName) {
        _triggers.add(segmentName);
    }

    boolean hasTrigger(String segmentName) {
        return _triggers.contains(segmentName);
    }

    /** The greatest order of the segments and loops inside this one. */
    public void setMaxChildOrder(long maxChildOrder) {
        _maxChildOrder = maxChildOrder;
    }

    /** A new occurrence: none of its children occurred in it yet. */
    @Override
    public void setOccurs(int occurs) {
        super.setOccurs(occurs);
        for (SegmentOrLoop child : _children) {
            child.setOccurs(0);
        }
    }

    /** The end of a loop sorts after all of its children. */
    @Override
    public long[] getEndOrderPath() {
        long[] path = getStartOrderPath();
        path = Arrays.copyOf(path, path.length + 1);
        path[path.length - 1] = _maxChildOrder + 1;
        return path;
    }

    /**
     * @param pathCur
     *            receives the loops from this one up to the common ancestor (excluded): the loops to close
     * @param pathNew
     *            receives the loops from the other one up to the common ancestor (excluded), the outermost on top: the
     *            loops to open
     * @return the nearest loop that holds both this loop and the other one
     */
    public Loop findCommonAncestor(Loop other, Stack<Loop> pathCur, Stack<Loop> pathNew) {
        Loop common = this;
        while (!common.isAncestorOf(other)) {
            pathCur.push(common);
            common = common.getParent();
        }
        for (Loop loop = other; loop != common; loop = loop.getParent()) {
            pathNew.push(loop);
        }
        return common;
    }

    /**
     * Adds this loop and its ancestors up to the first one that may occur once more (the root excluded) to both the
     * loops to close and the loops to open, so that they start a new occurrence.
     *
     * @return the loop that occurs once more, null if none does below the root
     */
    public Loop findCommonRepeatingAncestor(Stack<Loop> pathCur, Stack<Loop> pathNew) {
        Loop repeating = this;
        while (repeating.getParent() != null && !repeating.canIter()) {
            repeating = repeating.getParent();
        }
        if (repeating.getParent() == null) {
            return null;
        }
        for (Loop loop = this;; loop = loop.getParent()) {
            pathCur.push(loop);
            pathNew.push(loop);
            if (loop == repeating) {
                return repeating;
            }
        }
    }

    /** @return true if this loop is the given one or one of its ancestors */
    public boolean isAncestorOf(Loop loop) {
        for (Loop l = loop; l != null; l = l.getParent()) {
            if (l == this) {
                return true;
            }
        }
        return false;
    }
}
