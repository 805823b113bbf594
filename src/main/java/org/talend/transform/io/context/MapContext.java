package org.talend.transform.io.context;

import org.apache.avro.Schema;
import org.talend.transform.io.SaxWriterState;

/**
 * A map or one of its entries; an entry keeps its key for the value that follows.
 */
public class MapContext extends StateContext {

    private String _key;

    public MapContext(final Schema mapSchema, final SaxWriterState state) {
        super(mapSchema, state, true);
    }

    public String getKey() {
        return _key;
    }

    public void setKey(final String key) {
        _key = key;
    }

    @Override
    public String toString() {
        return "MapContext [" + super.toString() + ", _key=" + _key + "]";
    }
}
