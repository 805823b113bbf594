package org.talend.transform.io.hl7v2.parser;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads HL7 v2 messages and tells the handler what they hold.
 */
public interface Hl7v2Parser {

    public void read(Reader reader, Hl7v2ParserHandler handler) throws IOException;
}
