package org.talend.transform.runtime.common;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces <code>${name}</code> references in a text.
 */
public class PropertiesInterpolator {

    private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]+)\\}");

    private PropertiesInterpolator() {
    }

    /**
     * Replace the references by system properties, else by environment variables; unknown references stay.
     */
    public static String replace(String text) {
        return replace(text, name -> {
            String value = System.getProperty(name);
            return value != null ? value : System.getenv(name);
        });
    }

    /**
     * Replace the references by the given (execution) properties; unknown references stay.
     */
    public static String replace(Map<String, Object> properties, String text) {
        if (properties == null) return text;
        return replace(text, name -> {
            Object value = properties.get(name);
            return value == null ? null : value.toString();
        });
    }

    private static String replace(String text, java.util.function.Function<String, String> lookup) {
        if (text == null) return null;
        Matcher m = REFERENCE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = lookup.apply(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
