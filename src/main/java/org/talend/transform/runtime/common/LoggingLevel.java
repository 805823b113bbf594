package org.talend.transform.runtime.common;

/**
 * Logging level of an executor.
 */
public enum LoggingLevel {
    OFF, ERROR, WARN, INFO, DEBUG, TRACE;

    /**
     * @return the level of that name (case ignored), or INFO when the name is unknown
     */
    public static LoggingLevel toLoggingLevel(String level) {
        if (level != null) {
            for (LoggingLevel l : values()) {
                if (l.name().equalsIgnoreCase(level.trim())) return l;
            }
        }
        return INFO;
    }
}
