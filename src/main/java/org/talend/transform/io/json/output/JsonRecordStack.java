package org.talend.transform.io.json.output;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.SaxWriterEventInfo.ParentInfo;

/**
 * The JSON records being built, the innermost on top. On the stack of a writer, the bottom record is a root: popping
 * it writes it.
 */
public class JsonRecordStack {

    private final AbstractJsonSaxWriter _writer;

    private final Deque<JsonRecord> _records = new ArrayDeque<JsonRecord>();

    /** The record popped last */
    JsonRecord _lastJsonRecord;

    /**
     * @param writer the writer of the roots, null for a stack that writes nothing
     */
    public JsonRecordStack(AbstractJsonSaxWriter writer) {
        _writer = writer;
    }

    public void push(JsonRecord jsonRecord) {
        _records.push(jsonRecord);
    }

    public JsonRecord pop() {
        JsonRecord jsonRecord = _records.pop();
        _lastJsonRecord = jsonRecord;
        if (_records.isEmpty() && _writer != null) {
            _writer.writeRootNode(jsonRecord.json());
        }
        return jsonRecord;
    }

    /**
     * @return the top record, null if there is none
     */
    public JsonRecord peek() {
        return _records.peek();
    }

    public boolean isEmpty() {
        return _records.isEmpty();
    }

    /**
     * Finds the record that receives a value, from the top down, and pops the records above it: they are complete.
     * 
     * @param schema the schema of the value (its slot tells its parent)
     * @param parentInfo the slot of the value
     * @return the parent record, null if there is none (nothing is popped then)
     */
    public JsonRecord findParent(Schema schema, ParentInfo parentInfo) {
        int depth = 0;
        for (Iterator<JsonRecord> records = _records.iterator(); records.hasNext(); depth++) {
            JsonRecord jsonRecord = records.next();
            if (isParent(jsonRecord, parentInfo)) {
                for (int i = 0; i < depth; i++) {
                    pop().jsonArrayToNull();
                }
                return jsonRecord;
            }
        }
        return null;
    }

    /**
     * @return true if the record is the parent of the value: the record of the field, the array of the field (its
     *         items, a choice's alternatives), the record of a choice field (its alternative), the map of the entry or
     *         the array of an entry
     */
    private static boolean isParent(JsonRecord jsonRecord, ParentInfo parentInfo) {
        if (parentInfo == null) {
            return false;
        }
        Field field = parentInfo._field;
        if (field != null) {
            return jsonRecord.isParentRecord(field) || jsonRecord.isArrayOfRecordWithField(field)
                    || jsonRecord.isArrayFromField(field) || (AvroSchemaUtils.isChoiceField(field)
                            && jsonRecord.match(AvroSchemaUtils.getOriginalName(field), field.schema()));
        }
        if (parentInfo._key != null) {
            return jsonRecord.isMapWithValue(parentInfo._valueSchema)
                    || jsonRecord.isArrayOfMapWithValue(parentInfo._valueSchema)
                    || (jsonRecord.isArray() && jsonRecord.match(parentInfo._key, parentInfo._valueSchema));
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (JsonRecord jsonRecord : _records) {
            builder.append(jsonRecord.info()).append('\n');
        }
        return builder.toString();
    }
}
