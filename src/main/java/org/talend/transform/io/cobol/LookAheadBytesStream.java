package org.talend.transform.io.cobol;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

/**
 * The input of a reader context: it tells the end of input before a read finds it, by reading ahead, and takes back
 * the bytes that a committed probe read ahead. Its counters are those of the bytes it gave.
 */
class LookAheadBytesStream implements BytesStream {

    private static final byte[] NONE = new byte[0];

    private final BytesStream _inner;

    /** Bytes read from the inner stream and not given yet */
    private byte[] _pending = NONE;

    private long _offset;

    LookAheadBytesStream(BytesStream inner) {
        _inner = inner;
        _offset = inner.getOffset();
    }

    @Override
    public int read(byte[] buf, int start, int len) throws IOException {
        _offset = getBytesRead();
        int fromPending = Math.min(len, _pending.length);
        if (fromPending > 0) {
            System.arraycopy(_pending, 0, buf, start, fromPending);
            _pending = Arrays.copyOfRange(_pending, fromPending, _pending.length);
        }
        return fromPending == len ? len : fromPending + _inner.read(buf, start + fromPending, len - fromPending);
    }

    /** Gives the bytes back: the next reads start with them */
    void unread(byte[] bytes) {
        byte[] pending = Arrays.copyOf(bytes, bytes.length + _pending.length);
        System.arraycopy(_pending, 0, pending, bytes.length, _pending.length);
        _pending = pending;
    }

    @Override
    public long getBytesRead() {
        return _inner.getBytesRead() - _pending.length;
    }

    @Override
    public long getOffset() {
        return _offset;
    }

    /** Goes back to the inner stream's starting point */
    @Override
    public void reset() {
        _inner.reset();
        _pending = NONE;
        _offset = _inner.getOffset();
    }

    /** True when no byte is left, which reads one byte ahead */
    @Override
    public boolean isEof() {
        if (_pending.length > 0) {
            return false;
        }
        byte[] next = new byte[1];
        try {
            if (_inner.read(next, 0, 1) == 0) {
                return true;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        _pending = next;
        return false;
    }

    @Override
    public String getPublicId() {
        return _inner.getPublicId();
    }

    @Override
    public String getSystemId() {
        return _inner.getSystemId();
    }

    @Override
    public void close() throws IOException {
        _inner.close();
    }
}
