/*
 * Holds one description of a status item in one of two shapes: a reason with a name and a value,
 * or a reason with a container and an element, each given as a model type number and a path.
 * writeNodeReason and the label getters turn the type numbers into ModelType labels. The reason
 * name and the text form come from ExecutionStatusReport.
 */
package org.talend.transform.runtime.common;

/**
 * A description of a status item: a reason with a named value, or (reason 102) the map element concerned.
 */
public class DescriptionItemImpl implements DescriptionItem {

    private final int _reason;
    private final String _name;
    private final Object _description;
    /**
     * Set only by the node constructor; for value items the types stay 0 and the paths stay null.
     */
    private int _containerType;
    private String _containerPath;
    private int _elementType;
    private String _elementPath;

    public DescriptionItemImpl(int reason, String name, Object description) {
        _reason = reason;
        _name = name;
        _description = description;
    }

    /** A description of the node (container and element) that the item refers to. */
    public DescriptionItemImpl(int reason, int containerType, String containerPath, int elementType, String elementPath) {
        // Name and description stay null, so getName and getDescription return null for node
        // items.
        this(reason, null, null);
        _containerType = containerType;
        _containerPath = containerPath;
        _elementType = elementType;
        _elementPath = elementPath;
    }

    @Override
    public int getReason() {
        return _reason;
    }

    @Override
    public boolean writeNodeReason(StringBuffer sb) {
        // Value items have both paths null and write nothing. With container type 1, path /m and
        // element type 2, path /e, the text reads as the MAP label, then " /m, ", then the
        // MAP_ELEMENT label, then " /e".
        if (_containerPath == null && _elementPath == null) return false;
        if (_containerPath != null) {
            sb.append(getContainerLabel()).append(' ').append(_containerPath);
        }
        if (_elementPath != null) {
            if (_containerPath != null) sb.append(", ");
            sb.append(getElementLabel()).append(' ').append(_elementPath);
        }
        return true;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public Object getDescription() {
        return _description;
    }

    @Override
    public String getContainerLabel() {
        // A label is returned only when its path is set, whatever the stored type number is.
        return _containerPath == null ? null : label(_containerType);
    }

    @Override
    public String getContainerPath() {
        return _containerPath;
    }

    @Override
    public String getElementLabel() {
        return _elementPath == null ? null : label(_elementType);
    }

    @Override
    public String getElementPath() {
        return _elementPath;
    }

    @Override
    public String getReasonName() {
        return ExecutionStatusReport.reasonToString(_reason, true);
    }

    /**
     * Type numbers without a ModelType fall back to their digits; for example, 7 gives "7".
     */
    private static String label(int modelType) {
        ModelType type = ModelType.fromNumValue(modelType);
        return type == null ? Integer.toString(modelType) : type.getLabel();
    }

    @Override
    public String toString() {
        return ExecutionStatusReport.toString(this);
    }
}
