/*
 * A Result whose value is a plain Java object, set by whoever fills it and read back with
 * getObject; the system ID is only stored.
 */
package org.talend.transform.io;

import javax.xml.transform.Result;

/**
 * A result that receives Java objects instead of a stream.
 */
public class ObjectResult implements Result {
    private Object _object;
    private String _systemId;

    public Object getObject() {
        return _object;
    }

    public void setObject(Object object) {
        _object = object;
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
