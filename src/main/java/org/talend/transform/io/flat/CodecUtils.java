package org.talend.transform.io.flat;

import java.nio.charset.Charset;

/**
 * Encodes the text of flat data whose physical encoding is binary.
 */
public class CodecUtils {

    private CodecUtils() {
    }

    /**
     * @return the bytes of the initiator or terminator in the encoding, one char (0-255) a byte
     */
    public static String encodeInitTerm(String initTerm, String encoding) {
        byte[] bytes = initTerm.getBytes(Charset.forName(encoding));
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            chars[i] = (char) (bytes[i] & 0xFF);
        }
        return new String(chars);
    }
}
