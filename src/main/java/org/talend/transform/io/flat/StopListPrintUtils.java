package org.talend.transform.io.flat;

import java.util.List;

/**
 * Prints stop lists for the debug log and for messages.
 */
public class StopListPrintUtils {

    private StopListPrintUtils() {
    }

    public static String indent(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /** @return the stops, blank separated; nothing for no list */
    public static String listToString(List<StopElem> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (StopElem stopElem : list) {
                sb.append(sb.length() == 0 ? "" : " ").append(stopElem);
            }
        }
        return sb.toString();
    }

    /** @return s with its line feeds, carriage returns and tabs escaped */
    public static String printable(String s) {
        return s.replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }
}
