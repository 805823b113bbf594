/*
 * Checks JSON handling in project json: the map json2xml reads JSON into XML, xml2json writes XML
 * as JSON, and a structure conversion of json/structs/person turns JSON into XML. Reading keeps
 * going past members the schema lacks and past values matching no alternative of a choice,
 * reporting each as a warning. Writing gives one JSON object per line, with typed values and null
 * for nil. Malformed JSON ends the conversion with a fatal item that carries its position.
 */
package org.talend.transform.io.json;

import org.talend.transform.runtime.lib.MapExecutorTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.common.StructConversionCommand;
import org.talend.transform.runtime.common.StructConversionStatus;
import org.talend.transform.runtime.common.StructConverter;
import org.talend.transform.runtime.common.StructLocation;
import org.talend.transform.runtime.lib.StructConverterImpl;

/**
 * JSON input and output: maps and structure conversions of project json.
 */
public class JsonMapTest {

    /** Runs a map of project json on the input; the output is appended to out. */
    private static MapExecutionStatus run(String map, String input, StringWriter out) {
        return MapExecutorTest.run(MapExecutorTest.command("json", map), new StreamSource(new StringReader(input)),
                new StreamResult(out));
    }

    /** Converts a person of structure json/structs/person from JSON to XML. */
    private static StructConversionStatus convert(String input, StringWriter out) {
        StructLocation location = new StructLocation("json", "structs/person", null);
        StructConverter converter = new StructConverterImpl();
        // The converter is set up for the location and the JSON-to-XML pair before a command is
        // created for that same pair. The command then gets the source and result, and convert
        // returns the status.
        converter.setUp("id", location, "JSON", null, "XML", null);
        StructConversionCommand command = converter.createStructConversionCommand(location, "JSON", "XML");
        command.setSource(new StreamSource(new StringReader(input)));
        command.setResult(new StreamResult(out));
        return command.convert();
    }

    @Test
    public void readJson() {
        StringWriter out = new StringWriter();
        // customer carries age, which the schema lacks, so the XML customer holds only name.
        MapExecutionStatus status = run("json2xml", "{\"id\": 1, \"customer\": {\"name\": \"Bob\", \"age\": 42},\n"
                + " \"lines\": [{\"sku\": \"a\", \"qty\": 2}, {\"sku\": \"b\", \"qty\": 1}],\n"
                + " \"attrs\": {\"gift\": \"yes\"}, \"payment\": {\"cash\": {\"currency\": \"EUR\"}}}", out);
        // the map copies the input
        assertEquals("<JSON:order xmlns:JSON=\"urn:oaklandsw:rep:json\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<JSON:id>1</JSON:id><JSON:customer><JSON:name>Bob</JSON:name></JSON:customer>"
                + "<JSON:lines><JSON:sku>a</JSON:sku><JSON:qty>2</JSON:qty></JSON:lines>"
                + "<JSON:lines><JSON:sku>b</JSON:sku><JSON:qty>1</JSON:qty></JSON:lines>"
                + "<JSON:attrs><JSON:entry><JSON:key>gift</JSON:key><JSON:value>yes</JSON:value></JSON:entry></JSON:attrs>"
                + "<JSON:payment><JSON:cash><JSON:currency>EUR</JSON:currency></JSON:cash></JSON:payment></JSON:order>",
                out.toString());
        // matching: the member age is unknown; it is located at its object
        assertEquals(status.toString(), 2, status.getStatusItems().size());
        StatusItem warning = status.getStatusItems().get(1);
        assertEquals(SeverityLevel.WARN, warning.getSeverityLevel());
        assertEquals("The JSON member age is not in the schema", warning.getDescription(200));
        assertEquals(1, warning.getLineNumber());
        assertEquals(24, warning.getColumnNumber());
    }

