package org.talend.transform.runtime.lib;

import java.util.Map;

/**
 * The state of a streamed execution, shared by its {@link StreamingXMLReader} and {@link StreamingXMLWriter}:
 * the input is run through the map in chunks of stream elements.
 */
public class StreamingStatus {

    /** Execution property: the number of stream elements in a chunk */
    public static final String CHUNK_SIZE_PROPERTY = "streamingChunkSize";

    public static final int DEFAULT_CHUNK_SIZE = 100;

    private final int _chunkSize;
    private volatile boolean _firstChunk = true;
    private volatile boolean _lastChunk;

    private StreamingStatus(int chunkSize) {
        _chunkSize = chunkSize;
    }

    public static StreamingStatus create(Map<String, Object> executionProperties) {
        Object size = executionProperties == null ? null : executionProperties.get(CHUNK_SIZE_PROPERTY);
        return new StreamingStatus(size == null ? DEFAULT_CHUNK_SIZE : Integer.parseInt(size.toString()));
    }

    public int getChunkSize() {
        return _chunkSize;
    }

    /** @return true while the first chunk runs */
    public boolean isFirstChunk() {
        return _firstChunk;
    }

    /** @return true while the last chunk runs */
    public boolean isLastChunk() {
        return _lastChunk;
    }

    void setChunk(boolean first, boolean last) {
        _firstChunk = first;
        _lastChunk = last;
    }
}
