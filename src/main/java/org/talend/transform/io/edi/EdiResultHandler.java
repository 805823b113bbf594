package org.talend.transform.io.edi;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Receives the EDI text the state writers produce and writes it to the output.
 */
public class EdiResultHandler {

    private final EdiConfiguration _configuration;

    private Writer _writer;

    public EdiResultHandler(EdiConfiguration configuration) {
        _configuration = configuration;
    }

    /**
     * Writes to the stream in the configured encoding (UTF-8 when none).
     */
    public void setOutputStream(OutputStream outputStream) {
        String encoding = _configuration.getEncoding();
        try {
            _writer = new BufferedWriter(new OutputStreamWriter(outputStream, encoding == null ? "UTF-8" : encoding));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public void setWriter(Writer writer) {
        _writer = writer;
    }

    public void write(String value) throws IOException {
        _writer.write(value);
    }

    /**
     * Writes a delimiter; (char) 0, a delimiter that is not used, writes nothing.
     */
    public void write(char delimiter) throws IOException {
        if (delimiter != (char) 0) {
            _writer.write(delimiter);
        }
    }

    /**
     * Ends the current segment with the segment terminator.
     */
    public void endSegment() throws IOException {
        write(((EdiDelimiters) _configuration).getSegmentTerminator());
    }

    public void flush() throws IOException {
        _writer.flush();
    }
}
