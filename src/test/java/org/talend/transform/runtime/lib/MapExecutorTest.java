/*
 * Offers the shared helpers that other map tests use to build and run commands, and checks basic
 * executor behaviour with them. A command comes from MapExecutorFactory, its location is set up,
 * then it gets a source and a result and runs, and the status it returns holds every reported
 * item. The tests cover XML output, the output encoding, functions that read the running map, and
 * how errors are reported. They also check that execute throws once a set severity threshold is
 * reached, that a map which does not compile fails at setUp, and that each output element declares
 * only its own namespace prefixes.
 */
package org.talend.transform.runtime.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorFactory;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

public class MapExecutorTest {

    /**
     * The first name carries surrounding spaces, so outputs show whether a map trims it.
     */
    static final String ORDERS = "<orders><order><id>1</id><name> apple </name></order>"
            + "<order><id>2</id><name>pear</name></order></orders>";

    /** The command of a map of the project, set up through the library's start. */
    public static MapExecutionCommand command(String project, String map) {
        // setUp must come before execute; a command whose location was never set up throws
        // MapConfigurationException, as errorsReachTheStatus shows.
        MapExecutor executor = MapExecutorFactory.get(false);
        MapLocation location = new MapLocation(project, map);
        executor.setUp(location);
        return executor.createMapExecutionCommand(location);
    }

    /** Runs the command on the source; the output goes to the result. */
    public static MapExecutionStatus run(MapExecutionCommand command, Source source, Result result) {
        command.setSource(source);
        command.setResult(result);
        return command.execute();
    }

    /** Runs a map of project demo on the input; the output is appended to out. */
    static MapExecutionStatus run(String map, String input, StringWriter out) {
        MapExecutionCommand command = command("demo", map);
        // The property who=world is what the functions map writes out as "hello world" and
        // "world".
        command.setExecutionProperties(Collections.singletonMap("who", "world"));
        return run(command, new StreamSource(new StringReader(input)), new StreamResult(out));
    }

    @Test
    public void xmlToXml() {
        StringWriter out = new StringWriter();
        MapExecutionStatus status = run("xml2xml", ORDERS, out);
        assertTrue(status.toString(), status.isOK());
        assertEquals(SeverityLevel.INFO, status.getHighestSeverityLevel());
        // The first item is the 328 info item; with INFO as the highest severity the status is OK.
        assertEquals(328, status.getStatusItems().get(0).getCode());
        assertTrue(out.toString(), out.toString().endsWith("<items><item id=\"1\">apple</item><item id=\"2\">pear</item></items>"));
    }

    @Test
    public void theFactoryGivesOnlyAnExecutorOfTheAskedRuntime() {
        assertEquals(MapExecutorImpl.class, MapExecutorFactory.get(false).getClass());
        assertNull(MapExecutorFactory.get(true));
    }

    @Test
    public void xmlOutputInTheConfiguredEncoding() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MapExecutionStatus status = run(command("demo", "latin1"),
                new StreamSource(new StringReader("<orders><order><id>1</id><name>caf\u00e9</name></order></orders>")), new StreamResult(out));
        assertEquals(SeverityLevel.INFO, status.getHighestSeverityLevel());
        assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><items><item id=\"1\">caf\u00e9</item></items>",
                out.toString("ISO-8859-1"));
    }

    @Test
    public void functionsReadTheRunningMap() {
        StringWriter out = new StringWriter();
        MapExecutionStatus status = run("functions", ORDERS, out);
        assertTrue(out.toString(), out.toString().endsWith("<items><item> apple </item><item>pear</item><item>pear</item>"
                + "<item>a b c</item><item>a b</item><item>hello world</item><item>world</item><item>toolong</item><item></item></items>"));
        List<StatusItem> items = status.getStatusItems();
        assertEquals(status.toString(), 3, items.size());
        // validateLength: too long for its maximum of 3
        assertEquals(500, items.get(1).getCode());
        assertEquals("toolong", items.get(1).getDescription(202));
        assertEquals(1, items.get(1).getLineNumber());
        // castFailure: not a date
        assertEquals(SeverityLevel.ERROR, items.get(2).getSeverityLevel());
        assertEquals("notadate", items.get(2).getDescription(202));
        assertEquals(4, items.get(2).getLineNumber());
    }

    @Test
    public void errorsReachTheStatus() {
        // The order element is never closed, so parsing fails with a FATAL item 202 carrying the
        // line and column of the error.
        MapExecutionStatus status = run("xml2xml", "<orders><order></orders>", new StringWriter());
        StatusItem fatal = status.getStatusItems().get(1);
        assertEquals(SeverityLevel.FATAL, fatal.getSeverityLevel());
        assertEquals(202, fatal.getCode());
        assertEquals(1, fatal.getLineNumber());
        assertEquals(23, fatal.getColumnNumber());

        // With ERROR as the threshold, a failure at that severity or above throws instead of only
        // being reported. The command is created before setUp so that the configuration check is
        // exercised first, and after setUp the same command runs.
        MapExecutor executor = new MapExecutorImpl().setExceptionThreshold(SeverityLevel.ERROR);
        MapLocation location = new MapLocation("demo", "xml2xml");
        MapExecutionCommand command = executor.createMapExecutionCommand(location);
        try {
            command.execute();
            fail("not set up");
        } catch (MapConfigurationException e) {
            assertTrue(e.getMessage().contains("demo/xml2xml"));
        }
        executor.setUp(location);
        command.setSource(new StreamSource(new StringReader("<orders>")));
        command.setResult(new StreamResult(new StringWriter()));
        try {
            command.execute();
            fail("past the threshold");
        } catch (MapExecutionException e) {
            assertTrue(e.getMessage().contains("(202)"));
        }
    }

    @Test
    public void mapThatDoesNotCompileFailsAtSetUp() {
        try {
            new MapExecutorImpl().setUp(new MapLocation("demo", "badquery"));
            fail("compiled");
        } catch (MapConfigurationException e) {
            // XPST0003 is the XQuery static syntax error code, passed on in the setUp message.
            assertTrue(e.getMessage(), e.getMessage().contains("XPST0003"));
        }
    }

    @Test
    public void eachOutputElementGetsOnlyItsOwnPrefixes() {
        StringWriter out = new StringWriter();
        MapExecutionStatus status = run("multins", ORDERS, out);
        assertTrue(status.toString(), status.isOK());
        // Both elements use namespace urn:x under different prefixes, and each declares only the
        // prefix it uses itself.
        assertEquals("<a:items xmlns:a=\"urn:x\"></a:items><b:names xmlns:b=\"urn:x\"></b:names>", out.toString());
    }
}
