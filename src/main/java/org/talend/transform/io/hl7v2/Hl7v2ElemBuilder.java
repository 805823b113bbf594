package org.talend.transform.io.hl7v2;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;

/**
 * Builds the {@link Hl7v2ElemNode} tree of a message schema. Each field is a node named by its original name (loops
 * are named <code>Loop-...</code>, segments by their segment ID); a record is a node of child nodes. An optional field
 * occurs at most once, an array field as its <code>talend.min.occurs</code>/<code>talend.max.occurs</code> say
 * (0 and unbounded by default).
 */
public class Hl7v2ElemBuilder {

    private Hl7v2ElemBuilder() {
    }

    /**
     * @return the root node: the message, which occurs any number of times
     */
    public static Hl7v2ElemNode build(Schema schema) {
        Hl7v2ElemNode root = new Hl7v2ElemNode(AvroSchemaUtils.getOriginalName(schema), 0, -1);
        addChildren(root, schema);
        return root;
    }

    private static void addChildren(Hl7v2ElemNode node, Schema recordSchema) {
        for (Field field : recordSchema.getFields()) {
            Schema schema = field.schema();
            boolean optional = AvroSchemaUtils.isOptional(schema);
            schema = AvroSchemaUtils.getMandatorySchema(schema);
            int min = 1;
            int max = 1;
            if (schema.getType() == Schema.Type.ARRAY) {
                min = Math.max(AvroSchemaUtils.getMinOccurs(schema), 0);
                max = AvroSchemaUtils.getMaxOccurs(schema);
                schema = AvroSchemaUtils.getMandatorySchema(schema.getElementType());
            }
            if (optional) {
                min = 0;
            }
            Hl7v2ElemNode child = new Hl7v2ElemNode(AvroSchemaUtils.getOriginalName(field), min, max);
            if (schema.getType() == Schema.Type.RECORD) {
                addChildren(child, schema);
            }
            node.getChildren().add(child);
        }
    }
}
