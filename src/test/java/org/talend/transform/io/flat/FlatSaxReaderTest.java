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

        // an omitted field, here an optional one, is not in the input
        out = new StringWriter();
        status = run("omitted", "Paris\nRome\n", out);
        assertTrue(status.toString(), status.isOK());
        assertEquals("<ROWS><ROW><CITY>Paris</CITY></ROW><ROW><CITY>Rome</CITY></ROW></ROWS>", out.toString());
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

    /** Orders of a card (the card number), of cash (the amount) and with a discount: 2, 3 and 1 items */
    private static final String ORDERS = "C,2\nABC,5\nXYZ,10\n4111\n" + "M,3\nP01,1\nP02,2\nP03,3\n150\n"
            + "D,1\nQ09,9\n15\n080\n";

    private static final String ORDERS_XML = "<ORDERS><ORDER><OTYPE>C</OTYPE><NITEMS>2</NITEMS>"
            + "<ITEM><CODE>ABC</CODE><QTY>5</QTY></ITEM><ITEM><CODE>XYZ</CODE><QTY>10</QTY></ITEM>"
            + "<PAY><CARD><CARDNO>4111</CARDNO></CARD></PAY></ORDER><ORDER><OTYPE>M</OTYPE><NITEMS>3</NITEMS>"
            + "<ITEM><CODE>P01</CODE><QTY>1</QTY></ITEM><ITEM><CODE>P02</CODE><QTY>2</QTY></ITEM>"
            + "<ITEM><CODE>P03</CODE><QTY>3</QTY></ITEM><PAY><CASH><AMOUNT>150</AMOUNT></CASH></PAY></ORDER>"
            + "<ORDER><OTYPE>D</OTYPE><NITEMS>1</NITEMS><ITEM><CODE>Q09</CODE><QTY>9</QTY></ITEM><DISC>15</DISC>"
            + "<PAY><CASH><AMOUNT>080</AMOUNT></CASH></PAY></ORDER></ORDERS>";

    @Test
    public void recordWithItsTerminatorAndIsPresent() {
        StringWriter out = new StringWriter();
        MapExecutionStatus status = run("recordterminator", ORDERS, out);
        // CARD and CASH, told by their isPresent, end at their own terminator
        assertEquals(status.toString(), 1, status.getStatusItems().size());
        assertEquals(ORDERS_XML, out.toString());
        // and an array that ends such a record stops at its terminator
        out = new StringWriter();
        status = run("recordarray", "C,4111,A,B,\n", out);
        assertEquals(status.toString(), 1, status.getStatusItems().size());
        assertEquals("<ORDERS><T>C</T><CARD><CARDNO>4111</CARDNO><TAG>A</TAG><TAG>B</TAG></CARD></ORDERS>", out.toString());
    }

    @Test
    public void utilRunsBeforeTheLoopCount() {
        StringWriter out = new StringWriter();
        MapExecutionStatus status = run("utilloopcount", ORDERS, out);
        // the loop count of ITEM is $n, set by the util of ITEM
        assertEquals(status.toString(), 1, status.getStatusItems().size());
        assertEquals(ORDERS_XML, out.toString());
    }

    @Test
    public void positionalLineEndingBeforeItsLastField() {
        StringWriter out = new StringWriter();
        MapExecutionStatus status = run("shortlastfield", "B002Pear drops      7\n", out);
        assertEquals("<ROWS><ROW><CODE>B002</CODE><NAME>Pear drops</NAME><QTY>7</QTY><DAY></DAY></ROW></ROWS>",
                out.toString());
        List<StatusItem> items = status.getStatusItems();
        assertEquals(status.toString(), 2, items.size());
        String description = String.valueOf(items.get(1).getDescription(200));
        assertTrue(description,
                description.startsWith("804: /ROWS/ROW ends at its terminator \"\\n\" before the end of /ROWS/ROW/DAY"));
        // a truncatable record may end early
        status = run("shortlastfieldtruncatable", "B002Pear drops      7\n", new StringWriter());
        assertEquals(status.toString(), 1, status.getStatusItems().size());
    }

    @Test
    public void optionalArrayOfDurations() {
        StringWriter out = new StringWriter();
        MapExecutionStatus status = run("days", "5\n7\n", out);
        // ROW, an optional array, repeats; D is a number of days
        assertTrue(status.toString(), status.isOK());
        assertEquals("<ROWS><ROW><D>P5D</D></ROW><ROW><D>P7D</D></ROW></ROWS>", out.toString());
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
