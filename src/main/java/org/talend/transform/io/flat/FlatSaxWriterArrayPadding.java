package org.talend.transform.io.flat;

import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.SaxWriterEventInfo;

/**
 * Pads the arrays of record fields to their {@code talend.max.occurs}: once the items of an array are written (a
 * value outside it starts, or the value holding it ends), each missing occurrence is written empty, a primitive as a
 * delimiter (when delimited) and its padding, a record as its fields.
 */
public class FlatSaxWriterArrayPadding {

    private final FlatSaxWriter _writer;

    /** The arrays whose items are being written, the innermost first */
    private final Deque<OpenArray> _arrays = new ArrayDeque<>();

    public FlatSaxWriterArrayPadding(FlatSaxWriter writer) {
        _writer = writer;
    }

    /**
     * A value starts at the location: the arrays it is not in are complete; if it is an item, it is counted.
     */
    public void startArrayPaddingIfNeeded(SaxWriterEventInfo.ParentInfo parentInfo, String location) {
        while (!_arrays.isEmpty() && !location.equals(_arrays.peek()._location)
                && !location.startsWith(_arrays.peek()._location + "/")) {
            pad(_arrays.pop());
        }
        if (!(parentInfo instanceof SaxWriterEventInfo.ParentRecordInfo)) {
            return;
        }
        Schema slotSchema = AvroSchemaUtils.getMandatorySchema(parentInfo.getSchema());
        if (slotSchema.getType() != Schema.Type.ARRAY) {
            return;
        }
        if (!_arrays.isEmpty() && location.equals(_arrays.peek()._location)) {
            _arrays.peek()._count++;
        } else {
            _arrays.push(new OpenArray(location, slotSchema));
        }
    }

    /**
     * The value at the location ends: the arrays inside it are complete.
     */
    public void endArrayPaddingIfNeeded(SaxWriterEventInfo.ParentInfo parentInfo, String location) {
        while (!_arrays.isEmpty() && _arrays.peek()._location.startsWith(location + "/")) {
            pad(_arrays.pop());
        }
    }

    private void pad(OpenArray array) {
        int maxOccurs = AvroSchemaUtils.getMaxOccurs(array._schema);
        Schema itemSchema = AvroSchemaUtils.getMandatorySchema(array._schema.getElementType());
        for (int i = array._count; i < maxOccurs; i++) {
            writeEmpty(itemSchema);
        }
    }

    private void writeEmpty(Schema schema) {
        switch (schema.getType()) {
        case RECORD:
            for (Field field : schema.getFields()) {
                Schema fieldSchema = AvroSchemaUtils.getMandatorySchema(field.schema());
                if (fieldSchema.getType() == Schema.Type.ARRAY) {
                    Schema itemSchema = AvroSchemaUtils.getMandatorySchema(fieldSchema.getElementType());
                    for (int i = 0; i < AvroSchemaUtils.getMaxOccurs(fieldSchema); i++) {
                        writeEmpty(itemSchema);
                    }
                } else {
                    writeEmpty(fieldSchema);
                }
            }
            break;
        case UNION:
        case MAP:
        case ARRAY:
            // no empty form: the alternative or the size is unknown
            break;
        default:
            _writer.writeDelimiterIfNeeded();
            FlatConfiguration config = _writer.getConfig();
            if (config.isOutputAsDelimited() && !config.isPadOutputAsDelimited()) {
                break;
            }
            int size = config.isPositional() ? AvroSchemaUtils.getMaxLength(schema) : AvroSchemaUtils
                    .getMinLength(schema);
            for (int i = 0; i < size; i++) {
                _writer.writePadCharacter();
            }
        }
    }

    private static class OpenArray {

        private final String _location;

        private final Schema _schema;

        private int _count = 1;

        OpenArray(String location, Schema schema) {
            _location = location;
            _schema = schema;
        }
    }
}
