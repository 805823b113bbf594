package org.talend.transform.runtime.lib;

/**
 * The configuration files of a map or structure could not be read.
 */
public class ExecutorConfigException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ExecutorConfigException(Throwable cause) {
        super(cause);
    }
}
