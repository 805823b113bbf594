/*
 * Reads HL7 v2 messages to XML with the map hl72xml and writes them back with xml2hl7, through the
 * shared run helper. The tests check the XML tree of two ADT_A01 messages, a byte-exact round
 * trip, and the reorder and discard maps on segments out of order. They also check delimiters
 * taken from each MSH segment and a segment before the first MSH. Output is compared after
 * removing the HL7V2: prefix, and assertWarnings holds the warnings common to the reorder and
 * discard runs.
 */
package org.talend.transform.io.hl7v2;

import org.talend.transform.runtime.lib.MapExecutorTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

public class Hl7v2MapTest {

    /**
     * Two ADT^A01 messages, with each segment ended by a carriage return. MSH-2 gives '^' for
     * components, '~' for repetitions, '\' for escapes and '&' for subcomponents, so PID-3 holds
     * two identifiers and \S\ in PID-5 stands for '^'.
     */
    static final String ADT = "MSH|^~\\&|APP|FAC|||20200101120000||ADT^A01|MSG1|P|2.5\r"
            + "EVN|A01|20200101120000\r"
            + "PID|1||123^^^HOSP&1.2.3&ISO~456^^^CLINIC||DOE\\S\\JR^JOHN\r"
            + "NK1|1|DOE^JANE|SPO\r"
            + "NK1|2|DOE^JIM|SON\r"
            + "MSH|^~\\&|APP|FAC|||20200102||ADT^A01|MSG2|P|2.5\r"
            + "EVN|A01|20200102\r"
            + "PID|1||789||ROE^RICHARD\r";

    /**
     * Empty fields and components before a filled one stay as empty elements, such as PID.2 and
     * CX.3, while trailing empty components get none.
     */
    static final String PID_XML = "<PID><PID.1>1</PID.1><PID.2></PID.2>"
            + "<PID.3><CX.1>123</CX.1><CX.2></CX.2><CX.3></CX.3><CX.4><HD.1>HOSP</HD.1><HD.2>1.2.3</HD.2><HD.3>ISO</HD.3></CX.4></PID.3>"
            + "<PID.3><CX.1>456</CX.1><CX.2></CX.2><CX.3></CX.3><CX.4><HD.1>CLINIC</HD.1></CX.4></PID.3>"
            + "<PID.4></PID.4><PID.5><XPN.1>DOE^JR</XPN.1><XPN.2>JOHN</XPN.2></PID.5></PID>";

    /** Runs a map of project hl7 on the input; the output is appended to out. */
    static MapExecutionStatus run(String map, String input, StringWriter out) {
        return MapExecutorTest.run(MapExecutorTest.command("hl7", map), new StreamSource(new StringReader(input)),
                new StreamResult(out));
    }

    @Test
    public void readsMessagesIntoXml() {
        StringWriter out = new StringWriter();
        MapExecutionStatus status = run("hl72xml", ADT, out);
        assertEquals(status.toString(), SeverityLevel.INFO, status.getHighestSeverityLevel());
        String xml = out.toString().replace("HL7V2:", "");
        // Splitting on <ADT_A01> yields one piece more than the number of occurrences, hence the
        // minus one.
        assertEquals(xml, 2, xml.split("<ADT_A01>").length - 1);
        // MSH.1 is the field separator itself, and '&' is escaped in the XML text.
        assertTrue(xml, xml.contains("<MSH><MSH.1>|</MSH.1><MSH.2>^~\\&amp;</MSH.2><MSH.3>APP</MSH.3>"));
        assertTrue(xml, xml.contains("<MSH.9><MSG.1>ADT</MSG.1><MSG.2>A01</MSG.2></MSH.9>"));
        assertTrue(xml, xml.contains(PID_XML + "<Loop-NK1><NK1><NK1.1>1</NK1.1><NK1.2><XPN.1>DOE</XPN.1><XPN.2>JANE</XPN.2></NK1.2><NK1.3>SPO</NK1.3></NK1></Loop-NK1>"
                + "<Loop-NK1><NK1><NK1.1>2</NK1.1><NK1.2><XPN.1>DOE</XPN.1><XPN.2>JIM</XPN.2></NK1.2><NK1.3>SON</NK1.3></NK1></Loop-NK1>"
                + "</ADT_A01>"));
        // a plain value of a composite field goes to its first component
        assertTrue(xml, xml.endsWith("<PID.3><CX.1>789</CX.1></PID.3><PID.4></PID.4>"
                + "<PID.5><XPN.1>ROE</XPN.1><XPN.2>RICHARD</XPN.2></PID.5></PID></ADT_A01></messages>"));
    }

