package org.talend.transform.runtime.lib;

import org.talend.transform.runtime.common.StructLocation;

/**
 * The configuration of a structure conversion: its input and output.
 */
public class StructConverterConfig extends ExecutorConfigBase {

    public StructConverterConfig(ClassLoader cl, String projectName, String path) {
        super(cl, new StructLocation(projectName, path, null).getResourcePath());
    }
}
