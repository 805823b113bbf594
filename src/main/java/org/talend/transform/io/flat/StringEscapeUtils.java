package org.talend.transform.io.flat;

/**
 * Turns the escapes of the initiators and terminators of a flat schema into the characters they stand for.
 */
public class StringEscapeUtils {

    private StringEscapeUtils() {
    }

    /**
     * Unescapes an initiator or terminator to write it: {@code \n} (and {@code \r\n}) is the line end in use,
     * {@code \r} a carriage return, {@code \t} a tab, {@code \\} a backslash and {@code \}{@code uXXXX} the character
     * of that code; any other backslash is kept as it is.
     *
     * @param escaped the value of the schema property
     * @param newLine the line end in use
     */
    public static String unescapeInitTermForWrite(String escaped, String newLine) {
        StringBuilder sb = new StringBuilder(escaped.length());
        int i = 0;
        while (i < escaped.length()) {
            char c = escaped.charAt(i);
            char next = i + 1 < escaped.length() ? escaped.charAt(i + 1) : 0;
            if (c != '\\') {
                sb.append(c);
                i++;
            } else if (next == 'n') {
                sb.append(newLine);
                i += 2;
            } else if (next == 'r' && escaped.startsWith("\\n", i + 2)) {
                sb.append(newLine);
                i += 4;
            } else if (next == 'r') {
                sb.append('\r');
                i += 2;
            } else if (next == 't') {
                sb.append('\t');
                i += 2;
            } else if (next == '\\') {
                sb.append('\\');
                i += 2;
            } else if (next == 'u' && i + 6 <= escaped.length() && isHex(escaped, i + 2, i + 6)) {
                sb.append((char) Integer.parseInt(escaped.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * Unescapes an initiator or terminator to read it, with the escapes {@link #unescapeInitTermForWrite} knows: the
     * line end looked for is the one in use.
     *
     * @param escaped the value of the schema property
     * @param newLine the line end in use
     */
    public static String unescapeInitTerm(String escaped, String newLine) {
        return unescapeInitTermForWrite(escaped, newLine);
    }

    private static boolean isHex(String s, int start, int end) {
        for (int i = start; i < end; i++) {
            if (Character.digit(s.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
