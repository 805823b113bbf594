/*
 * Orders severities from OK at 0 to FATAL at 4; StatusItemImpl exposes the number through
 * getSeverity.
 */
package org.talend.transform.runtime.common;

/**
 * Severity of a status item, in increasing order.
 */
public enum SeverityLevel {
    OK(0), INFO(1), WARN(2), ERROR(3), FATAL(4);

    private final int _numValue;

    private SeverityLevel(int numValue) {
        _numValue = numValue;
    }

    public int getNumValue() {
        return _numValue;
    }

    /**
     * The comparison is strict: ERROR.isGreaterThan(WARN) is true, and WARN.isGreaterThan(WARN) is
     * false.
     */
    public boolean isGreaterThan(SeverityLevel other) {
        return _numValue > other._numValue;
    }
}
