package org.talend.transform.io.context;

import org.apache.avro.Schema;
import org.talend.transform.io.SaxWriterState;

/**
 * An element whose text is a value (a primitive or a map key): the text is buffered until the element ends.
 */
public class PrimitiveContext extends StateContext {

    private final StringBuilder _text = new StringBuilder();

    public PrimitiveContext(final Schema schema, final SaxWriterState state) {
        super(schema, state, true);
    }

    public void append(final char[] ch, final int start, final int length) {
        _text.append(ch, start, length);
    }

    public String getText() {
        return _text.toString();
    }

    @Override
    public String toString() {
        return "PrimitiveContext [" + super.toString() + "]";
    }
}
