/*
 * Feeds an X12 interchange through the map x12/orders, run by the run helper of EdifactOutputTest,
 * and checks the XML it writes. The first test compares the whole output, where each GS group and
 * each ST to SE set is wrapped in its own loop element. The second rewrites every separator and
 * expects the same tree. The third inserts a segment the map does not know, then checks both the
 * warning and that reading carries on after it.
 */
package org.talend.transform.io.edi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.junit.Test;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

/**
 * X12 input read by a map that copies it to plain XML.
 */
public class X12InputTest {

    /**
     * Element separator '*', segment terminator '~', repetition separator '^' (ISA11) and
     * component separator ':' (ISA16), so REF02 "A^B" repeats and REF04 "Q1:V1" splits into two
     * components.
     */
    static final String X12 = "ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       *200101*1200*^*00501*000000001*0*P*:~\n"
            + "GS*PO*SENDER*RECEIVER*20200101*1200*1*X*005010~\n"
            + "ST*850*0001~\n"
            + "BEG*00*SA*PO1**20200131~\n"
            + "REF*ZZ*A^B**Q1:V1~\n"
            + "PO1*1*2*EA*9.5~\n"
            + "PO1*2*1*EA*3~\n"
            + "SE*6*0001~\n"
            + "ST*850*0002~\n"
            + "BEG*00*SA*PO2**20200201~\n"
            + "PO1*1*5*EA*1~\n"
            + "SE*4*0002~\n"
            + "GE*2*1~\n"
            + "IEA*1*000000001~\n";

    @Test
    public void interchangeWithOneGroupAndTwoTransactionSets() {
        String out = EdifactOutputTest.run("x12/orders", X12);
        // Empty elements such as BEG04 and REF03 give no tag, while the blank-padded ISA02 and
        // ISA04 keep their spaces; each PO1 gets its own LoopPO1.
        assertEquals("<Interchange><ISA><ISA01>00</ISA01><ISA02>          </ISA02><ISA03>00</ISA03><ISA04>          </ISA04>"
                + "<ISA05>ZZ</ISA05><ISA06>SENDER         </ISA06><ISA07>ZZ</ISA07><ISA08>RECEIVER       </ISA08>"
                + "<ISA09>200101</ISA09><ISA10>1200</ISA10><ISA11>^</ISA11><ISA12>00501</ISA12><ISA13>000000001</ISA13>"
                + "<ISA14>0</ISA14><ISA15>P</ISA15><ISA16>:</ISA16></ISA>"
                + "<LoopGS><GS><GS01>PO</GS01><GS02>SENDER</GS02><GS03>RECEIVER</GS03><GS04>20200101</GS04><GS05>1200</GS05>"
                + "<GS06>1</GS06><GS07>X</GS07><GS08>005010</GS08></GS>"
                + "<LoopST><ST><ST01>850</ST01><ST02>0001</ST02></ST>"
                + "<BEG><BEG01>00</BEG01><BEG02>SA</BEG02><BEG03>PO1</BEG03><BEG05>20200131</BEG05></BEG>"
                + "<REF><REF01>ZZ</REF01><REF02>A</REF02><REF02>B</REF02><REF04><C04001>Q1</C04001><C04002>V1</C04002></REF04></REF>"
                + "<LoopPO1><PO1><PO101>1</PO101><PO102>2</PO102><PO103>EA</PO103><PO104>9.5</PO104></PO1></LoopPO1>"
                + "<LoopPO1><PO1><PO101>2</PO101><PO102>1</PO102><PO103>EA</PO103><PO104>3</PO104></PO1></LoopPO1>"
                + "<SE><SE01>6</SE01><SE02>0001</SE02></SE></LoopST>"
                + "<LoopST><ST><ST01>850</ST01><ST02>0002</ST02></ST>"
                + "<BEG><BEG01>00</BEG01><BEG02>SA</BEG02><BEG03>PO2</BEG03><BEG05>20200201</BEG05></BEG>"
                + "<LoopPO1><PO1><PO101>1</PO101><PO102>5</PO102><PO103>EA</PO103><PO104>1</PO104></PO1></LoopPO1>"
                + "<SE><SE01>4</SE01><SE02>0002</SE02></SE></LoopST>"
                + "<GE><GE01>2</GE01><GE02>1</GE02></GE></LoopGS>"
                + "<IEA><IEA01>1</IEA01><IEA02>000000001</IEA02></IEA></Interchange>", out);
    }

    @Test
    public void separatorsTakenFromTheIsaSegment() {
        // Every separator is swapped: '*' to '|', '^' to '{', ':' to '}' and '~' to a quote. As
        // they are read from the ISA segment, only the ISA11 and ISA16 values change in the
        // output.
        String other = X12.replace('*', '|').replace('^', '{').replace(':', '}').replace('~', '\'');
        assertEquals(EdifactOutputTest.run("x12/orders", X12).replace("<ISA11>^<", "<ISA11>{<").replace("<ISA16>:<", "<ISA16>}<"),
                EdifactOutputTest.run("x12/orders", other));
    }

    @Test
    public void unknownSegmentIsReportedAndSkipped() {
        StringWriter out = new StringWriter();
        MapExecutionStatus status = EdifactOutputTest.run("x12/orders", X12.replace("REF*", "XYZ*1~\nREF*"), out);
        StatusItem warning = status.getStatusItems().get(1);
        assertEquals(status.toString(), SeverityLevel.WARN, warning.getSeverityLevel());
        assertEquals(5, warning.getLineNumber());
        assertEquals(1, warning.getColumnNumber());
        assertTrue(warning.toString(), String.valueOf(warning.getDescription(200)).contains("XYZ"));
        // REF follows BEG directly, so the skipped segment left no element behind.
        assertTrue(out.toString(), out.toString().contains("</BEG><REF><REF01>ZZ</REF01>"));
    }
}
