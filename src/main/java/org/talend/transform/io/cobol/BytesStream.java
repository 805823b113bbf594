package org.talend.transform.io.cobol;

import java.io.IOException;

public interface BytesStream {

    /**
     * Reads bytes into the given buffer.
     * 
     * @return the number of bytes read
     * @throws IOException
     */
    int read(byte[] buf, int offset, int count) throws IOException;

    long getBytesRead();

    long getOffset();

    void reset();

    boolean isEof();

    String getPublicId();

    String getSystemId();

    void close() throws IOException;

}
