package org.talend.transform.io.edi.edifact.parser;

import org.talend.transform.io.edi.EdiDelimiters;

/**
 * The EDIFACT delimiters: beside the common ones, the release character and the decimal mark.
 */
public interface EdifactDelimiters extends EdiDelimiters {

    char getReleaseChar();

    boolean isReleaseChar(int c);

    char getDecimalPoint();

    boolean isDecimalPoint(int c);
}
