/*
 * Collects what is known about one event in an execution. Severity, code and exception are fixed
 * at construction. A source position and identifiers are set afterwards. The item also holds a
 * list of description items and a list of nested status items. Descriptions are built as
 * DescriptionItemImpl objects, either as reason-and-value pairs or as node references, and
 * getDescription searches them by reason. Code names and the text form come from
 * ExecutionStatusReport.
 */
package org.talend.transform.runtime.common;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of an execution status.
 */
public class StatusItemImpl implements StatusItem {

    private final SeverityLevel _severityLevel;
    private final int _code;
    private final Throwable _exception;
    /**
     * Zero until setSequenceNumber is called; nothing in this class assigns one.
     */
    private int _sequenceNumber;
    private int _validateCode;
    /**
     * Starts as SIDE_UNSPECIFIED, while the line and column fields start at 0.
     */
    private int _side = SIDE_UNSPECIFIED;
    private int _lineNumber;
    private int _columnNumber;
    /**
     * Starts at -1, unlike line and column, so an offset that was never set differs from offset 0.
     */
    private int _byteOffset = -1;
    private String _publicId;
    private String _systemId;
    private String _generatedCodeText;
    /**
     * Both lists start empty and their getters return them directly, so changes that callers make
     * show up in this item.
     */
    private final List<DescriptionItem> _descriptionItems = new ArrayList<>();
    private final List<StatusItem> _containedItems = new ArrayList<>();

    public StatusItemImpl(SeverityLevel severityLevel, int code, Throwable exception) {
        _severityLevel = severityLevel;
        _code = code;
        _exception = exception;
    }

    @Override
    public SeverityLevel getSeverityLevel() {
        return _severityLevel;
    }

    /**
     * Numeric form of the level; for example, WARN gives 2. A null level passed to the constructor
     * makes this throw NullPointerException.
     */
    @Override
    public int getSeverity() {
        return _severityLevel.getNumValue();
    }

    @Override
    public int getSequenceNumber() {
        return _sequenceNumber;
    }

    @Override
    public void setSequenceNumber(int sequenceNumber) {
        _sequenceNumber = sequenceNumber;
    }

    @Override
    public int getCode() {
        return _code;
    }

    @Override
    public String getCodeName() {
        return ExecutionStatusReport.codeToString(_code);
    }

    @Override
    public int getValidateCode() {
        return _validateCode;
    }

    @Override
    public void setValidateCode(int val) {
        _validateCode = val;
    }

    @Override
    public int getSide() {
        return _side;
    }

    @Override
    public void setSide(int side) {
        _side = side;
    }

    @Override
    public int getColumnNumber() {
        return _columnNumber;
    }

    @Override
    public void setColumnNumber(int colNum) {
        _columnNumber = colNum;
    }

    @Override
    public int getLineNumber() {
        return _lineNumber;
    }

    @Override
    public void setLineNumber(int lineNumber) {
        _lineNumber = lineNumber;
    }

    @Override
    public int getByteOffset() {
        return _byteOffset;
    }

    @Override
    public void setByteOffset(int byteOffset) {
        _byteOffset = byteOffset;
    }

    @Override
    public String getPublicId() {
        return _publicId;
    }

    @Override
    public void setPublicId(String pubId) {
        _publicId = pubId;
    }

    @Override
    public String getSystemId() {
        return _systemId;
    }

    @Override
    public void setSystemId(String systemId) {
        _systemId = systemId;
    }

    @Override
    public Throwable getException() {
        return _exception;
    }

    @Override
    public List<DescriptionItem> getDescriptionItems() {
        return _descriptionItems;
    }

    @Override
    public List<StatusItem> getContainedItems() {
        return _containedItems;
    }

    /**
     * Nested items keep insertion order; duplicates and nulls are stored as given.
     */
    @Override
    public void addItem(StatusItem item) {
        _containedItems.add(item);
    }

    /**
     * Add a description of the node concerned. Called as
     * <code>(reason, containerType, containerPath, elementType, elementPath)</code>.
     */
    @Override
    public void addNode(int lineNumber, int columnNumber, String publicId, int byteOffset, String systemId) {
        // Builds a node description only, so this item's own line, column, offset and identifier
        // fields stay unchanged, and the new item's name and description are null.
        _descriptionItems.add(new DescriptionItemImpl(lineNumber, columnNumber, publicId, byteOffset, systemId));
    }

    @Override
    public DescriptionItem addDescription(int kind, Object desc) {
        return addDescription(kind, null, desc);
    }

    @Override
    public DescriptionItem addDescription(String key, Object value) {
        // Keyed descriptions get reason 0, so getDescription(0) returns the value of the first
        // one.
        return addDescription(0, key, value);
    }

    @Override
    public DescriptionItem addDescription(int kind, String key, Object desc) {
        // Appends even when an item with the same reason already exists; getDescription still
        // returns the earlier one.
        DescriptionItem item = new DescriptionItemImpl(kind, key, desc);
        _descriptionItems.add(item);
        return item;
    }

    @Override
    public DescriptionItem addDescription(int kind, String key, Object desc, int toplevelDescKind) {
        return addDescription(kind, key, desc);
    }

    /**
     * Returns the first match in insertion order, or null. Node items hold no description, so a
     * match on a node's reason also yields null.
     */
    @Override
    public Object getDescription(int kind) {
        for (DescriptionItem item : _descriptionItems) {
            if (item.getReason() == kind) return item.getDescription();
        }
        return null;
    }

    @Override
    public String getGeneratedCodeText() {
        return _generatedCodeText;
    }

    @Override
    public void setGeneratedCodeText(String text) {
        _generatedCodeText = text;
    }

    @Override
    public String toString() {
        return ExecutionStatusReport.toString(this, 0);
    }
}
