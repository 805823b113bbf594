package org.talend.transform.io.flat;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.talend.transform.io.SaxWriterException;

/**
 * Where a {@link FlatSaxWriter} writes: the stream or the writer of a {@link StreamResult}.
 * <p>
 * Text goes to a stream in the configured encoding. When the physical encoding is binary, everything is bytes, one
 * char (0-255) a byte: converted values as they are, text (initiators, terminators, padding) encoded like
 * {@link CodecUtils#encodeInitTerm(String, String)}; a writer then receives those chars.
 */
public class FlatSaxWriterOutput {

    private final OutputStream _stream;

    private Writer _writer;

    public FlatSaxWriterOutput(Result result) {
        StreamResult streamResult = result instanceof StreamResult ? (StreamResult) result : null;
        if (streamResult != null && streamResult.getOutputStream() != null) {
            _stream = new BufferedOutputStream(streamResult.getOutputStream());
        } else if (streamResult != null && streamResult.getWriter() != null) {
            _stream = null;
            _writer = streamResult.getWriter();
        } else {
            throw new IllegalArgumentException(Messages.getMessage("FlatSaxWriterOutput.UnsupportedResult", result));
        }
    }

    public void writeString(String s, FlatConfiguration config, FlatSaxWriter writer) {
        if (config.isBinaryPhysicalEncoding()) {
            String bytes = CodecUtils.encodeInitTerm(s, config.getEncodingOrDefault());
            writeBinary(bytes.toCharArray(), 0, bytes.length(), config, writer);
            return;
        }
        try {
            getWriter(config).write(s);
        } catch (IOException e) {
            throw new SaxWriterException(Messages.getMessage("FlatSaxWriterOutput.WriteFailed"), writer, e);
        }
    }

    public void writeBinary(char[] chars, int start, int len, FlatConfiguration config, FlatSaxWriter writer) {
        try {
            if (config.isBinaryPhysicalEncoding() && _stream != null) {
                for (int i = start; i < start + len; i++) {
                    _stream.write(chars[i]);
                }
            } else {
                getWriter(config).write(chars, start, len);
            }
        } catch (IOException e) {
            throw new SaxWriterException(Messages.getMessage("FlatSaxWriterOutput.WriteFailed"), writer, e);
        }
    }

    /**
     * Flushes what is written; the stream or writer of the result stays open.
     */
    public void close(FlatSaxWriter writer) {
        try {
            if (_writer != null) {
                _writer.flush();
            }
            if (_stream != null) {
                _stream.flush();
            }
        } catch (IOException e) {
            throw new SaxWriterException(Messages.getMessage("FlatSaxWriterOutput.WriteFailed"), writer, e);
        }
    }

    private Writer getWriter(FlatConfiguration config) {
        if (_writer == null) {
            _writer = new BufferedWriter(new OutputStreamWriter(_stream, Charset.forName(config.getEncodingOrDefault())));
        }
        return _writer;
    }
}
