package org.talend.transform.io.hl7v2;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of an HL7 v2 message structure: the message, a loop, a segment, a field, a component or a subcomponent,
 * named as its element is named.
 */
public class Hl7v2ElemNode {

    private final String _name;
    private final int _occurMinTimes;
    private final int _occurMaxTimes;
    private final List<Hl7v2ElemNode> _children = new ArrayList<>();

    /**
     * @param occurMaxTimes -1 when unbounded
     */
    public Hl7v2ElemNode(String name, int occurMinTimes, int occurMaxTimes) {
        _name = name;
        _occurMinTimes = occurMinTimes;
        _occurMaxTimes = occurMaxTimes;
    }

    public String getName() {
        return _name;
    }

    /** The local name of the node's element: its name. */
    public String getLocalName() {
        return _name;
    }

    public List<Hl7v2ElemNode> getChildren() {
        return _children;
    }

    public Hl7v2ElemNode getChildAt(int index) {
        return _children.get(index);
    }

    /** A node with child nodes: a message, loop or segment, or a field or component made of parts. */
    public boolean isGroupContainer() {
        return !_children.isEmpty();
    }

    /** A node that holds text: one without child nodes. */
    public boolean containsValues() {
        return _children.isEmpty();
    }

    public int getOccurMinTimes() {
        return _occurMinTimes;
    }

    /** @return -1 when unbounded */
    public int getOccurMaxTimes() {
        return _occurMaxTimes;
    }
}
