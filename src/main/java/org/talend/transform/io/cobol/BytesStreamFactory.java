/*
 * Turns a JAXP Source into a BytesStream for the COBOL reader. create resolves the source to a
 * buffered InputStream, choosing a resolver by source kind: a StreamSource gives its stream, URL
 * or reader, and an ObjectSource gives a stream, buffer or byte array. The result is wrapped in an
 * InputBytesStream and, for variable blocked input, wrapped again by RecfmVBytesStream and
 * RecfmVBBytesStream. Resolution failures surface as SAXException.
 */
package org.talend.transform.io.cobol;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.talend.transform.io.ObjectSource;
import org.talend.transform.io.utils.ReaderInputStream;
import org.xml.sax.SAXException;

public class BytesStreamFactory {

    public static BytesStream create(final CobolConfiguration config, final Source input) throws SAXException {
        // The null guard lets a null source reach getInputStream, which rejects it with a
        // SAXException instead of failing here.
        final String systemId = (input != null) ? input.getSystemId() : null;
        final String publicId = (input instanceof StreamSource) ? ((StreamSource) input).getPublicId() : null;

        final InputBytesStream is = new InputBytesStream(BytesStreamFactory.getInputStream(input), systemId, publicId);
        // The InputBytesStream stays innermost: RecfmVBytesStream wraps it and RecfmVBBytesStream
        // wraps that.
        if (config.getInputVariableBlockedFormat()) {
            return new RecfmVBBytesStream(new RecfmVBytesStream(is));
        }
        return is;
    }

    private static InputStream getInputStream(final Source input) throws SAXException {
        if (input == null) {
            throw new SAXException(Messages.getMessage("CobolSaxReader.NullSource"));
        }

        InputStream is = null;
        if (input instanceof StreamSource) {
            is = BytesStreamFactory.getInputStream((StreamSource) input);
        } else if (input instanceof ObjectSource) {
            is = BytesStreamFactory.getInputStream((ObjectSource) input);
        } else {
            throw new SAXException(Messages.getMessage("CobolSaxReader.UnsupportedSource", input.getClass().getName()));
        }
        // A stream that is already buffered is returned as it is; any other stream gets one
        // BufferedInputStream layer.
        return is instanceof BufferedInputStream ? is : new BufferedInputStream(is);
    }

    /**
     * Retrieving the input stream from stream source. This is just a basic implementation of StreamSource resolving,
     * allowing to read cobol files out of the box. If no input stream is set and a systemId is given, the systemId is
     * opened as a URL; otherwise the reader, if any, is used.
     *
     * @throws SAXException
     */
    private static InputStream getInputStream(final StreamSource input) throws SAXException {
        try {
            InputStream is = null;
            // Resolution order is fixed: an explicit stream wins over the systemId, and the
            // systemId wins over the reader.
            if (input.getInputStream() != null) {
                is = input.getInputStream();
            } else if (input.getSystemId() != null) {
                // The systemId must be an absolute URL; a bare file path raises
                // MalformedURLException, which is reported as a SAXException.
                URL url = new URL(input.getSystemId());
                is = url.openStream();
            } else if (input.getReader() != null) {
                is = new ReaderInputStream(input.getReader());
            } else {
                throw new SAXException(Messages.getMessage("CobolSaxReader.UnsupportedStreamSource"));
            }
            return is;
        } catch (MalformedURLException e) {
            throw new SAXException(e);
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    private static InputStream getInputStream(final ObjectSource input) throws SAXException {
        Object content = input.getObject();

        // content is null here, so the message is formatted with a null argument.
        if (content == null) {
            throw new SAXException(Messages.getMessage("CobolSaxReader.UnsupportedObjectSource", content));
        }

        if (content instanceof InputStream) {
            return (InputStream) content;
        } else if (content instanceof ByteBuffer) {
            ByteBuffer buffer = (ByteBuffer) content;
            if (buffer.hasArray()) {
                // Reads the backing array in place between position and limit, without copying;
                // for example, arrayOffset 0, position 4 and limit 10 expose bytes 4 to 9, six
                // bytes in all.
                return new ByteArrayInputStream(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
            }
            byte[] payload = new byte[buffer.remaining()];
            // duplicate() gives the copy its own position, so the caller's buffer position stays
            // unchanged.
            buffer.duplicate().get(payload);
            return new ByteArrayInputStream(payload);
        } else if (content instanceof byte[]) {
            byte[] payload = (byte[]) content;
            return new ByteArrayInputStream(payload);
        }
        throw new SAXException(Messages.getMessage("CobolSaxReader.UnsupportedObjectSource", input.getObject().getClass().getName()));
    }
}
