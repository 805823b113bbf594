/*
 * Runs the dataformats map of the demo project on an empty order list and checks the end of its
 * output and its status. The items show dates and binary numbers written and read in several
 * formats. A value that does not fit its format is kept unchanged in the output, and the map goes
 * on to the next item. The run must leave exactly two status items, the second being an ERROR with
 * code 307.
 */
package org.talend.transform.runtime.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.junit.Test;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

/**
 * A map converting dates and binary numbers to and from data formats.
 */
public class DataFormatMapTest {

    @Test
    public void datesAndBinaryNumbersBothWays() {
        StringWriter out = new StringWriter();
        MapExecutionStatus status = MapExecutorTest.run("dataformats", "<orders/>", out);
        // Removing whitespace before each tag lets indented output match the compact expected
        // string.
        String xml = out.toString().replaceAll("\\s*<", "<");
        assertTrue(xml, xml.endsWith("<items><item>20240131</item><item>2024-01-31</item>"
                + "<item>310124</item><item>2024-01-31</item>"
                + "<item>20240131101530</item><item>2024-01-31T10:15:30</item>"
                + "<item>00000102</item><item>02010000</item><item>258</item><item>258</item>"
                // a value not in its format is kept, reported, and the map goes on
                + "<item>20241332</item><item>after</item></items>"));
        // The second item is the error for the value kept as it stood, 20241332, whose month 13
        // does not exist.
        StatusItem item = status.getStatusItems().get(1);
        assertEquals(status.toString(), 307, item.getCode());
        assertEquals(SeverityLevel.ERROR, item.getSeverityLevel());
        assertEquals(2, status.getStatusItems().size());
    }
}
