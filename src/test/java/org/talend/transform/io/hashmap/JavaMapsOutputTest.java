/*
 * Runs the map avrohm/mapsout on XML rows with an ObjectResult and collects each object passed to
 * the command's result callback. It then checks the Java values: one list of row maps with typed
 * fields. For nested data, records become maps, arrays become lists and maps stay maps.
 */
package org.talend.transform.io.hashmap;

import org.talend.transform.runtime.lib.MapExecutorTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionStatus;

/**
 * A map writing Java maps, handed to the command's result callback.
 */
public class JavaMapsOutputTest {

    /** Runs the map avrohm/mapsout on the input: the objects its result callback receives. */
    private static List<Object> write(String input) {
        MapExecutionCommand command = MapExecutorTest.command("avrohm", "mapsout");
        command.setSource(new StreamSource(new StringReader(input)));
        command.setResult(new ObjectResult());
        List<Object> results = new ArrayList<>();
        // Each object handed to the callback is appended, so the list keeps the order of delivery.
        command.setResultCallback(results::add);
        MapExecutionStatus status = command.execute();
        assertTrue(status.toString(), status.isOK());
        return results;
    }

    @Test
    public void writeJavaMaps() {
        List<Object> results = write("<rows>"
                + "<row><id>1</id><price>12.50</price><day>2001-02-03</day><code>AB</code></row>"
                + "<row><id>2</id><day>1999-12-31</day><code>C</code></row></rows>");
        // The whole input arrives in one callback call, as a list of two row maps.
        assertEquals(1, results.size());
        List<?> rows = (List<?>) results.get(0);
        assertEquals(2, rows.size());
        Map<?, ?> first = (Map<?, ?>) rows.get(0);
        // id is the Integer 1. price is a BigDecimal, whose equals also compares the scale, so
        // "12.50" must keep scale 2.
        assertEquals(1, first.get("id"));
        assertEquals(new BigDecimal("12.50"), first.get("price"));
        assertEquals("2001-02-03", new SimpleDateFormat("yyyy-MM-dd").format((Date) first.get("day")));
        // code is a Character: "AB" is held as its first character 'A'.
        assertEquals('A', first.get("code"));
        Map<?, ?> second = (Map<?, ?>) rows.get(1);
        // The second row has no price, so get gives null.
        assertNull(second.get("price"));
        assertEquals('C', second.get("code"));
    }

    @Test
    public void writeNestedJavaMaps() {
        List<Object> results = write("<rows><row><id>1</id><addr><city>Paris</city></addr><code>A</code>"
                + "<tags>x</tags><tags>y</tags><attrs><entry><key>k</key><value>2</value></entry></attrs></row></rows>");
        // a record is a map, an array a list, a map a map
        assertEquals("[{id=1, addr={city=Paris}, code=A, tags=[x, y], attrs={k=2}}]", results.get(0).toString());
    }
}
