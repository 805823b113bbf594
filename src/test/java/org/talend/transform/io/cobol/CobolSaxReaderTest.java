/*
 * Feeds EBCDIC records to maps of project cobol and checks the XML they give. The tests cover
 * text, packed, zoned and binary fields, variable blocked records, ByteBuffer input, and a choice
 * with fixed occurrences. The last test checks the fatal item for a packed field that holds other
 * bytes. Inputs are built from byte pieces with ebcdic, bytes and concat; ALICE and BOB are
 * 16-byte records that together decode to CUSTOMERS.
 */
package org.talend.transform.io.cobol;

import org.talend.transform.runtime.lib.MapExecutorTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.talend.transform.io.ObjectSource;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

public class CobolSaxReaderTest {

    /**
     * Static fields are initialised in source order, so this field must stay above ALICE and BOB,
     * whose ebcdic calls use it.
     */
    private static final Charset EBCDIC = Charset.forName("Cp037");

    /** NAME: 5 chars, AMT: packed 7.2 on 4 bytes, QTY: zoned 3.0 on 3 bytes, CNT: binary int on 4 bytes */
    private static final byte[] ALICE = concat(ebcdic("ALICE"), bytes(0x00, 0x12, 0x34, 0x5C), ebcdic("04K"),
            bytes(0, 0, 0, 7));
    /**
     * In ALICE, AMT 0012345 with sign C is 123.45, and K carries the negative zone with digit 2,
     * so 04K is -42; in BOB, AMT 0000050 with sign D is -0.50, { is a zoned positive 0 so 10{ is
     * 100, and CNT 0x100 is 256.
     */
    private static final byte[] BOB = concat(ebcdic("BOB  "), bytes(0x00, 0x00, 0x05, 0x0D), ebcdic("10{"),
            bytes(0, 0, 1, 0));
    /**
     * The trailing blanks of NAME are kept in the output.
     */
    private static final String CUSTOMERS = "<out><CUST><NAME>ALICE</NAME><AMT>123.45</AMT><QTY>-42</QTY><CNT>7</CNT></CUST>"
            + "<CUST><NAME>BOB  </NAME><AMT>-0.50</AMT><QTY>100</QTY><CNT>256</CNT></CUST></out>";

    /** Runs a map of project cobol on the input; the output is appended to out. */
    static MapExecutionStatus run(String map, Source input, StringWriter out) {
        return MapExecutorTest.run(MapExecutorTest.command("cobol", map), input, new StreamResult(out));
    }

    /**
     * A byte array is passed in as a stream; tests that pass a Source such as ObjectSource use the
     * other overload.
     */
    static MapExecutionStatus run(String map, byte[] input, StringWriter out) {
        return run(map, new StreamSource(new ByteArrayInputStream(input)), out);
    }

    @Test
    public void readsTextPackedZonedAndBinaryFields() {
        StringWriter out = new StringWriter();
        MapExecutionStatus status = run("read", concat(ALICE, BOB), out);
        assertTrue(status.toString(), status.isOK());
        assertEquals(CUSTOMERS, out.toString());
    }

    @Test
    public void readsVariableBlockedRecords() {
        // a block descriptor word, then the record descriptor word of each record of the block
        byte[] input = concat(bytes(0, 24, 0, 0), bytes(0, 20, 0, 0), ALICE, bytes(0, 24, 0, 0), bytes(0, 20, 0, 0), BOB);
        StringWriter out = new StringWriter();
        // Each block descriptor word gives 24, its own 4 bytes plus the 20 of the record
        // descriptor word, and 20 is 4 plus the 16-byte record; the array is passed as an
        // ObjectSource rather than a stream.
        MapExecutionStatus status = run("readvb", new ObjectSource(input), out);
        assertTrue(status.toString(), status.isOK());
        assertEquals(CUSTOMERS, out.toString());
    }

    @Test
    public void readsTheRemainingBytesOfAByteBuffer() {
        byte[] input = concat(ebcdic("XX"), ALICE, BOB, ebcdic("YY"));
        // The window starts at position 2, and its limit stops before YY, so only the bytes
        // between position and limit may be read.
        ByteBuffer window = ByteBuffer.wrap(input, 2, ALICE.length + BOB.length);
        ByteBuffer direct = ByteBuffer.allocateDirect(ALICE.length + BOB.length).put(ALICE).put(BOB);
        // flip sets the limit to the bytes put and moves the position back to 0; a direct buffer
        // offers no backing array to read from.
        direct.flip();
        for (ByteBuffer buffer : new ByteBuffer[] { window, direct }) {
            StringWriter out = new StringWriter();
            MapExecutionStatus status = run("read", new ObjectSource(buffer), out);
            assertTrue(status.toString(), status.isOK());
            assertEquals(CUSTOMERS, out.toString());
        }
    }

    @Test
    public void triesTheAlternativesOfAChoiceAndReadsFixedOccurrences() {
        // KIND: NUM (packed on 4 bytes) or TXT (3 chars); ITEMS: 3 occurrences of 2 chars
        byte[] input = concat(bytes(0x00, 0x01, 0x23, 0x4C), ebcdic("AABBCC"), ebcdic("XYZDDEEFF"));
        StringWriter out = new StringWriter();
        // In the expected output the second record takes TXT, three characters, which leaves its
        // last six characters for the three ITEMS.
        MapExecutionStatus status = run("choice", input, out);
        assertTrue(status.toString(), status.isOK());
        assertEquals("<out><REC><KIND><N>1234</N></KIND><ITEMS>AA</ITEMS><ITEMS>BB</ITEMS><ITEMS>CC</ITEMS></REC>"
                + "<REC><KIND><T>XYZ</T></KIND><ITEMS>DD</ITEMS><ITEMS>EE</ITEMS><ITEMS>FF</ITEMS></REC></out>",
                out.toString());
    }

    @Test
    public void packedFieldWithoutPackedDataIsReported() {
        // The second record holds the EBCDIC digits 1234 where AMT expects packed data; the bytes
        // after it fill QTY and CNT.
        byte[] input = concat(ALICE, ebcdic("BOB  1234"), bytes(0xF1, 0xF0, 0xC0), bytes(0, 0, 1, 0));
        MapExecutionStatus status = run("read", input, new StringWriter());
        StatusItem fatal = status.getStatusItems().get(status.getStatusItems().size() - 1);
        assertEquals(status.toString(), SeverityLevel.FATAL, fatal.getSeverityLevel());
        assertTrue(status.toString(), String.valueOf(fatal.getDescription(200)).contains("/CUST/AMT"));
        // The fatal item names the path of the field and gives its bytes in hex.
        assertTrue(status.toString(), String.valueOf(fatal.getDescription(200)).contains("F1F2F3F4"));
    }

    private static byte[] ebcdic(String text) {
        return text.getBytes(EBCDIC);
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits, so values such as 0xF1 fit.
            b[i] = (byte) values[i];
        }
        return b;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            // This write overload of ByteArrayOutputStream throws no IOException.
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
