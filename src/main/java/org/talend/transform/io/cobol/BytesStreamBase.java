/*
 * Holds the counters, end-of-stream flag and source identifiers that concrete byte streams share,
 * leaving reading, reset and close to subclasses. A subclass keeps the counters current through
 * the public setters, and the getters return whatever was last set.
 */
package org.talend.transform.io.cobol;

/**
 * The base byte stream class
 *
 */
public abstract class BytesStreamBase implements BytesStream {

    public static final int EOF = -1;

    private long _bytesRead = 0;

    private long _offset = 0;

    private boolean _eof = false;

    private final String _systemId;

    private final String _publicId;

    /**
     * The identifiers stay fixed after construction, while the counters start at zero.
     */
    public BytesStreamBase(final String systemId, final String publicId){
        _systemId = systemId;
        _publicId = publicId;
    }

    @Override
    public long getBytesRead() {
        return _bytesRead;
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
        return _publicId;
    }

    @Override
    public String getSystemId() {
        return _systemId;
    }

    public void setBytesRead(long bytesRead) {
        this._bytesRead = bytesRead;
    }

    public void setOffset(long offset) {
        this._offset = offset;
    }

    public void setEof(boolean eof) {
        this._eof = eof;
    }

}
