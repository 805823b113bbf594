package org.talend.transform.io.edi.model;

/**
 * A date and time element; its value is an ISO date-time, written in the format its qualifier element names.
 */
public class EdiDateTimeElement extends EdiSimpleElement {

    public EdiDateTimeElement(String name, int sequenceId) {
        super(name, sequenceId);
    }
}
