/*
 * Runs maps of the demo project through less common command options: chained maps, output read
 * from a stream, input read in chunks, and several named inputs and outputs. The helpers build
 * commands, generate order documents of any size, read a whole stream as UTF-8, and run a command
 * that must finish OK. Chained runs compare the count of intermediary files in the temp directory
 * before and after, so no file is left behind, even on failure. Streamed runs set the chunk size
 * through StreamingStatus.CHUNK_SIZE_PROPERTY, and their output must match an unstreamed run.
 */
package org.talend.transform.runtime.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.SeverityLevel;

/**
 * Chained maps, execution to a stream, streamed input, several inputs and outputs.
 */
public class MapExecutionOptionsTest {

    private static MapExecutionCommand command(String map) {
        return MapExecutorTest.command("demo", map);
    }

    /**
     * Builds orders with ids 1 to count and names n1 to n<count>; orders(2) holds ids 1 and 2
     * named n1 and n2.
     */
    private static String orders(int count) {
        StringBuilder sb = new StringBuilder("<orders>");
        for (int i = 1; i <= count; i++) {
            sb.append("<order><id>").append(i).append("</id><name>n").append(i).append("</name></order>");
        }
        return sb.append("</orders>").toString();
    }

    /**
     * Reads the stream to its end in 4096-byte blocks, closes it, and decodes the bytes as UTF-8.
     */
    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = is.read(buffer)) != -1;) {
            bytes.write(buffer, 0, n);
        }
        is.close();
        return bytes.toString("UTF-8");
    }

    /**
     * Fails the test unless the status is OK, then returns the written output.
     */
    private static String execute(MapExecutionCommand command, String input) {
        StringWriter out = new StringWriter();
        command.setSource(new StreamSource(new StringReader(input)));
        command.setResult(new StreamResult(out));
        MapExecutionStatus status = command.execute();
        assertTrue(status.toString(), status.isOK());
        return out.toString();
    }

    /**
     * Counts the temp-directory entries whose names start with org.talend.transform.
     */
    private static int intermediaryFiles() {
        return new File(System.getProperty("java.io.tmpdir")).list((dir, name) -> name.startsWith("org.talend.transform")).length;
    }

    @Test
    public void chainedMapsGiveTheSecondMapsOutput() {
        int intermediaryFiles = intermediaryFiles();
        MapExecutionCommand command = command("chain1");
        StringWriter out = new StringWriter();
        StreamResult result = new StreamResult(out);
        // The output is that of the second map in the chain: a summary of the two orders.
        MapExecutionStatus status = MapExecutorTest.run(command, new StreamSource(new StringReader(MapExecutorTest.ORDERS)), result);
        assertTrue(out.toString(), out.toString().endsWith("<summary count=\"2\">apple,pear</summary>"));
        // the status holds the items of both maps
        assertEquals(2, status.getStatusItems().stream().filter(i -> i.getCode() == 328).count());
        assertEquals(intermediaryFiles, intermediaryFiles());

        // the first map fails: no intermediary file is left either
        status = MapExecutorTest.run(command, new StreamSource(new StringReader("<orders>")), result);
        assertEquals(SeverityLevel.FATAL, status.getHighestSeverityLevel());
        assertEquals(intermediaryFiles, intermediaryFiles());
    }

    @Test
    public void executeToStreamGivesTheSameBytes() throws IOException {
        String expected = execute(command("xml2xml"), MapExecutorTest.ORDERS);
        MapExecutionCommand command = command("xml2xml");
        command.setSource(new StreamSource(new StringReader(MapExecutorTest.ORDERS)));
        assertEquals(expected, read(command.executeToStream()));

        // a map failing while it streams: the error reaches the status
        command.setSource(new StreamSource(new StringReader("<orders><order>")));
        // The stream is read to its end, so the map's failure has been recorded before the status
        // is checked.
        read(command.executeToStream());
        assertEquals(SeverityLevel.FATAL, command.getExecutionStatus().getHighestSeverityLevel());
        assertEquals(202, command.getExecutionStatus().getStatusItems().get(1).getCode());
    }

    @Test
    public void streamedInputGivesTheUnstreamedOutput() {
        String input = orders(10);
        String expected = execute(command("xml2xml"), input);
        MapExecutionCommand command = command("streamed");
        // A chunk size of 3 splits the 10 orders into chunks of 3, 3, 3 and 1.
        command.setExecutionProperties(Collections.singletonMap(StreamingStatus.CHUNK_SIZE_PROPERTY, "3"));
        assertEquals(expected, execute(command, input));
    }

    private static long readingThreads() {
        // Counts the live threads named streaming-reader.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("streaming-reader")).count();
    }

    @Test
    public void streamedInputKeepsTheNamespacesOfEachStreamElement() throws InterruptedException {
        StringBuilder input = new StringBuilder("<orders>");
        for (int i = 1; i <= 3; i++) {
            // Each order binds prefix p to its own URI, urn:p1 to urn:p3, and the name p:n uses
            // it. With chunks of 2, order 3 sits in a separate chunk and must still resolve to
            // urn:p3.
            input.append("<order xmlns:p=\"urn:p").append(i).append("\"><id>").append(i).append("</id><name>p:n</name></order>");
        }
        MapExecutionCommand command = command("streamedns");
        command.setExecutionProperties(Collections.singletonMap(StreamingStatus.CHUNK_SIZE_PROPERTY, "2"));
        String out = execute(command, input.append("</orders>").toString());
        assertTrue(out, out.endsWith("<items><item id=\"1\">urn:p1</item><item id=\"2\">urn:p2</item><item id=\"3\">urn:p3</item></items>"));

        // the map fails on the first chunk of three: the input is no longer read
        command.setExecutionProperties(Collections.singletonMap(StreamingStatus.CHUNK_SIZE_PROPERTY, "1"));
        // q is bound nowhere, so with chunks of 1 the first chunk fails. The loop waits up to 50 ×
        // 100 ms = 5 s for the reader thread to end.
        MapExecutionStatus status = MapExecutorTest.run(command, new StreamSource(new StringReader(orders(3).replace("n1", "q:n1"))),
                new StreamResult(new StringWriter()));
        assertEquals(SeverityLevel.FATAL, status.getHighestSeverityLevel());
        for (int i = 0; i < 50 && readingThreads() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, readingThreads());
    }

    @Test
    public void severalInputsAndOutputs() {
        MapExecutionCommand command = command("multi");
        Map<String, Source> sources = new HashMap<>();
        // Inputs and outputs are keyed by path; items keep " apple " with its spaces, while names
        // come out in upper case.
        sources.put("/orders", new StreamSource(new StringReader(MapExecutorTest.ORDERS)));
        sources.put("/customers", new StreamSource(new StringReader("<customers><customer>ann</customer></customers>")));
        command.setSources(sources);
        StringWriter items = new StringWriter();
        StringWriter names = new StringWriter();
        Map<String, Result> results = new HashMap<>();
        results.put("/items", new StreamResult(items));
        results.put("/names", new StreamResult(names));
        command.setResults(results);
        MapExecutionStatus status = command.execute();
        assertTrue(status.toString(), status.isOK());
        assertTrue(items.toString(), items.toString().endsWith("<items><item> apple </item><item>pear</item></items>"));
        assertTrue(names.toString(), names.toString().endsWith("<names><name>ANN</name></names>"));
    }
}
