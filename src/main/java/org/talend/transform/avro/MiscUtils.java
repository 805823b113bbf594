package org.talend.transform.avro;

import java.util.Base64;

/** Small string and binary helpers. */
public final class MiscUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private MiscUtils() {
        // nothing to do.
    }

    /**
     * Decodes base64 text; characters outside the base64 alphabet, such as white space, are ignored.
     * @param base64 the base64 text
     * @return the decoded bytes
     */
    public static byte[] parseBase64Binary(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }

    /**
     * @param bytes the bytes to encode
     * @return the base64 text of the bytes, on one line
     */
    public static String printBase64Binary(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * @param bytes the bytes to print
     * @return the bytes as upper case hexadecimal digits, two per byte
     */
    public static String printHexBinary(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0xF];
            hex[2 * i + 1] = HEX_DIGITS[bytes[i] & 0xF];
        }
        return new String(hex);
    }

    /**
     * @param str a string
     * @return true if the string is null, empty or only white space
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * @param qName a qualified name
     * @return the prefix of the name, or an empty string if it has none
     */
    public static String getPrefix(String qName) {
        int p = (qName == null) ? -1 : qName.indexOf(':');
        return (p < 0) ? "" : qName.substring(0, p);
    }
}
