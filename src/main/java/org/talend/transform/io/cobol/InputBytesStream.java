/*
 * Adapts an InputStream to the reader's byte stream: read fills the buffer or stops at end of
 * input and flags EOF, then advances the offset and bytes-read counters; reset does nothing and
 * close closes the stream.
 */
package org.talend.transform.io.cobol;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * Wrap an input bytes source
 */
public class InputBytesStream extends BytesStreamBase {
    private final InputStream _is;

    public InputBytesStream(InputStream is, String systemId, String publicId) throws SAXException {
        super(systemId, publicId);
        _is = is;
    }

    @Override
    public int read(byte[] buf, int start, int len) throws IOException {
        int remaining = len;
        // A single InputStream read may return fewer bytes than asked, so keep reading into the
        // next free slot until len is filled.
        while (remaining > 0) {
            int location = len - remaining;
            int count = _is.read(buf, start + location, remaining);
            if (-1 == count) {
                setEof(true);
                break;
            }
            remaining -= count;

        }
        int read  = len - remaining;
        // Offset marks where this read began; for example, with 10 bytes read before, reading 4
        // sets offset 10 and bytes-read 14.
        setOffset(getBytesRead());
        setBytesRead(getBytesRead() + read);
        return read;

    }

    @Override
    public void reset() {
    }

    @Override
    public void close() throws IOException {
        if (_is != null) {
            _is.close();
        }
    }
}
