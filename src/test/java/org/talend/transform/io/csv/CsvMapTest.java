/*
 * Runs maps of project csv: read turns rows into XML, and write turns XML into quoted rows. The
 * ignoreSkipLines flag of the command makes read take the header line as data. The last test
 * checks the fatal status item for an unterminated quoted field.
 */
package org.talend.transform.io.csv;

import org.talend.transform.runtime.lib.MapExecutorTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

public class CsvMapTest {

    /**
     * The quoted field holds the separator, and the empty line between rows gives no person in the
     * output.
     */
    static final String PEOPLE = "name,city\r\nBob,\"Paris, FR\"\r\n\r\nAnn,Rome\r\n";

    /** Runs a map of project csv on the input; the output is appended to out. */
    static MapExecutionStatus run(String map, String input, boolean ignoreSkipLines, StringWriter out) {
        MapExecutionCommand command = MapExecutorTest.command("csv", map);
        // The flag is set on the command of each run, so it lasts only for that run, as the third
        // test shows.
        command.setIgnoreSkipLines(ignoreSkipLines);
        return MapExecutorTest.run(command, new StreamSource(new StringReader(input)), new StreamResult(out));
    }

    @Test
    public void readCsv() {
        StringWriter out = new StringWriter();
        MapExecutionStatus status = run("read", PEOPLE, false, out);
        assertTrue(status.toString(), status.isOK());
        assertEquals("<people><person city=\"Paris, FR\">Bob</person><person city=\"Rome\">Ann</person></people>",
                out.toString());
    }

    @Test
    public void writeCsv() {
        StringWriter out = new StringWriter();
        MapExecutionStatus status = run("write", "<orders><order><id>1</id><name>apple</name></order>"
                + "<order><id>2</id><name>pear; ripe</name></order></orders>", false, out);
        assertTrue(status.toString(), status.isOK());
        // Every value is quoted with ' and each row ends with CRLF; the ; inside pear; ripe stays
        // within its quotes.
        assertEquals("'id';'name'\r\n'1';'apple'\r\n'2';'pear; ripe'\r\n", out.toString());
    }

    @Test
    public void ignoreSkipLinesReadsTheHeaderOfThisRunOnly() {
        StringWriter out = new StringWriter();
        run("read", PEOPLE, true, out);
        // With the flag, the header row becomes a person, name with the city city.
        assertTrue(out.toString(), out.toString().startsWith("<people><person city=\"city\">name</person><person"));
        out = new StringWriter();
        run("read", PEOPLE, false, out);
        // A later run without the flag skips the header again.
        assertTrue(out.toString(), out.toString().startsWith("<people><person city=\"Paris, FR\">Bob</person>"));
    }

    @Test
    public void unterminatedQuoteIsAFatalItemAtItsLine() {
        MapExecutionStatus status = run("read", "name,city\r\nBob,Rome\r\nAnn,\"Paris\r\n", false, new StringWriter());
        StatusItem fatal = status.getStatusItems().get(1);
        assertEquals(SeverityLevel.FATAL, fatal.getSeverityLevel());
        assertEquals(202, fatal.getCode());
        assertEquals(3, fatal.getLineNumber());
    }
}
