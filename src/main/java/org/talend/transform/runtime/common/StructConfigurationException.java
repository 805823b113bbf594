package org.talend.transform.runtime.common;

public class StructConfigurationException extends ResourceConfigurationException {
    private static final long serialVersionUID = 1L;

    public StructConfigurationException(String message) {
        super(message);
    }

    public StructConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public StructConfigurationException(Throwable cause) {
        super(cause);
    }
}
