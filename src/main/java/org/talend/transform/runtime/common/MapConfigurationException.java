/*
 * Map subtype of ResourceConfigurationException, so handlers that catch the parent also catch it;
 * each constructor only forwards its message and cause.
 */
package org.talend.transform.runtime.common;

public class MapConfigurationException extends ResourceConfigurationException {
    private static final long serialVersionUID = 1L;

    public MapConfigurationException(String message) {
        super(message);
    }

    public MapConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public MapConfigurationException(Throwable cause) {
        super(cause);
    }
}
