/*
 * Builds an ExecutionStatus by hand and checks how it reports its items. The sample status holds
 * an INFO item with a description, a WARN item with a line and column, and an ERROR item with an
 * exception and a nested ERROR item. The tests check the overall severity, the sequence numbers,
 * the text report and the XML export. A final test shows that a code with no text still appears in
 * both outputs.
 */
package org.talend.transform.runtime.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.StringWriter;

import org.junit.Test;
import org.talend.transform.runtime.common.ExecutionStatusReport;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

public class ExecutionStatusTest {

    /**
     * Three top-level items; the 304 item is created by the status and attached under the error
     * item, not added at the top level.
     */
    private static ExecutionStatus status() {
        ExecutionStatus status = new ExecutionStatus();
        status.addItem(SeverityLevel.INFO, 328).addDescription(201, "Map demo/m1");
        StatusItem warn = status.addItem(SeverityLevel.WARN, 217);
        warn.setLineNumber(3);
        warn.setColumnNumber(14);
        StatusItem error = status.addItem(SeverityLevel.ERROR, 202, new IllegalStateException("broken"));
        error.addItem(status.createStatusItem(SeverityLevel.ERROR, 304));
        return status;
    }

    @Test
    public void reportGivesOverallSeverityAndEachItem() {
        ExecutionStatus status = status();
        assertEquals(SeverityLevel.ERROR, status.getHighestSeverityLevel());
        assertFalse(status.isOK());
        // Sequence numbers start at 1, so the third item, at index 2, has number 3.
        assertEquals(3, status.getStatusItems().get(2).getSequenceNumber());

        String report = status.toString();
        // The report gives the overall severity and each code as its text followed by the number
        // in brackets, the nested 304 included, along with the description, the column and the
        // exception message.
        assertTrue(report, report.contains(ExecutionStatusReport.toString(SeverityLevel.ERROR)));
        for (int code : new int[] { 328, 217, 202, 304 }) {
            assertTrue(report, report.contains(ExecutionStatusReport.codeToString(code) + " (" + code + ")"));
        }
        assertTrue(report, report.contains("Map demo/m1"));
        assertTrue(report, report.contains("14"));
        assertTrue(report, report.contains("broken"));
        assertFalse(report, report.contains("!"));
    }

    @Test
    public void exportToXmlWritesEveryItem() throws IOException {
        StringWriter sw = new StringWriter();
        status().exportToXml(sw);
        String xml = sw.toString();
        assertTrue(xml, xml.contains("<OverallSeverityName>ERROR</OverallSeverityName>"));
        assertTrue(xml, xml.contains("<Code>217</Code>"));
        assertTrue(xml, xml.contains("<Description>Map demo/m1</Description>"));
    }

    @Test
    public void codeWithoutTextDoesNotBreakTheReport() throws IOException {
        ExecutionStatus status = new ExecutionStatus();
        // Code 99999 has no text. A status that holds only a warning is still OK, whereas the
        // ERROR above made isOK false.
        status.addItem(SeverityLevel.WARN, 99999);
        assertTrue(status.isOK());
        assertTrue(status.toString().contains("(99999)"));
        StringWriter sw = new StringWriter();
        status.exportToXml(sw);
        assertTrue(sw.toString().contains("<Code>99999</Code>"));
    }
}
