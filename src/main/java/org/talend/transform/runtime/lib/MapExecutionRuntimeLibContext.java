package org.talend.transform.runtime.lib;

import org.talend.transform.runtime.common.MapExecutionRuntimeContext;

/**
 * The running map's context, with the map's databases.
 */
public interface MapExecutionRuntimeLibContext extends MapExecutionRuntimeContext {

    public MapExecutionDatabase getMapExecutionDatabase();
}
