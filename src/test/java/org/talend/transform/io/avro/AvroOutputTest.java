/*
 * Runs the map avroout of project avrohm on XML and reads back the Avro container file it writes,
 * comparing the string form of each record. The run helper asserts that the map succeeded. It then
 * decodes the bytes with logical-type conversions, so the decimal and date fields print as values.
 */
package org.talend.transform.io.avro;

import org.talend.transform.runtime.lib.MapExecutorTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Conversions;
import org.apache.avro.data.TimeConversions;
import org.apache.avro.file.DataFileStream;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.junit.Test;
import org.talend.transform.runtime.common.MapExecutionStatus;

/**
 * A map writing an Avro container file.
 */
public class AvroOutputTest {

    /** Runs the map avrohm/avroout on the input; gives the records of the file it writes, decimals and dates read */
    private static List<String> run(String input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MapExecutionStatus status = MapExecutorTest.run(MapExecutorTest.command("avrohm", "avroout"),
                new StreamSource(new StringReader(input)), new StreamResult(out));
        assertTrue(status.toString(), status.isOK());

        // Without these conversions the decimal would be read as bytes and the date as an int
        // count of days, and the expected strings would not match.
        GenericData data = new GenericData();
        data.addLogicalTypeConversion(new Conversions.DecimalConversion());
        data.addLogicalTypeConversion(new TimeConversions.DateConversion());
        List<String> records = new ArrayList<>();
        // The reader is given no schemas, so DataFileStream supplies the schema stored in the
        // header of the file.
        try (DataFileStream<GenericRecord> file = new DataFileStream<>(new ByteArrayInputStream(out.toByteArray()),
                new GenericDatumReader<GenericRecord>(null, null, data))) {
            file.forEach(r -> records.add(r.toString()));
        }
        return records;
    }

    @Test
    public void writeAvro() throws IOException {
        List<String> records = run("<people>"
                + "<person><name>Ann</name><city>Oslo</city><phone>1</phone><phone>2</phone>"
                + "<amount>12.5</amount><birth>2001-02-03</birth></person>"
                + "<person><name>Bob</name><city>Rome</city><phone>3</phone>"
                + "<amount>0.75</amount><birth>1999-12-31</birth></person></people>");
        assertEquals(2, records.size());
        // 12.5 prints as 12.50, so amount has scale 2; the city element appears inside the nested
        // address record.
        assertEquals("{\"name\": \"Ann\", \"address\": {\"city\": \"Oslo\"}, \"phones\": [\"1\", \"2\"], "
                + "\"amount\": 12.50, \"birth\": 2001-02-03}", records.get(0));
        assertEquals("{\"name\": \"Bob\", \"address\": {\"city\": \"Rome\"}, \"phones\": [\"3\"], "
                + "\"amount\": 0.75, \"birth\": 1999-12-31}", records.get(1));
    }

    @Test
    public void absentFieldsGetDefaults() throws IOException {
        // A person with only a name gets an empty city, empty phones, 0.00 and 1970-01-01, the
        // date of day 0.
        assertEquals("[{\"name\": \"Cy\", \"address\": {\"city\": \"\"}, \"phones\": [], "
                + "\"amount\": 0.00, \"birth\": 1970-01-01}]",
                run("<people><person><name>Cy</name></person></people>").toString());
    }
}
