package org.talend.transform.io.hl7v2.states;

import java.io.IOException;

import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.hl7v2.Hl7v2RepConfiguration;

/**
 * Writes the HL7 v2 text in the configured encoding; each segment ends with a carriage return, and the text is
 * written through at the end of each segment.
 */
public class Hl7v2ResultHandler extends EdiResultHandler {

    private static final char SEGMENT_TERMINATOR = '\r';

    public Hl7v2ResultHandler(Hl7v2RepConfiguration configuration) {
        super(configuration);
    }

    @Override
    public void endSegment() throws IOException {
        write(SEGMENT_TERMINATOR);
        flush();
    }
}