    @Test
    public void writesMessagesBackFromXml() {
        StringWriter xml = new StringWriter();
        run("hl72xml", ADT, xml);
        StringWriter out = new StringWriter();
        MapExecutionStatus status = run("xml2hl7", xml.toString(), out);
        assertEquals(status.toString(), SeverityLevel.INFO, status.getHighestSeverityLevel());
        // The XML written by hl72xml is turned back into exactly the ADT text, with the \S\ escape
        // and the final carriage returns included.
        assertEquals(ADT, out.toString());
    }

    @Test
    public void segmentsOutOfOrderAreReorderedOrDiscarded() {
        // PID and EVN come after the NK1 loop, then an unknown segment; the loop occurs twice
        String input = "MSH|^~\\&|A\rNK1|1\rPID|1\rEVN|E\rZZZ|1\rNK1|2\r";
        String loops = "<Loop-NK1><NK1><NK1.1>1</NK1.1></NK1></Loop-NK1><Loop-NK1><NK1><NK1.1>2</NK1.1></NK1></Loop-NK1>";
        String msh = "<ADT_A01><MSH><MSH.1>|</MSH.1><MSH.2>^~\\&amp;</MSH.2><MSH.3>A</MSH.3></MSH>";

        StringWriter out = new StringWriter();
        // The reorder map moves EVN and PID ahead of the NK1 loops, drops ZZZ and keeps both
        // loops.
        assertWarnings(run("reorder", input, out));
        assertTrue(out.toString(), out.toString().replace("HL7V2:", "").endsWith(
                msh + "<EVN><EVN.1>E</EVN.1></EVN><PID><PID.1>1</PID.1></PID>" + loops + "</ADT_A01></messages>"));

        out = new StringWriter();
        // The discard map drops the out-of-order PID and EVN as well as ZZZ.
        assertWarnings(run("discard", input, out));
        assertTrue(out.toString(), out.toString().replace("HL7V2:", "").endsWith(msh + loops + "</ADT_A01></messages>"));
    }

    @Test
    public void delimitersComeFromMshAndSegmentsEndWithAnyLineEnd() {
        StringWriter out = new StringWriter();
        // MSH sets '#' as the field separator and "$*!%" as the component, repetition, escape and
        // subcomponent characters, so !F! in MSH.3 stands for '#'. The segments end with CR LF,
        // with LF, and with nothing.
        String input = "MSH#$*!%#A!F!P\r\nEVN#A01\nPID#1##123$$$HOSP%1.2.3%ISO*456$$$CLINIC##DOE^JR$JOHN";
        MapExecutionStatus status = run("hl72xml", input, out);
        assertEquals(status.toString(), SeverityLevel.INFO, status.getHighestSeverityLevel());
        String xml = out.toString().replace("HL7V2:", "");
        assertTrue(xml, xml.contains("<MSH><MSH.1>#</MSH.1><MSH.2>$*!%</MSH.2><MSH.3>A#P</MSH.3></MSH><EVN><EVN.1>A01</EVN.1></EVN>"
                + PID_XML + "</ADT_A01>"));
        // written back with the same delimiters
        StringWriter er7 = new StringWriter();
        run("xml2hl7", out.toString(), er7);
        // Writing uses the same delimiters but ends every segment with one carriage return, the
        // last one included.
        assertEquals(input.replace("\r\n", "\r").replace('\n', '\r') + "\r", er7.toString());
    }

    @Test
    public void segmentBeforeTheFirstMessageIsSkipped() {
        StringWriter out = new StringWriter();
        // The leading EVN|X is at (1, 1) and is left out of the output.
        MapExecutionStatus status = run("discard", "EVN|X\rMSH|^~\\&|A\rEVN|E\r", out);
        assertEquals(status.toString(), SeverityLevel.WARN, status.getHighestSeverityLevel());
        assertEquals("Segment EVN comes before the first MSH segment: skipped (1, 1)",
                status.getStatusItems().get(1).getDescription(200));
        assertTrue(out.toString(), out.toString().replace("HL7V2:", "").endsWith("\"><ADT_A01><MSH><MSH.1>|</MSH.1>"
                + "<MSH.2>^~\\&amp;</MSH.2><MSH.3>A</MSH.3></MSH><EVN><EVN.1>E</EVN.1></EVN></ADT_A01></messages>"));
    }

    private static void assertWarnings(MapExecutionStatus status) {
        List<StatusItem> items = status.getStatusItems();
        assertEquals(status.toString(), 4, items.size());
        assertEquals(SeverityLevel.WARN, status.getHighestSeverityLevel());
        assertEquals("Segment PID is out of order after segment NK1 (3, 1)", items.get(1).getDescription(200));
        assertEquals("Segment EVN is out of order after segment PID (4, 1)", items.get(2).getDescription(200));
        assertEquals("Segment ZZZ is not part of ADT_A01: skipped (5, 1)", items.get(3).getDescription(200));
    }
}