    @Test
    public void readJsonMatchingNoAlternative() {
        StringWriter out = new StringWriter();
        // The value 5 in extras and the element 5 in notes match no alternative of their choice.
        // Each becomes an empty element, while "a" is read as a string.
        MapExecutionStatus status = run("json2xml", "{\"id\": 1, \"extras\": {\"x\": 5}, \"notes\": [\"a\", 5]}", out);
        // the values are skipped with a warning, the rest is read
        assertTrue(out.toString(), out.toString().endsWith("<JSON:extras><JSON:entry><JSON:key>x</JSON:key><JSON:value>"
                + "</JSON:value></JSON:entry></JSON:extras><JSON:notes><JSON:string>a</JSON:string></JSON:notes>"
                + "<JSON:notes></JSON:notes></JSON:order>"));
        String warnings = status.toString();
        assertTrue(warnings, warnings.contains("The JSON member value, matching no alternative of the choice, is not in the schema"));
        assertTrue(warnings, warnings.contains("The JSON member notes, matching no alternative of the choice, is not in the schema"));
    }

    @Test
    public void writeJson() {
        StringWriter out = new StringWriter();
        // The first order has a nil vip and repeated lines and tags; the second has neither lines
        // nor tags.
        MapExecutionStatus status = run("xml2json", "<orders xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<order><id>1</id><total>12.5</total><customer><name>Bob</name><vip xsi:nil=\"true\"/></customer>"
                + "<lines><sku>a</sku><qty>2</qty></lines><lines><sku>b</sku><qty>1</qty></lines><tags>x</tags><tags>y</tags></order>"
                + "<order><id>2</id><total>3</total><customer><name>Ann</name><vip>true</vip></customer></order></orders>", out);
        // Each order is one line, separated by a newline with none at the end. total is written
        // with a fraction, so 3 becomes 3.0; a nil vip becomes null, and absent arrays are left
        // out.
        assertTrue(status.toString(), status.isOK());
        // one order a line
        assertEquals("{\"id\":1,\"total\":12.5,\"customer\":{\"name\":\"Bob\",\"vip\":null},"
                + "\"lines\":[{\"sku\":\"a\",\"qty\":2},{\"sku\":\"b\",\"qty\":1}],\"tags\":[\"x\",\"y\"]}\n"
                + "{\"id\":2,\"total\":3.0,\"customer\":{\"name\":\"Ann\",\"vip\":true}}", out.toString());
    }

    @Test
    public void writeJsonNullableArrayOfChoices() {
        StringWriter out = new StringWriter();
        MapExecutionStatus status = run("xml2json", "<orders><order><id>1</id><total>2</total><customer><name>Bob</name>"
                + "<vip>true</vip></customer><notes><note>a</note></notes><notes><int>5</int></notes></order></orders>", out);
        assertTrue(status.toString(), status.isOK());
        // Each notes element is one array item: the note alternative gives the array ["a"], and
        // the int alternative gives the number 5.
        assertEquals("{\"id\":1,\"total\":2.0,\"customer\":{\"name\":\"Bob\",\"vip\":true},\"notes\":[[\"a\"],5]}", out.toString());
    }

    @Test
    public void convertJsonToXml() {
        StringWriter out = new StringWriter();
        StructConversionStatus status = convert("{\"name\": \"Bob\", \"phones\": [\"1\", \"2\"]}", out);
        assertEquals(SeverityLevel.INFO, status.getHighestSeverityLevel());
        // The converted XML uses plain element names, with no JSON prefix or namespace.
        assertTrue(out.toString(), out.toString().endsWith("><name>Bob</name><phones>1</phones><phones>2</phones></person>"));
        assertFalse(out.toString(), out.toString().contains("JSON"));
    }

    @Test
    public void malformedJsonGivesAFatalItemWhereItStops() {
        StructConversionStatus status = convert("{\"name\": \"Bob\",\n \"phones\": [\"1\" \"2\"]}", new StringWriter());
        StatusItem fatal = status.getStatusItems().get(1);
        assertEquals(SeverityLevel.FATAL, fatal.getSeverityLevel());
        assertEquals(202, fatal.getCode());
        assertEquals(2, fatal.getLineNumber());
        assertEquals(18, fatal.getColumnNumber());
    }
}
