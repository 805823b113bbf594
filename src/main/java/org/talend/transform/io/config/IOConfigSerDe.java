package org.talend.transform.io.config;

import java.io.IOException;
import java.io.InputStream;

import org.apache.avro.Schema;
import org.apache.avro.io.Decoder;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.specific.SpecificData;
import org.apache.avro.specific.SpecificDatumReader;

/**
 * Reads an {@link IOConfig} written in Avro JSON form (inprops.json / outprops.json).
 */
public class IOConfigSerDe {

    private IOConfigSerDe() {
    }

    /**
     * Reads the IOConfig held by a resource of the class loader.
     *
     * @param writerSchema the schema the resource was written with
     * @param cl the class loader holding the resource and the configuration classes
     * @param resourcePath the resource path (a leading '/' is ignored)
     * @throws IOException when the resource is missing or can't be read
     */
    public static IOConfig deserialize(Schema writerSchema, ClassLoader cl, String resourcePath) throws IOException {
        String path = resourcePath.startsWith("/") ? resourcePath.substring(1) : resourcePath;
        InputStream in = cl.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("Configuration resource not found: " + resourcePath);
        }
        try {
            Decoder decoder = DecoderFactory.get().jsonDecoder(writerSchema, in);
            SpecificDatumReader<IOConfig> reader = new SpecificDatumReader<IOConfig>(writerSchema,
                    IOConfig.getClassSchema(), new SpecificData(cl));
            return reader.read(null, decoder);
        } finally {
            in.close();
        }
    }
}
