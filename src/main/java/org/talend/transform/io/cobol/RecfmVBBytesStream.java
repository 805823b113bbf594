package org.talend.transform.io.cobol;

/**
 * Reads RECFM VB records end to end. Its input, a {@link RecfmVBytesStream} over the raw data, gives the blocks'
 * contents: records each prefixed by its record descriptor word, which has the same form as a block descriptor word.
 * (The flags of a spanned record's segments need nothing: its segments follow each other.)
 */
public class RecfmVBBytesStream extends RecfmVBytesStream {

    public RecfmVBBytesStream(BytesStream blocks) {
        super(blocks);
    }
}
