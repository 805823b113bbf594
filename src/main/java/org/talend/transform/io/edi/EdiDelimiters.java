package org.talend.transform.io.edi;

/**
 * The delimiters of EDI text; (char) 0 for a delimiter that is not used.
 */
public interface EdiDelimiters {

    char getSegmentTerminator();

    char getElementSeparator();

    char getComponentSeparator();

    char getRepetitionSeparator();
}
