package org.talend.transform.io.context;

import java.util.Collections;
import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.SaxWriterEventInfo.ParentInfo;
import org.talend.transform.io.SaxWriterState;

/**
 * One entry of the element stack of an {@link org.talend.transform.io.AbstractSaxWriter}: the schema and state of an
 * open element, and what its end needs.
 */
public abstract class StateContext {

    private final Schema _schema;

    private final SaxWriterState _state;

    private boolean _started;

    private ParentInfo _parentInfo;

    private int _locationSegments;

    private boolean _implicit;

    private boolean _nil;

    private Map<String, String> _xmlAttributes = Collections.emptyMap();

    protected StateContext(final Schema schema, final SaxWriterState state, final boolean started) {
        _schema = schema;
        _state = state;
        _started = started;
    }

    public Schema getSchema() {
        return _schema;
    }

    public SaxWriterState getState() {
        return _state;
    }

    /** @return the parent info of the events of this element, null for a root */
    public ParentInfo getParentInfo() {
        return _parentInfo;
    }

    public void setParentInfo(final ParentInfo parentInfo) {
        _parentInfo = parentInfo;
    }

    /** @return the location segments pushed for this element, as the writer codes them */
    public int getLocationSegments() {
        return _locationSegments;
    }

    public void setLocationSegments(final int locationSegments) {
        _locationSegments = locationSegments;
    }

    /** @return true if this context has no element of its own and ends with the element above it */
    public boolean isImplicit() {
        return _implicit;
    }

    public void setImplicit(final boolean implicit) {
        _implicit = implicit;
    }

    /** @return true if the element has {@code xsi:nil="true"} */
    public boolean isNil() {
        return _nil;
    }

    public void setNil(final boolean nil) {
        _nil = nil;
    }

    /** @return the XML attributes of the element, keyed by the field name in the invisible Attributes record */
    public Map<String, String> getXmlAttributes() {
        return _xmlAttributes;
    }

    public void setXmlAttributes(final Map<String, String> xmlAttributes) {
        _xmlAttributes = xmlAttributes;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("_schema=");
        builder.append(_schema == null ? null : _schema.getName());
        builder.append(", ");
        builder.append("_state=");
        builder.append(_state);
        builder.append(", ");
        builder.append("_started=");
        builder.append(_started);
        return builder.toString();
    }
}
