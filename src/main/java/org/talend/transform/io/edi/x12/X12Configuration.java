package org.talend.transform.io.edi.x12;

import org.talend.transform.io.edi.EdiConfigurationBase;
import org.talend.transform.io.edi.x12.parser.X12Delimiters;

/**
 * X12 settings: the delimiters expected until an ISA segment gives its own, default <code>~ * : ^</code>.
 */
public class X12Configuration extends EdiConfigurationBase<X12Configuration> implements X12Delimiters {

    public X12Configuration() {
        setSegmentTerminator('~');
        setElementSeparator('*');
        setComponentSeparator(':');
        setRepetitionSeparator('^');
    }

    @Override
    public X12Configuration self() {
        return this;
    }
}
