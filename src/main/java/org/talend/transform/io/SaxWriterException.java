/*
 * A runtime exception whose message ends with the writer's status whenever a writer is given.
 */
package org.talend.transform.io;

/**
 * A writer failed; the message tells where.
 */
public class SaxWriterException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SaxWriterException(String message, SaxWriterContextStatus writer, Throwable cause) {
        // For example, 'Bad value' with status 'row 3' gives 'Bad value (row 3)'.
        super(writer == null ? message : message + " (" + writer.reportStatus() + ")", cause);
    }

    public SaxWriterException(SaxWriterContextStatus writer, Throwable cause) {
        this(String.valueOf(cause), writer, cause);
    }
}
