package org.talend.transform.io.utils;

import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The bytes of a reader whose characters stand for bytes: each character 0-255 gives the byte of the same value.
 */
public class ReaderInputStream extends org.apache.commons.io.input.ReaderInputStream {

    public ReaderInputStream(Reader reader) {
        super(reader, StandardCharsets.ISO_8859_1);
    }
}
