/*
 * Unchecked exception whose three constructors pass a message, a cause or both straight to
 * RuntimeException; MapConfigurationException extends it.
 */
package org.talend.transform.runtime.common;

public class ResourceConfigurationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ResourceConfigurationException(String message) {
        super(message);
    }

    public ResourceConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResourceConfigurationException(Throwable cause) {
        super(cause);
    }
}
