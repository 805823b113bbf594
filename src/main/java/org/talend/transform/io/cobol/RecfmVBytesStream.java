package org.talend.transform.io.cobol;

import java.io.IOException;
import java.util.Arrays;

import org.talend.transform.avro.MiscUtils;

/**
 * Reads the contents of variable length units, each prefixed by its descriptor word: a 2-byte big-endian length
 * that counts the descriptor word itself, then 2 bytes of flags. A length with the high bit set is an extended
 * descriptor word, whose 4 bytes hold a 31-bit length. Over RECFM V/VB input it gives the contents of the blocks.
 */
public class RecfmVBytesStream extends BytesStreamBase {

    private static final int DESCRIPTOR_WORD_SIZE = 4;

    private final BytesStream _inner;

    /** Bytes of the current unit not read yet */
    private long _remaining = 0;

    public RecfmVBytesStream(BytesStream inner) {
        super(inner.getSystemId(), inner.getPublicId());
        _inner = inner;
    }

    @Override
    public int read(byte[] buf, int start, int len) throws IOException {
        int read = 0;
        while (read < len) {
            if (_remaining == 0) { // the next unit, which may be empty
                if (!readDescriptorWord()) {
                    setEof(true);
                    break;
                }
                continue;
            }
            int count = _inner.read(buf, start + read, (int) Math.min(len - read, _remaining));
            if (count == 0) {
                throw new IOException(Messages.getMessage("CobolSaxReader.TruncatedVariableUnit", Long.toString(_remaining)));
            }
            read += count;
            _remaining -= count;
        }
        setOffset(getBytesRead());
        setBytesRead(getBytesRead() + read);
        return read;
    }

    /** Reads the next descriptor word; returns false at the end of the input */
    private boolean readDescriptorWord() throws IOException {
        byte[] dw = new byte[DESCRIPTOR_WORD_SIZE];
        int count = _inner.read(dw, 0, DESCRIPTOR_WORD_SIZE);
        if (count == 0) {
            return false;
        }
        long length;
        if ((dw[0] & 0x80) != 0) {
            length = ((dw[0] & 0x7FL) << 24) | ((dw[1] & 0xFFL) << 16) | ((dw[2] & 0xFFL) << 8) | (dw[3] & 0xFFL);
        } else {
            length = ((dw[0] & 0xFFL) << 8) | (dw[1] & 0xFFL);
        }
        if (count < DESCRIPTOR_WORD_SIZE || length < DESCRIPTOR_WORD_SIZE) {
            throw new IOException(Messages.getMessage("CobolSaxReader.InvalidDescriptorWord",
                    Long.toString(_inner.getOffset()), MiscUtils.printHexBinary(Arrays.copyOf(dw, count))));
        }
        _remaining = length - DESCRIPTOR_WORD_SIZE;
        return true;
    }

    /** The units are read once: this stream can't go back */
    @Override
    public void reset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void close() throws IOException {
        _inner.close();
    }
}
