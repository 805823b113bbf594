package org.talend.transform.io.edi;

import org.talend.transform.runtime.lib.MapExecutorTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talend.transform.io.edi.states.EdiStateWriters;
import org.talend.transform.runtime.common.MapExecutionStatus;

/**
 * EDIFACT output from a map; the interchange control number file lives in a temporary user.home.
 */
public class EdifactOutputTest {

    @Rule
    public TemporaryFolder _home = new TemporaryFolder();

    private String _userHome;

    @Before
    public void setUserHome() {
        _userHome = System.getProperty("user.home");
        System.setProperty("user.home", _home.getRoot().getAbsolutePath());
    }

    @After
    public void resetUserHome() {
        System.setProperty("user.home", _userHome);
    }

    /** Runs a map of project edi on the input; the output is appended to out. */
    static MapExecutionStatus run(String map, String input, StringWriter out) {
        return MapExecutorTest.run(MapExecutorTest.command("edi", map), new StreamSource(new StringReader(input)),
                new StreamResult(out));
    }

    /** Runs a map of project edi on the input and returns its output. */
    static String run(String map, String input) {
        StringWriter out = new StringWriter();
        MapExecutionStatus status = run(map, input, out);
        assertTrue(status.toString(), status.isOK());
        return out.toString();
    }

    @Test
    public void interchangeWithOneMessage() {
        String out = run("edifact/orders", "<orders><order><id>PO1</id><note>first</note><note>second</note></order></orders>");
        assertEquals("UNA:+.? 'UNB+UNOC:3+SENDER+RECEIVER+200101:1200+1'UNH+1+ORDERS:D:96A:UN'BGM+220+PO1'"
                + "FTX+AAI++first^second'UNT+4+1'UNZ+1+1'", out);
        // the next interchange gets the next number
        assertTrue(run("edifact/orders", "<orders/>").endsWith("+2'UNZ+0+2'"));
    }

    @Test
    public void newMessageEndsThePreviousOne() {
        String out = run("edifact/orders", "<orders><order><id>PO1</id></order><order><id>PO2</id></order></orders>");
        assertTrue(out, out.endsWith("BGM+220+PO1'FTX+AAI'UNT+4+1'UNH+2+ORDERS:D:96A:UN'BGM+220+PO2'FTX+AAI'UNT+4+2'UNZ+2+1'"));
    }

    @Test
    public void endSegmentGetsTheCountAndControlNumberItsElementsDoNotGive() {
        // UNT with its count element only, then an empty UNT
        assertEquals("UNB+A+B+C+D+1'UNH+1+X'UNT+2+1'UNH+2+X'UNT+2+2'UNZ+2+1'", run("edifact/endsegments", "<orders/>"));
    }

    @Test
    public void otherDelimitersGiveTheUnaSegmentAndEscapedValues() {
        String out = run("edifact/delimiters", "<orders><order><note>a*b'c</note><note>d</note></order></orders>");
        assertEquals("UNA:*.? 'FTX*AAI**a?*b?'c^d'", out);
    }

    @Test
    public void dateWrittenInTheFormatOfItsQualifier() {
        String out = run("edifact/orders", "<orders><order><id>PO1</id><date>2020-01-31T10:30:00</date><format>101</format>"
                + "</order></orders>");
        assertTrue(out, out.contains("'DTM+137:200131:101'FTX"));
        // a format with a time keeps the time
        out = run("edifact/orders", "<orders><order><id>PO1</id><date>2020-01-31T10:30:00</date><format>203</format>"
                + "</order></orders>");
        assertTrue(out, out.contains("'DTM+137:202001311030:203'FTX"));
    }

    @Test
    public void controlNumberFileWithoutARunningMap() throws IOException {
        // no execution properties to read a path naming "context" with
        System.setProperty("user.home", _home.newFolder("context").getAbsolutePath());
        assertEquals(1, EdiStateWriters.getFileSequenceNumber());
        assertEquals(2, EdiStateWriters.getFileSequenceNumber());
        // no status to report a failure to: it is thrown
        System.setProperty("user.home", _home.newFile("file").getAbsolutePath());
        try {
            EdiStateWriters.getFileSequenceNumber();
            fail("no control number file");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("odtEdiControl.txt"));
        }
    }
}
