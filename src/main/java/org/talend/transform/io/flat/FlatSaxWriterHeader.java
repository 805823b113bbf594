package org.talend.transform.io.flat;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.runtime.common.StatusItem;

/**
 * Writes the header line of delimited output: the names of the fields of a row, through its records, joined by the
 * output delimiter. An array field gives a column an occurrence when their number is fixed (padded occurrences, or
 * as many at least as at most); else it gives one column and an error.
 */
public class FlatSaxWriterHeader {

    private final FlatSaxWriter _writer;

    public FlatSaxWriterHeader(FlatSaxWriter writer) {
        _writer = writer;
    }

    public void writeHeader(Schema schema) {
        List<String> names = new ArrayList<>();
        addColumns(AvroSchemaUtils.getMandatorySchema(schema), AvroSchemaUtils.getOriginalName(schema), names);
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                _writer.writeDelimiter();
            }
            _writer.writeString(names.get(i));
        }
        _writer.writeNewLine();
    }

    private void addColumns(Schema schema, String name, List<String> names) {
        if (schema.getType() != Schema.Type.RECORD) {
            names.add(name);
            return;
        }
        for (Field field : schema.getFields()) {
            Schema fieldSchema = AvroSchemaUtils.getMandatorySchema(field.schema());
            String fieldName = AvroSchemaUtils.getOriginalName(field);
            int occurs = 1;
            if (fieldSchema.getType() == Schema.Type.ARRAY) {
                occurs = getOccurs(fieldSchema, fieldName);
                fieldSchema = AvroSchemaUtils.getMandatorySchema(fieldSchema.getElementType());
            }
            for (int i = 0; i < occurs; i++) {
                addColumns(fieldSchema, fieldName, names);
            }
        }
    }

    private int getOccurs(Schema arraySchema, String fieldName) {
        int maxOccurs = AvroSchemaUtils.getMaxOccurs(arraySchema);
        if (maxOccurs > 0 && (_writer.getConfig().isPadOccurs() || AvroSchemaUtils.getMinOccurs(arraySchema) == maxOccurs)) {
            return maxOccurs;
        }
        _writer.signalError(StatusItem.RUNTIME_DELIM_WRITE_HEADERS_VARIABLE_LOOP,
                Messages.getMessage("FlatSaxWriterHeader.VariableOccurs", fieldName));
        return 1;
    }
}
