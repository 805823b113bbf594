package org.talend.transform.io;

import org.apache.avro.Schema;

/**
 * What the writer events of {@link AbstractSaxWriter} tell about the slot that receives a value. A {@code null}
 * {@link ParentInfo} means the value is a root.
 */
public class SaxWriterEventInfo {

    /**
     * The slot of the parent that receives the value: a record field, a map entry or a dimension (an array of arrays).
     */
    public static abstract class ParentInfo {

        /** The record field (a record, and a dimension when the array belongs to a field) */
        public Schema.Field _field;

        /** The key of the map entry */
        public String _key;

        /** The value schema of the map, optional union unwrapped */
        public Schema _valueSchema;

        /** The schema of the array the dimension builds */
        public Schema _arraySchema;

        public Schema.Field getField() {
            return _field;
        }

        public String getKey() {
            return _key;
        }

        /**
         * @return the schema of the parent slot
         */
        public abstract Schema getSchema();

        @Override
        public String toString() {
            return getClass().getSimpleName() + "[" + (_field != null ? _field.name() : _key != null ? _key : "")
                    + "]";
        }
    }

    /** The value goes to a field of a record, or is an item of the array of that field. */
    public static class ParentRecordInfo extends ParentInfo {

        public ParentRecordInfo(Schema.Field field) {
            _field = field;
        }

        @Override
        public Schema getSchema() {
            return _field.schema();
        }
    }

    /** The value goes to a map entry, or is an item of the array of that entry. */
    public static class ParentMapInfo extends ParentInfo {

        public ParentMapInfo(String key, Schema valueSchema) {
            _key = key;
            _valueSchema = valueSchema;
        }

        @Override
        public Schema getSchema() {
            return _valueSchema;
        }
    }

    /** The value is an item of a dimension: an array that is itself an item of an array. */
    public static class ParentDimensionInfo extends ParentInfo {

        public ParentDimensionInfo(Schema arraySchema, Schema.Field field) {
            _arraySchema = arraySchema;
            _field = field;
        }

        @Override
        public Schema getSchema() {
            return _arraySchema;
        }
    }
}
