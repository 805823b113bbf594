package org.talend.transform.io.flat;

import java.util.ArrayList;
import java.util.List;

/**
 * An element of a flat structure, as {@link FlatElemBuilder} builds it from the schema: a leaf (group type 0), a
 * sequence (1) or a choice (2), with its delimiters, positions, occurrences and expressions. {@link StopListBuilder}
 * gives it the {@link StopList}s the reader consults. The tree is shared by the executions of a map: it is not changed
 * once built.
 */
public class FlatElemNode {

    // identity
    final int _id;
    final String _avroLocation;
    String _identifyingPath;
    String _elemLocalName;
    String _namespaceUri;
    String _qName;
    boolean _reportElem = true;
    boolean _rowElem;

    // structure
    private FlatElemNode _parent;
    final List<FlatElemNode> _children = new ArrayList<>();
    int _groupType;
    boolean _groupContainer;
    boolean _readNestedOtherRep;
    boolean _canIterNotRoot;
    int _occurMinTimes = 1;
    int _occurMaxTimes = 1;

    // delimiters and positions
    String _initiator;
    String _origInitiator;
    boolean _includeInitiator;
    String _terminator;
    String _origTerminator;
    boolean _includeTerminator;
    String _release;
    int _column;
    int _startOffset;
    boolean _mayTerminateEarly;

    // value
    int _dataType;
    int _dataFormat;
    int _minSize = -1;
    int _maxSize = -1;
    int _decimalPositions;

    // expressions
    String _loopCountExprAsText;
    String _isPresentExprAsText;
    String _utilExprAsText;
    String _offsetExprAsText;
    String _lengthExprAsText;
    boolean _isOperand;

    /** what may end the content of this element, and what may start it */
    StopList _stopListTerminator;
    StopList _stopListInitiator;

    /** The root element. */
    public FlatElemNode(String structName, String name, String avroLocation) {
        _id = 0;
        _elemLocalName = name;
        _avroLocation = avroLocation;
        _identifyingPath = "/" + (structName != null ? structName : name);
    }

    /** An element in parent, added to its children. */
    public FlatElemNode(int id, String name, FlatElemNode parent, String avroLocation) {
        _id = id;
        _elemLocalName = name;
        _avroLocation = avroLocation;
        _identifyingPath = parent._identifyingPath + "/" + name;
        _parent = parent;
        parent._children.add(this);
    }

    public FlatElemNode getParent() {
        return _parent;
    }

    public void setParent(FlatElemNode parent) {
        _parent = parent;
    }

    public int getChildCount() {
        return _children.size();
    }

    /** @return true if this element contains node (at any depth), false for node itself */
    public boolean isAncestorOf(FlatElemNode node) {
        for (FlatElemNode p = node._parent; p != null; p = p._parent) {
            if (p == this) {
                return true;
            }
        }
        return false;
    }

    /** @return the deepest element that is or contains both this element and node, null if none */
    public FlatElemNode getSharedAncestor(FlatElemNode node) {
        for (FlatElemNode p = this; p != null; p = p._parent) {
            if (p == node || p.isAncestorOf(node)) {
                return p;
            }
        }
        return null;
    }

    /** @return the stop lists of this element and of the elements it contains, a line each */
    public String getRecordStopLists() {
        StringBuilder sb = new StringBuilder();
        appendStopLists(sb, 0);
        return sb.toString();
    }

    private void appendStopLists(StringBuilder sb, int depth) {
        String indent = StopListPrintUtils.indent(depth * 2);
        sb.append(indent).append(_stopListInitiator).append('\n');
        sb.append(indent).append(_stopListTerminator);
        if (_stopListTerminator != null && _stopListTerminator._earlyTerminator != null) {
            sb.append(" early terminator: ").append(StopListPrintUtils.printable(_stopListTerminator._earlyTerminator));
        }
        sb.append('\n');
        for (FlatElemNode child : _children) {
            child.appendStopLists(sb, depth + 1);
        }
    }

    @Override
    public String toString() {
        return _identifyingPath + "#" + _id;
    }
}
