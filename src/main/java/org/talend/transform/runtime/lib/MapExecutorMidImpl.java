/*
 * Abstract executor base whose two run methods, one returning a status and one an input stream,
 * are what map commands call.
 */
package org.talend.transform.runtime.lib;

import java.io.InputStream;

import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;

/**
 * The executor base of maps: what a {@link MapExecutionCommandImpl} runs.
 */
public abstract class MapExecutorMidImpl extends ExecutorBase<MapExecutor, MapExecutorConfig> {

    protected abstract MapExecutionStatus execute(MapExecutionCommand command);

    protected abstract InputStream executeToStream(MapExecutionCommand command);
}
