/*
 * Runs maps of the project cobolexpr on US-ASCII text. Their COBOL schemas use expressions for
 * loop counts, for choosing alternatives and for setting variables. Each test checks the XML
 * written or the last status item. The out field is fresh for each test because JUnit creates a
 * new instance per test.
 */
package org.talend.transform.expression.language.interpreter;

import org.talend.transform.runtime.lib.MapExecutorTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

/** The expressions of COBOL schemas, through the maps of project cobolexpr (input in US-ASCII). */
public class CobolExpressionMapTest {

    private final StringWriter out = new StringWriter();

    private MapExecutionStatus run(String map, String input) {
        return MapExecutorTest.run(MapExecutorTest.command("cobolexpr", map),
                new StreamSource(new ByteArrayInputStream(input.getBytes(StandardCharsets.US_ASCII))), new StreamResult(out));
    }

    @Test
    public void loopCountOnACountFieldReadBefore() {
        // N is one character, and each record has that many two-character ITEMS; a count of 0
        // gives a record with no ITEMS.
        MapExecutionStatus status = run("loopcount", "2AABB03CCDDEE");
        assertTrue(status.toString(), status.isOK());
        assertEquals("<out><REC><N>2</N><ITEMS>AA</ITEMS><ITEMS>BB</ITEMS></REC><REC><N>0</N></REC>"
                + "<REC><N>3</N><ITEMS>CC</ITEMS><ITEMS>DD</ITEMS><ITEMS>EE</ITEMS></REC></out>", out.toString());
    }

    @Test
    public void isPresentExpressionsPickTheAlternative() {
        // tried in turn, NUM would also read THELLO
        MapExecutionStatus status = run("choice", "THELLON123");
        // The expected output shows T selecting the S alternative and N selecting the N one, each
        // read at its own length.
        assertTrue(status.toString(), status.isOK());
        assertEquals("<out><REC><T>T</T><BODY><S>HELLO</S></BODY></REC><REC><T>N</T><BODY><N>123</N></BODY></REC></out>",
                out.toString());
    }

    @Test
    public void utilExpressionSetsTheVariableOfALaterLoopCount() {
        // The expected output shows H = B giving two ITEMS, A giving one and C none, a count taken
        // from a variable set before the loop.
        MapExecutionStatus status = run("util", "B-XXYYA-ZZC-");
        assertTrue(status.toString(), status.isOK());
        assertEquals("<out><REC><H>B</H><SEP>-</SEP><ITEMS>XX</ITEMS><ITEMS>YY</ITEMS></REC>"
                + "<REC><H>A</H><SEP>-</SEP><ITEMS>ZZ</ITEMS></REC><REC><H>C</H><SEP>-</SEP></REC></out>", out.toString());
    }

    @Test
    public void syntaxErrorGivesAStatusItemNamingTheExpression() {
        MapExecutionStatus status = run("badexpr", "X");
        // Only the last status item is checked.
        StatusItem fatal = status.getStatusItems().get(status.getStatusItems().size() - 1);
        assertEquals(status.toString(), SeverityLevel.FATAL, fatal.getSeverityLevel());
        // The expression is ten characters long, so the end token lies at column 11, one past its
        // last character; a token of kind EOF prints as end.
        assertTrue(status.toString(), fatal.toString().contains("Unexpected end at column 11 of expression '$n := (1 +'"));
    }
}
