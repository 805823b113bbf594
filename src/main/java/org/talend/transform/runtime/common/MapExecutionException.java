package org.talend.transform.runtime.common;

/**
 * Thrown when the status of an execution passes the executor's exception threshold.
 */
public class MapExecutionException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MapExecutionException(String message) {
        super(message);
    }
}
