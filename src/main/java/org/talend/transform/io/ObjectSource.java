package org.talend.transform.io;

import javax.xml.transform.Source;

/**
 * A source that holds a Java object (bytes, a byte buffer or a stream) instead of a stream.
 */
public class ObjectSource implements Source {
    private final Object _object;
    private String _systemId;

    public ObjectSource(Object object) {
        _object = object;
    }

    public Object getObject() {
        return _object;
    }

    @Override
    public void setSystemId(String systemId) {
        _systemId = systemId;
    }

    @Override
    public String getSystemId() {
        return _systemId;
    }
}
