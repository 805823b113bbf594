/*
 * Collects the status items of a map execution or structure conversion in one list, in the order
 * they are added. Each severity answer is worked out from that list on every call: the highest
 * level, its number, and isOK, which holds while no item goes above WARN. XML export and toString
 * hand the whole status to ExecutionStatusReport.
 */
package org.talend.transform.runtime.lib;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.talend.transform.runtime.common.ExecutionStatusReport;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.common.StatusItemImpl;
import org.talend.transform.runtime.common.StructConversionStatus;

/**
 * The status of a map execution or a structure conversion.
 */
public class ExecutionStatus implements MapExecutionStatus, StructConversionStatus {

    /**
     * getStatusItems returns this same list, so callers also see items added later.
     */
    private final List<StatusItem> _statusItems = new ArrayList<>();

    @Override
    public SeverityLevel getHighestSeverityLevel() {
        // Starting from OK means an empty status reports OK.
        SeverityLevel highest = SeverityLevel.OK;
        for (StatusItem item : _statusItems) {
            if (item.getSeverityLevel().isGreaterThan(highest)) highest = item.getSeverityLevel();
        }
        return highest;
    }

    @Override
    public List<StatusItem> getStatusItems() {
        return _statusItems;
    }

    @Override
    public int getOverallSeverity() {
        return getHighestSeverityLevel().getNumValue();
    }

    @Override
    public StatusItem addItem(SeverityLevel severityLevel, int code) {
        return addItem(severityLevel, code, null);
    }

    @Override
    public StatusItem addItem(SeverityLevel severityLevel, int code, Throwable exception) {
        StatusItem item = new StatusItemImpl(severityLevel, code, exception);
        _statusItems.add(item);
        // Sequence numbers start at 1: the first item added gets 1, the third gets 3.
        item.setSequenceNumber(_statusItems.size());
        return item;
    }

    @Override
    public StatusItem createStatusItem(SeverityLevel severityLevel, int code) {
        // Unlike addItem, the item is not put in the list and gets no sequence number here.
        return new StatusItemImpl(severityLevel, code, null);
    }

    @Override
    public boolean isOK() {
        // False once any item's level is greater than WARN.
        return !getHighestSeverityLevel().isGreaterThan(SeverityLevel.WARN);
    }

    @Override
    public void exportToXml(Writer writer) throws IOException {
        ExecutionStatusReport.toXml(this, writer);
        // Flushed here so a buffered writer holds the whole report when this returns.
        writer.flush();
    }

    @Override
    public String toString() {
        return ExecutionStatusReport.toString(this);
    }
}
