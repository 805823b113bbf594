/*
 * Tests StructConverterImpl on the demo order structure, converting XML to XML. The convert helper
 * sets up a converter, builds a conversion command, attaches a string source and a writer result,
 * and runs it. The tests check the returned status (severity, item codes, error position), the
 * rewriting of namespace prefixes, and whether an external entity's file content reaches the
 * output.
 */
package org.talend.transform.runtime.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.common.StructConversionCommand;
import org.talend.transform.runtime.common.StructConversionStatus;
import org.talend.transform.runtime.common.StructConverter;
import org.talend.transform.runtime.common.StructLocation;

public class StructConverterTest {

    /**
     * JUnit creates a fresh temporary directory for each test and deletes it afterwards; the
     * entity test writes its file there.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /** Converts the input of the structure demo/structs/order from one representation to another. */
    static StructConversionStatus convert(String path, String sourceRep, String resultRep, String input, StringWriter out) {
        StructLocation location = new StructLocation("demo", path, null);
        StructConverter converter = new StructConverterImpl();
        // setUp receives the same location and representations that are later passed to
        // createStructConversionCommand.
        converter.setUp("id", location, sourceRep, null, resultRep, null);
        StructConversionCommand command = converter.createStructConversionCommand(location, sourceRep, resultRep);
        command.setSource(new StreamSource(new StringReader(input)));
        command.setResult(new StreamResult(out));
        return command.convert();
    }

    @Test
    public void xmlToXmlWithTheConfiguredNamespaces() {
        StringWriter out = new StringWriter();
        StructConversionStatus status = convert("structs/order", "XML", "XML",
                "<x:order xmlns:x=\"urn:example:order\"><x:id>1</x:id><x:name>apple</x:name></x:order>", out);
        assertEquals(SeverityLevel.INFO, status.getHighestSeverityLevel());
        // The test expects the first status item of this successful conversion to carry code 351.
        assertEquals(351, status.getStatusItems().get(0).getCode());
        // the configured prefix o is declared at the root and used below it
        assertTrue(out.toString(), out.toString().contains(" xmlns:o=\"urn:example:order\">"));
        // The root element keeps the source prefix x, while its children are written with the
        // configured prefix o.
        assertTrue(out.toString(), out.toString().endsWith("<o:id>1</o:id><o:name>apple</o:name></x:order>"));
    }

    @Test
    public void malformedSourceGivesAFatalItem() {
        StructConversionStatus status = convert("structs/order", "XML", "XML", "<order>\n<id>1</name></order>", new StringWriter());
        // The fatal item is expected at index 1, so one item comes before it.
        StatusItem fatal = status.getStatusItems().get(1);
        assertEquals(SeverityLevel.FATAL, fatal.getSeverityLevel());
        assertEquals(202, fatal.getCode());
        assertEquals(2, fatal.getLineNumber());
        assertTrue(fatal.getColumnNumber() > 0);
    }

    @Test
    public void externalEntityOfTheSourceIsNotRead() throws Exception {
        File file = _folder.newFile("entity.txt");
        Files.write(file.toPath(), "local file".getBytes(StandardCharsets.UTF_8));
        StringWriter out = new StringWriter();
        // Entity e points at the temporary file's URI, so expanding &e; would put "local file"
        // inside the name element.
        convert("structs/order", "XML", "XML", "<!DOCTYPE x:order [<!ENTITY e SYSTEM \"" + file.toURI() + "\">]>"
                + "<x:order xmlns:x=\"urn:example:order\"><x:id>1</x:id><x:name>&e;</x:name></x:order>", out);
        assertFalse(out.toString(), out.toString().contains("local file"));
    }
}
