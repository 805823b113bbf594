/*
 * Wraps another BytesStream and keeps every byte pulled from it in an in-memory cache, so that
 * reset can rewind to where the wrapper was created and replay the same bytes. Reads are served
 * from the cache first, and only the shortfall is fetched from the parent. Positions are reported
 * relative to the parent's counters captured at construction.
 */
package org.talend.transform.io.cobol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The Cached Byte Stream supports the possibility to reset the cursor of an input byte stream.
 * 
 *
 */
public class CachedBytesStream implements BytesStream {

    private static final int CACHE_INITIAL_SIZE = 16 * 1024;

    private final BytesStream _parentBytesStream;

    private ByteArrayOutputStream _cache;

    private int _count;

    /**
     * Index of the last cached byte handed out; -1 means nothing has been read since construction
     * or reset.
     */
    private int _pos;

    private long _beginBytesRead;

    private long _beginOffset;

    private boolean _beginEof;

    private long _offset = 0;

    private boolean _eof = false;

    public CachedBytesStream(BytesStream sourceReader) {
        this._parentBytesStream = sourceReader;
        this._cache = new ByteArrayOutputStream(CACHE_INITIAL_SIZE);
        this._count = 0;
        this._pos = -1;
        this._beginBytesRead = _parentBytesStream.getBytesRead();
        this._beginOffset = _offset = _parentBytesStream.getOffset();
        this._beginEof = _eof = _parentBytesStream.isEof();
    }

    @Override
    public void reset() {
        _pos = -1;
        _offset = _beginOffset;
        _eof = _beginEof;
    }

    @Override
    public int read(byte[] buf, int start, int len) throws IOException {
        // Records where this read starts: with beginBytesRead 0 and ten bytes already consumed,
        // the offset becomes 10.
        _offset = getBytesRead();
        return readFromCache(buf, start, len);
    }

    private int readFromCache(byte[] buf, int start, int len) throws IOException {
        // Bytes cached but not yet returned; with count 10 and pos 3 that is 6.
        int inCache = _count - _pos - 1;
        if (len <= inCache) {
            System.arraycopy(_cache.toByteArray(), _pos + 1, buf, start, len);
            _pos += len;
            return len;
        } else {
            // Only the shortfall is requested from the parent, and the recursive call retries
            // until enough is cached or the parent returns nothing.
            byte[] c = new byte[len - inCache];
            int r = readFromSource(c, 0, c.length);
            if (r > 0) {
                _cache.write(c, 0, r);
                _count += r;
                return readFromCache(buf, start, len);
            } else {
                // When the parent yields nothing, the cached bytes still left are returned,
                // possibly fewer than len; with none left the result is 0.
                _eof = true;
                if (inCache > 0) {
                    System.arraycopy(_cache.toByteArray(), _pos + 1, buf, start, inCache);
                    _pos += inCache;
                    return inCache;
                }
            }
            return 0;
        }
    }

    private int readFromSource(byte[] buf, int start, int len) throws IOException {
        return _parentBytesStream.read(buf, start, len);
    }

    @Override
    public long getBytesRead() {
        // Counts replayed bytes as well, so right after reset it falls back to the value captured
        // at construction.
        return _beginBytesRead + _pos + 1;
    }

    @Override
    public long getOffset() {
        return _offset;
    }

    @Override
    public boolean isEof() {
        return _eof;
    }

    @Override
    public String getPublicId() {
        return _parentBytesStream.getPublicId();
    }

    @Override
    public String getSystemId() {
        return _parentBytesStream.getSystemId();
    }

    @Override
    public void close() throws IOException {
        _parentBytesStream.close();
    }

}
