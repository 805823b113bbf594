package org.talend.transform.runtime.common;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * The status of an execution: the list of its status items.
 */
public interface CommonExecutionStatus {
    public SeverityLevel getHighestSeverityLevel();

    public List<StatusItem> getStatusItems();

    public int getOverallSeverity();

    public StatusItem addItem(SeverityLevel severityLevel, int code);

    public StatusItem addItem(SeverityLevel severityLevel, int code, Throwable exception);

    /** Create a status item without adding it to the status. */
    public StatusItem createStatusItem(SeverityLevel severityLevel, int code);

    /** @return true when no item is an error or worse */
    public boolean isOK();

    public void exportToXml(Writer writer) throws IOException;
}
