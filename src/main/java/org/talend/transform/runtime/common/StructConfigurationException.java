/*
 * Exception for a structure configuration that fails, built from a message only, with no cause.
 */
package org.talend.transform.runtime.common;

public class StructConfigurationException extends ResourceConfigurationException {
    private static final long serialVersionUID = 1L;

    public StructConfigurationException(String message) {
        super(message);
    }
}
