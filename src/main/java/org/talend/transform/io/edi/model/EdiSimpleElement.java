package org.talend.transform.io.edi.model;

/**
 * A simple data element of an EDI segment or composite.
 */
public class EdiSimpleElement {

    private final String _name;

    private final int _sequenceId;

    /**
     * Reference of the element in its EDI standard, null when unknown
     */
    private String _ref;

    public EdiSimpleElement(String name, int sequenceId) {
        _name = name;
        _sequenceId = sequenceId;
    }

    public String getName() {
        return _name;
    }

    /**
     * @return the position of the element in its segment or composite, from 1
     */
    public int getSequenceId() {
        return _sequenceId;
    }

    public void setRef(String ref) {
        _ref = ref;
    }
}
