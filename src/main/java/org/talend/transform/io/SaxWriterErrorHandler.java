package org.talend.transform.io;

/**
 * Receives the errors a writer signals without stopping.
 */
public interface SaxWriterErrorHandler {

    public void signalError(int code, String message, String location);
}
