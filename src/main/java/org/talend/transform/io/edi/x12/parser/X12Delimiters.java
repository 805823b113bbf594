package org.talend.transform.io.edi.x12.parser;

import org.talend.transform.io.edi.EdiDelimiters;

/**
 * The X12 delimiters: element, repetition and component separators and the segment terminator.
 */
public interface X12Delimiters extends EdiDelimiters {
}
