/*
 * Calls the static map helpers of RuntimeSupport, together with CommonTypes and
 * SaxonObjectConverter, directly and checks what they return. Before each test a fresh
 * ExecutionStatus is installed in a runtime context through MapExecutionRuntimeContextManager, and
 * it is removed afterwards. This lets a test read the status items the functions report and keeps
 * those items out of the other tests. The last two tests show that bad input gives null or a
 * corrected value plus a status item, rather than an exception.
 */
package org.talend.transform.runtime.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Types;
import java.text.ParseException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.talend.transform.runtime.lib.ExecutionStatus;
import org.talend.transform.runtime.lib.MapExecutionRuntimeContextImpl;
import org.talend.transform.runtime.lib.xquery.SaxonObjectConverter;

import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.value.HexBinaryValue;

/**
 * The map functions that need no running map (a context only receives their reports).
 */
public class RuntimeSupportTest {

    /**
     * The status the context reports into; dates and mistakesAreReportedNotThrown read its items.
     */
    private ExecutionStatus _status;

    @Before
    public void setUp() {
        _status = new ExecutionStatus();
        MapExecutionRuntimeContextManager.set(new MapExecutionRuntimeContextImpl(new MapLocation("p", "m"), _status, null));
    }

    @After
    public void tearDown() {
        // Removing the context stops a later test from reporting into this test's status.
        MapExecutionRuntimeContextManager.remove();
    }

    @Test
    public void strings() {
        assertEquals("a b", RuntimeSupport.trimString("  a b "));
        assertNull(RuntimeSupport.trimString(null));
        // "cd" starts at Java index 2, yet 3 is returned, so positions are 1-based; a missing
        // substring gives -1.
        assertEquals(3, RuntimeSupport.indexOf("abcd", "cd"));
        assertEquals(-1, RuntimeSupport.indexOf("abcd", "x"));
    }

    @Test
    public void numbers() throws ParseException {
        // Pattern "000" pads 7 to "007". For an empty value, 0 as the first argument gives null
        // and 1 gives the zero pattern.
        assertEquals("007", RuntimeSupport.formatNumber(1, "000", "7"));
        assertNull(RuntimeSupport.formatNumber(0, "000", ""));
        assertEquals("000", RuntimeSupport.formatNumber(1, "000", ""));
        // Two implied decimals drop the point: 123.45 becomes 12345, padded to the 8 places of the
        // pattern; a leading minus takes one of those places.
        assertEquals("12345", RuntimeSupport.fixupOutputImpliedDecimal(1, "", 2, "123.45"));
        assertEquals("00012345", RuntimeSupport.fixupOutputImpliedDecimal(1, "00000000", 2, "123.45"));
        assertEquals("-0012345", RuntimeSupport.fixupOutputImpliedDecimal(1, "00000000", 2, "-123.45"));
        // A zero fraction is dropped ("12.0" to "12"), and the integer part is padded to the
        // pattern, giving "0012.5".
        assertEquals("12", RuntimeSupport.fixupOutputFloat(1, "", "12.0"));
        assertEquals("0012.5", RuntimeSupport.fixupOutputFloat(1, "0000", "12.5"));
    }

    @Test
    public void types() {
        // Widening gives DOUBLE whichever order the two types come in.
        assertEquals(CommonTypes.DOUBLE, CommonTypes.widenTypes(CommonTypes.DOUBLE, CommonTypes.FLOAT));
        assertEquals(CommonTypes.DOUBLE, CommonTypes.widenTypes(CommonTypes.FLOAT, CommonTypes.DOUBLE));
        assertEquals(CommonTypes.STRING, CommonTypes.javaSqlTypeToType(Types.CHAR));
    }

    @Test
    public void valuesAsStrings() throws Exception {
        // A plain Iterable is accepted as a sequence; valueToString joins its items with single
        // spaces.
        Iterable<Object> names = () -> Arrays.<Object>asList("a", "b").iterator();
        assertEquals(Arrays.asList("a", "b"), SaxonObjectConverter.INSTANCE.sequenceToList(names));
        assertEquals("a b", SaxonObjectConverter.INSTANCE.valueToString(names));
        // A hexBinary item is written as its hex text.
        XdmValue sequence = new XdmValue(Arrays.asList(new XdmAtomicValue("x"), XdmValue.wrap(new HexBinaryValue("0A0B")).itemAt(0)));
        assertEquals("x 0A0B", SaxonObjectConverter.INSTANCE.valueToString(sequence));
    }

    @Test
    public void dates() {
        // The parsed value comes back in ISO form with milliseconds; extract code 3 gives the
        // year, and code 1 gives the date without its zone.
        assertEquals("2024-01-31T10:15:00.000", RuntimeSupport.parseDateTime("dd/MM/yyyy HH:mm", "31/01/2024 10:15", "e"));
        assertEquals("2024", RuntimeSupport.extractFromDateTime(3, "2024-01-31T10:15:00", "e"));
        assertEquals("2024-01-31", RuntimeSupport.extractFromDateTime(1, "2024-01-31T10:15:00Z", "e"));
        // One unit of kind 2 added to 29 January gives 29 February, which exists in 2024, and the
        // Z zone is kept.
        assertEquals("2024-02-29T10:15:00.000Z", RuntimeSupport.addToDateTime(2, 1, "2024-01-29T10:15:00Z", "e"));
        assertEquals("2024-01-31", RuntimeSupport.convertDateTimeToDate("e", 2, "2024-01-31T00:00:00"));
        // None of these valid calls reports anything.
        assertEquals(0, _status.getStatusItems().size());
    }

    @Test
    public void mistakesAreReportedNotThrown() {
        // The value does not match the pattern, so null is returned and an ERROR item 336 is
        // recorded, with the value as description 202.
        assertNull(RuntimeSupport.parseDateTime("dd/MM/yyyy", "2024-01-31", "/out/date"));
        StatusItem item = _status.getStatusItems().get(0);
        assertEquals(336, item.getCode());
        assertEquals(SeverityLevel.ERROR, item.getSeverityLevel());
        assertEquals("2024-01-31", item.getDescription(202));

        // a date-time with a time of day loses it, with a warning
        assertEquals("2024-01-31", RuntimeSupport.convertDateTimeToDate("/out/date", 2, "2024-01-31T10:00:00"));
        // The dropped time of day adds a second item, a warning 327.
        assertEquals(327, _status.getStatusItems().get(1).getCode());
        assertEquals(SeverityLevel.WARN, _status.getStatusItems().get(1).getSeverityLevel());
    }
}
