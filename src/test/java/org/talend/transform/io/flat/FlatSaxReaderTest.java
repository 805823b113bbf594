package org.talend.transform.io.flat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorFactory;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

/**
 * Flat input through maps of project flatin that copy their flat input element to XML.
 */
public class FlatSaxReaderTest {

    /** Runs a map of project flatin on the input; the output is appended to out. */
    private static MapExecutionStatus run(String map, String input, StringWriter out) {
        MapExecutor executor = MapExecutorFactory.get(false);
        MapLocation location = new MapLocation("flatin", map);
        executor.setUp(location);
        MapExecutionCommand command = executor.createMapExecutionCommand(location);
        command.setSource(new StreamSource(new StringReader(input)));
        command.setResult(new StreamResult(out));
        return command.execute();
    }

    @Test
    public void delimited() {
        StringWriter out = new StringWriter();
        MapExecutionStatus status = run("delimited", "1,\"Smith, \"\"Bob\"\"\",Paris\n2,Ann,Rome\n", out);
        assertTrue(status.toString(), status.isOK());
        assertEquals("<ROWS><ROW><ID>1</ID><NAME>Smith, \"Bob\"</NAME><CITY>Paris</CITY></ROW>"
                + "<ROW><ID>2</ID><NAME>Ann</NAME><CITY>Rome</CITY></ROW></ROWS>", out.toString());
    }

    @Test
    public void positional() {
        StringWriter out = new StringWriter();
        MapExecutionStatus status = run("positional", "Bob        42   \nChristophe    7 \n", out);
        assertTrue(status.toString(), status.isOK());
        // NAME takes columns 1 to 10, QTY 12 to 16
        assertEquals("<ROWS><ROW><NAME>Bob</NAME><QTY>42</QTY></ROW>"
                + "<ROW><NAME>Christophe</NAME><QTY>7</QTY></ROW></ROWS>", out.toString());
    }

    @Test
    public void loopCountAndMissingTerminator() {
        StringWriter out = new StringWriter();
        MapExecutionStatus status = run("loopcount", "2\napple,3\npear\nlate notice\n", out);
        // COUNT gives the number of ITEMs: the line after them is the NOTE; "pear" lacks the terminator of NAME
        assertEquals("<ORDER><COUNT>2</COUNT><ITEM><NAME>apple</NAME><QTY>3</QTY></ITEM><ITEM><NAME>pear</NAME></ITEM>"
                + "<NOTE>late notice</NOTE></ORDER>", out.toString());
        List<StatusItem> items = status.getStatusItems();
        assertEquals(status.toString(), 2, items.size());
        StatusItem error = items.get(1);
        assertEquals(SeverityLevel.ERROR, error.getSeverityLevel());
        assertEquals(3, error.getLineNumber());
        assertEquals(5, error.getColumnNumber());
        String description = String.valueOf(error.getDescription(200));
        assertTrue(description, description.startsWith("801: The terminator \",\" of /ORDER/ITEM/NAME is missing"));
    }

    @Test
    public void schemaErrorsAreReported() {
        MapExecutionStatus status = run("invalid", "#1", new StringWriter());
        StatusItem fatal = status.getStatusItems().get(1);
        assertEquals(SeverityLevel.FATAL, fatal.getSeverityLevel());
        // A and B have the same initiator; KID is a record R within R
        String message = fatal.getException().getMessage();
        assertTrue(message, message.contains("805: ") && message.contains("822: "));
    }
}
