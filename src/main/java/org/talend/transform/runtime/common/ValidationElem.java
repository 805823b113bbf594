package org.talend.transform.runtime.common;

/**
 * One map element of a validation report, taken from the validation items that a map passes to
 * the validation functions. Equal elements are reported once.
 */
public interface ValidationElem {

    public DescriptionItem addDescription(int reason, String key, Object value);

    public void setSeverity(SeverityLevel severity);

    public void setCode(int code);

    /** @return the index in the validation items of the next element */
    public int getNextIndex();

    /**
     * Report this element as a status item that contains the given item (may be null).
     * @return the status item of this element
     */
    public StatusItem addSingleReport(StatusItem inner);
}
