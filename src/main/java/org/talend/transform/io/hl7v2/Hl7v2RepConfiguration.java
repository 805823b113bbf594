package org.talend.transform.io.hl7v2;

import org.talend.transform.io.config.Hl7v2RepConfig;
import org.talend.transform.io.edi.EdiConfiguration;

/**
 * The configuration of HL7 v2 messages: the structure of the message schema, the encoding and what to do with the
 * segments out of order.
 */
public class Hl7v2RepConfiguration implements EdiConfiguration {

    private final Hl7v2RepConfig _avscConfig;
    private final Hl7v2ElemNode _rootElem;

    public Hl7v2RepConfiguration(Hl7v2RepConfig avscConfig, Hl7v2ElemNode rootElem) {
        _avscConfig = avscConfig;
        _rootElem = rootElem;
    }

    public Hl7v2ElemNode getRootElem() {
        return _rootElem;
    }

    @Override
    public String getEncoding() {
        return _avscConfig.getEncoding();
    }

    /** @return true to put the segments out of order in their place, false to drop them */
    public boolean isReorderOutOfOrderSegments() {
        return _avscConfig.getReorderOutOfOrderSegments();
    }
}
