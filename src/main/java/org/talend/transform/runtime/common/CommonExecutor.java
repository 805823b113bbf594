package org.talend.transform.runtime.common;

/**
 * What map executors and structure converters have in common.
 */
public interface CommonExecutor {

    public boolean isEclipseRuntime();

    /** Executions whose status is worse than this level throw an exception. */
    public CommonExecutor setExceptionThreshold(SeverityLevel threshold);

    public CommonExecutor setLoggingLevel(LoggingLevel loggingLevel);

    public CommonExecutor setLoggingLevel(String level);

    /** Free all the resources set up. */
    public void cleanUp();
}
