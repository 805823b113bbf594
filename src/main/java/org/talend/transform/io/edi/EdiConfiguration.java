package org.talend.transform.io.edi;

import org.talend.transform.io.RepConfiguration;

/**
 * The configuration of an EDI representation.
 */
public interface EdiConfiguration extends RepConfiguration {

    /**
     * @return the character encoding of the EDI text
     */
    String getEncoding();
}
