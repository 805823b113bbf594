/*
 * Pairs each model kind with a number and a display label. DescriptionItemImpl stores the number
 * and turns it back into a label through fromNumValue.
 */
package org.talend.transform.runtime.common;

/**
 * Kind of model object a status description refers to.
 */
public enum ModelType {
    MAP(1, Messages.ModelType_MAP), MAP_ELEMENT(2, Messages.ModelType_MAP_ELEMENT);

    private final int _numValue;
    private final String _label;

    private ModelType(int numValue, String label) {
        _numValue = numValue;
        _label = label;
    }

    public int getNumValue() {
        return _numValue;
    }

    public String getLabel() {
        return _label;
    }

    /**
     * Searches the constants in order and returns null for any number that is not listed, such as
     * 3.
     */
    public static ModelType fromNumValue(int numValue) {
        for (ModelType t : values()) {
            if (t._numValue == numValue) return t;
        }
        return null;
    }
}
