package org.talend.transform.io.config;

import java.io.IOException;
import java.io.InputStream;

import org.apache.avro.Schema;
import org.apache.avro.io.Decoder;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.specific.SpecificData;
import org.apache.avro.specific.SpecificDatumReader;

/**
 * Reads a generated Avro configuration record written in Avro JSON form.
 */
public class ConfigSerDe {

    private ConfigSerDe() {
    }

    /**
     * Reads a record of the given class from a stream, then closes the stream.
     *
     * @param cls the generated class of the record; its class loader resolves the record classes
     * @param writer the schema the stream was written with
     * @param reader the schema of the class
     * @param in the JSON stream, closed on return
     */
    public static Object deserializeAndClose(Class<?> cls, Schema writer, Schema reader, InputStream in)
            throws IOException {
        try {
            ClassLoader cl = cls.getClassLoader();
            SpecificData data = (cl == null) ? SpecificData.get() : new SpecificData(cl);
            Decoder decoder = DecoderFactory.get().jsonDecoder(writer, in);
            SpecificDatumReader<Object> datumReader = new SpecificDatumReader<Object>(writer, reader, data);
            return datumReader.read(null, decoder);
        } finally {
            in.close();
        }
    }
}
