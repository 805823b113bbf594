package org.talend.transform.io.context;

import org.apache.avro.Schema;
import org.talend.transform.io.SaxWriterState;

/**
 * An element that needs no state of its own: a dimension, a choice, or a skipped element.
 */
public class ElementContext extends StateContext {

    public ElementContext(final Schema schema, final SaxWriterState state) {
        super(schema, state, true);
    }

    @Override
    public String toString() {
        return "ElementContext [" + super.toString() + "]";
    }
}
