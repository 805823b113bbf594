package org.talend.transform.io.avro;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumWriter;
import org.talend.transform.io.SaxWriterException;
import org.xml.sax.SAXException;

/**
 * Writes the root records as an Avro container file on the output stream.
 */
public class AvroSaxWriter extends AbstractAvroSaxWriter {

    private DataFileWriter<GenericRecord> _fileWriter;

    public AvroSaxWriter(Schema avroSchema, OutputStream outputStream) {
        super(avroSchema, outputStream);
    }

    @Override
    public DatumWriter<GenericRecord> createDatumWriter(Schema schema, OutputStream outputStream)
            throws SAXException {
        DatumWriter<GenericRecord> datumWriter = new GenericDatumWriter<>(schema);
        try {
            _fileWriter = new DataFileWriter<>(datumWriter).create(schema, outputStream);
        } catch (IOException e) {
            throw new SAXException(e);
        }
        return datumWriter;
    }

    /**
     * Appends the record to the container file, through the datum writer the file was created with.
     */
    @Override
    public void write(DatumWriter<GenericRecord> writer, GenericRecord datum) throws IOException {
        _fileWriter.append(datum);
    }

    /**
     * Flushes and closes the container file and its stream.
     */
    @Override
    public void endWriter() {
        try {
            if (_fileWriter != null) {
                _fileWriter.close();
            }
        } catch (IOException e) {
            throw new SaxWriterException(this, e);
        } finally {
            _fileWriter = null;
            super.endWriter();
        }
    }
}
