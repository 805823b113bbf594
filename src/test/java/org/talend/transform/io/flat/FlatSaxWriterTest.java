/*
 * Feeds XML into maps of project flatout and checks the flat bytes they write, either decoded as
 * UTF-8 or compared byte by byte. The tests cover a positional record whose too-long field is cut
 * and reported, and a delimited record whose repeated field is padded to a fixed count under a
 * header line. They also cover a date with a binary number, and a duration written as days.
 */
package org.talend.transform.io.flat;

import org.talend.transform.runtime.lib.MapExecutorTest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

/**
 * Flat output through maps of project flatout that copy their XML input to a flat output element.
 */
public class FlatSaxWriterTest {

    /** Runs a map of project flatout on the input; the output is appended to out. */
    private static MapExecutionStatus run(String map, String input, ByteArrayOutputStream out) {
        return MapExecutorTest.run(MapExecutorTest.command("flatout", map), new StreamSource(new StringReader(input)),
                new StreamResult(out));
    }

    @Test
    public void positional() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Christopher has 11 characters, so it is cut to the 10 of NAME, giving "Christophe"
        // followed by the single space of column 11; QTY "7" is left-aligned in columns 12 to 16.
        MapExecutionStatus status = run("positional", "<ROWS><ROW><NAME>Bob</NAME><QTY>42</QTY></ROW>"
                + "<ROW><NAME>Christopher</NAME><QTY>7</QTY></ROW></ROWS>", out);
        // NAME takes its maximum of 10, QTY starts at column 12
        assertEquals("Bob        42   \nChristophe 7    \n", new String(out.toByteArray(), StandardCharsets.UTF_8));
        List<StatusItem> items = status.getStatusItems();
        // The second status item is the error for the cut value, coded RUNTIME_STRUCT_MAXSIZE and
        // naming /ROWS/ROW/NAME.
        assertEquals(status.toString(), 2, items.size());
        assertEquals(SeverityLevel.ERROR, items.get(1).getSeverityLevel());
        assertEquals(StatusItem.RUNTIME_STRUCT_MAXSIZE, items.get(1).getCode());
        assertTrue(String.valueOf(items.get(1).getDescription(200)).contains("/ROWS/ROW/NAME"));
    }

    @Test
    public void delimited() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bob has two PHONE values and Ann one. The header repeats PHONE three times, and each row
        // fills missing occurrences with empty fields, so Bob ends in one ';' and Ann in two.
        MapExecutionStatus status = run("delimited", "<ROWS><ROW><NAME>Bob</NAME><PHONE>111</PHONE><PHONE>222</PHONE>"
                + "</ROW><ROW><NAME>Ann</NAME><PHONE>333</PHONE></ROW></ROWS>", out);
        assertTrue(status.toString(), status.isOK());
        // PHONE padded to its 3 occurrences
        assertEquals("NAME;PHONE;PHONE;PHONE\nBob;111;222;\nAnn;333;;\n",
                new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    @Test
    public void dateAndBinaryNumberConverted() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 258 is 1 × 256 + 2, so QTY becomes the bytes 1 and 2 after the eight digits of
        // 2024-01-31.
        MapExecutionStatus status = run("binary", "<ROWS><ROW><DAY>2024-01-31</DAY><QTY>258</QTY></ROW></ROWS>", out);
        assertTrue(status.toString(), status.isOK());
        // CCYYMMDD, then 258 on two big-endian bytes, then the terminator
        assertArrayEquals(new byte[] { '2', '0', '2', '4', '0', '1', '3', '1', 1, 2, '\n' }, out.toByteArray());
    }

    @Test
    public void durationConverted() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PT48H, 48 hours, is written as 2 days, and P5D as 5.
        MapExecutionStatus status = run("days", "<ROWS><ROW><D>P5D</D></ROW><ROW><D>PT48H</D></ROW></ROWS>", out);
        assertTrue(status.toString(), status.isOK());
        // D is a number of days
        assertEquals("5\n2\n", new String(out.toByteArray(), StandardCharsets.UTF_8));
    }
}
