package org.talend.transform.io;

public interface SaxWriterContextStatus {

    /** @return where the writer is, for messages */
    public String reportStatus();
}
