/*
 * Builds Avro GenericRecords from a stream of start/end events and hands each finished top-level
 * record to a subclass-supplied DatumWriter through write. Each start call pushes a new container
 * (record, map, dimension array or choice array) on its own stack, and the matching end call pops
 * it and attaches it to its parent through a ValueAdder picked from the kind of ParentInfo. The
 * adder binds to whatever is on top of the parent's stack when it is built. startWriter must run
 * before any event because it creates the stacks and the datum writer, and endWriter discards
 * them.
 */
package org.talend.transform.io.avro;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericArray;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumWriter;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.AvroUtils;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.SaxWriterEventInfo.ParentDimensionInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentMapInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentRecordInfo;
import org.talend.transform.io.SaxWriterException;
import org.xml.sax.SAXException;

public abstract class AbstractAvroSaxWriter extends AbstractSaxWriter {

    /**
     * Only the starting capacity of arrays created here; they grow as values are added.
     */
    private final static int INITIAL_ARRAY_CAPACITY = 10;

    private final OutputStream _outputStream;

    protected DatumWriter<GenericRecord> _datumWriter;
    /**
     * One stack per container kind, so nesting of the same kind (a record inside a record) unwinds
     * in event order.
     */
    private Stack<GenericRecord> _records;
    private Stack<Map<String,Object>> _maps;
    private Stack<GenericArray<Object>> _dimensionArrays;
    private Stack<GenericArray<Object>> _choiceArrays;

    public AbstractAvroSaxWriter(final Schema avroSchema, final OutputStream outputStream) {
        super(avroSchema);
        _outputStream = outputStream;
    }

    @Override
    public void startWriter() {
        try {
            // The subclass builds the writer for the root schema; its SAXException is rethrown as
            // the unchecked SaxWriterException.
            _datumWriter = createDatumWriter(getRootSchema(), this.getOutputStream());

            _records = new Stack<>();
            _maps = new Stack<>();
            _dimensionArrays = new Stack<>();
            _choiceArrays = new Stack<>();
        } catch (SAXException e) {
            throw new SaxWriterException(this, e);
        }
    }

    @Override
    public void endWriter() {
        // After this, any further event needs a new startWriter call, since every handler uses
        // these stacks.
        _datumWriter = null;
        _records = null;
        _maps = null;
        _dimensionArrays = null;
        _choiceArrays = null;
    }

    @Override
    public void startRecord(Schema schema, ParentInfo parentInfo) {
        // The record is pushed first because writeXmlAttributesIfNeeded reads the top of this
        // stack.
        _records.push(new GenericData.Record(schema));
        this.writeXmlAttributesIfNeeded();
    }

    @Override
    public void endRecord(Schema schema, ParentInfo parentInfo) {
        final GenericRecord record = _records.pop();
        // Unset fields get defaults before the record is written or attached, so each nested
        // record is completed at its own end event.
        this.setDefaultValues(record);

        // A missing parent marks a top-level record, the only case that is serialized.
        if (parentInfo == null) {
            try {
                write(_datumWriter, record);
            } catch (IOException e) {
                throw new SaxWriterException(this, e);
            } catch (NullPointerException e) {
                throw new SaxWriterException(this, e);                
            } catch (DataFileWriter.AppendWriteException e) {
                throw new SaxWriterException(this, e);
            }
        } else {
            // The child was already popped, so a record-parent adder peeks the enclosing record
            // rather than this one.
            addValue(parentInfo, schema, record, getValueAdder(parentInfo));
        }
    }

    @Override
    public void startMap(Schema schema, ParentInfo parentInfo) {
        _maps.push(new HashMap<>());
    }

    @Override
    public void endMap(Schema schema, ParentInfo parentInfo) {
        // Popping before building the adder makes a map-parent adder see the enclosing map.
        final Map<String, Object> map = _maps.pop();

        // A map with no parent is dropped without being written.
        if (parentInfo == null) {
            return;
        }

        addValue(parentInfo, schema, map, getValueAdder(parentInfo));
    }

    @Override
    public void startPrimitive(Schema schema, ParentInfo parentInfo) {
        writeXmlAttributesIfNeeded();
    }

    @Override
    public void writePrimitive(final Schema schema, char[] chars, int start, int len, ParentInfo parentInfo) {

        // A primitive with no parent has nowhere to go and is discarded.
        if (parentInfo == null) {
            return;
        }

        try {
            // The character slice is converted according to the value's schema; conversion
            // failures surface as SaxWriterException.
            final Object avroValue = AvroUtils.toAvroValue(schema, chars, start, len);
            addValue(parentInfo, schema, avroValue, getValueAdder(parentInfo));
        } catch (RuntimeException e) {
            throw new SaxWriterException(this, e);
        }
    }

    /**
     * Copies the pending XML attributes into the current record's "Attributes" field, but only
     * when that field exists and is marked invisible. Called from startPrimitive too, so a
     * primitive's attributes land in the enclosing record. If no record is open, peek throws
     * EmptyStackException, which is wrapped like other runtime failures.
     */
    public void writeXmlAttributesIfNeeded() {
        try {
            if (this.getXmlAttributes().size() <= 0)
                return;
    
            final GenericRecord record = _records.peek();
    
            final Field attrsField = record.getSchema()
                    .getField("Attributes");
    
            if (attrsField == null || !AvroSchemaUtils.isInvisible(attrsField)) {
                return;
            }
    
            final GenericData.Record attrsRecord = new GenericData.Record(attrsField.schema());
            final Schema attrsSchema = attrsField.schema();
    
            this.getXmlAttributes()
                .forEach((k, v) -> {
                    // Attribute names with no matching field in the attributes schema are skipped.
                    final Field attr = attrsSchema.getField(k);
                    if (attr != null) {
                        final Object avroValue = AvroUtils.toAvroValue(attr.schema(), v.toCharArray(), 0, v.length());
                        attrsRecord.put(attr.pos(), avroValue);
                    }
                });
    
            // Replaces any attributes record set earlier on the same record.
            record.put(attrsField.pos(), attrsRecord);
        } catch (RuntimeException e) {
            throw new SaxWriterException(this, e);
        }
    }

    @Override
    public void endPrimitive(Schema schema, ParentInfo parentInfo) {
        // noop
    }

    @Override
    public void startDimension(Schema schema, ParentInfo parentInfo) {
        // The array carries the dimension schema so it serializes as that array type.
        GenericData.Array<Object> array = new GenericData.Array<>(INITIAL_ARRAY_CAPACITY, schema);
        _dimensionArrays.push(array);
    }

    @Override
    public void endDimension(Schema schema, ParentInfo parentInfo) {
        final GenericArray<?> array = _dimensionArrays.pop();

        // A dimension with no parent is dropped.
        if (parentInfo == null) {
            return;
        }

        addValue(parentInfo, schema, array, getValueAdder(parentInfo));
    }

    @Override
    public void startUnion(Schema unionSchema, ParentInfo parentInfo) {
        // Only unions with an array alternative get a choice array; children of that alternative
        // collect there.
        final Schema altSchema = getArrayAlternativeInChoice(unionSchema);

        if (altSchema != null) {
            _choiceArrays.push(new GenericData.Array<Object>(INITIAL_ARRAY_CAPACITY, altSchema));
        }
    }

    @Override
    public void endUnion(Schema unionSchema, ParentInfo parentInfo) {
        // The same alternative is recomputed so each push in startUnion has exactly one matching
        // pop.
        Schema altSchema = getArrayAlternativeInChoice(unionSchema);

        if (altSchema != null) {
            final GenericArray<Object> array = _choiceArrays.pop();

            // An empty choice array is not attached, leaving the parent slot untouched.
            if (array.isEmpty()) {
                return;
            }

            addValue(parentInfo, altSchema, array, getValueAdder(parentInfo));
        }
    }

    @Override
    public boolean acceptsOutOfOrderFields()
    {
        // Record values are stored by field position, so fields may arrive in any order.
        return true;
    }

    /**
     * Decides where a finished value lands. Example: if the parent is an array whose element type
     * is a choice, a value whose schema matches that choice's alternative is appended to the
     * parent array; any other value belongs to the choice's array alternative and is appended to
     * the innermost open choice array instead.
     */
    private void addValue(ParentInfo parentInfo, Schema valueSchema, Object value, ValueAdder adder) {
        final Schema parentSchema = AvroSchemaUtils.getMandatorySchema(parentInfo.getSchema());

        if (AvroSchemaUtils.isArray(parentSchema)) {
            if (AvroSchemaUtils.isChoice(parentSchema.getElementType())) {
                Schema altSchema = AvroSchemaUtils
                        .getAlternativeBySchema(parentSchema.getElementType(), valueSchema);

                if (altSchema.equals(valueSchema)) {
                    adder.addArrayValue(parentSchema, value);
                }
                else {
                    // The value belongs to an array alternative of the choice,
                    // whose underlying array is in a stack
                    _choiceArrays.peek().add(value);
                }
            } else {
                adder.addArrayValue(parentSchema, value);
            }
        } else if (AvroSchemaUtils.isChoice(parentSchema)) {
            Schema altSchema = AvroSchemaUtils.getAlternativeBySchema(parentSchema, valueSchema);

            // When the matching alternative of a choice parent is an array, the value is appended
            // to an array kept in the parent slot, created on first use.
            if (AvroSchemaUtils.isArray(altSchema)) {
                adder.addArrayValue(altSchema, value);
            } else {
                adder.addValue(value);
            }
        } else {
            adder.addValue(value);
        }
    }

    /**
     * The adder type follows the parent kind; any other ParentInfo yields null.
     */
    private ValueAdder getValueAdder(ParentInfo parentInfo) {
        if (parentInfo instanceof ParentRecordInfo) {
            return new RecordValueAdder(parentInfo);
        } else if (parentInfo instanceof ParentMapInfo) {
            return new MapValueAdder(parentInfo);
        } else if (parentInfo instanceof ParentDimensionInfo) {
            return new DimensionValueAdder(parentInfo);
        } else {
            return null;
        }
    }

    /**
     * Returns the first array alternative of the union, or null if it has none.
     */
    private Schema getArrayAlternativeInChoice(Schema unionSchema) {
        for (Schema altSchema : unionSchema.getTypes()) {
            if (AvroSchemaUtils.isArray(altSchema)) {
                return altSchema;
            }
        }

        return null;
    }

    /**
     * Fills only fields still null: nested records recursively, arrays as empty arrays, other
     * primitives from their schema default; map, union and fixed fields stay null.
     */
    private void setDefaultValues(GenericRecord parentRecord) {
        for (final Field field : parentRecord.getSchema().getFields()) {
            if (parentRecord.get(field.name()) != null) {
                continue;
            }

            switch (field.schema().getType()) {
            case RECORD:
                setRecordDefaultValue(parentRecord, field);
                break;
            case ARRAY:
                setArrayDefaultValue(parentRecord, field);
                break;
            case MAP:
                break;
            case UNION:
                break;
            case FIXED:
                break;
            default:
                setPrimitiveDefaultValue(parentRecord, field);
            }
        }
    }

    private void setPrimitiveDefaultValue(GenericRecord parentRecord, Field field) {
        final Object defaultValue = AvroUtils.getPrimitiveDefaultValue(field.schema());

        // A null default leaves the field unset.
        if (defaultValue != null) {
            parentRecord.put(field.name(), defaultValue);
        }
    }

    private void setArrayDefaultValue(GenericRecord parentRecord, Field field) {
        // Capacity zero, because the array stays empty.
        GenericData.Array array = new GenericData.Array<Object>(0, field.schema());
        parentRecord.put(field.name(), array);
    }

    private void setRecordDefaultValue(GenericRecord parentRecord, Field field) {
        final GenericData.Record record = new GenericData.Record(field.schema());
        // The nested record is filled before attaching, so defaults reach every depth.
        setDefaultValues(record);
        parentRecord.put(field.pos(), record);
    }

    public OutputStream getOutputStream() {
        return _outputStream;
    }

    /**
     * Subclasses decide how a completed top-level record reaches the stream.
     */
    public abstract void write(DatumWriter<GenericRecord> writer, GenericRecord datum) throws IOException;

    public abstract DatumWriter<GenericRecord> createDatumWriter(Schema schema, OutputStream outputStream) throws SAXException; 

    /**
     * Two ways to deliver a value to a parent: set its slot, or append into an array held in that
     * slot.
     */
    private interface ValueAdder {
        public void addArrayValue(Schema arraySchema, Object value);

        public void addValue(Object value);

    }

    /**
     * Binds to the innermost open map and the parent's key when constructed.
     */
    private class MapValueAdder implements ValueAdder {

        private final String _k;
        private final Map<String, Object> _m;

        public MapValueAdder(ParentInfo parentInfo) {
            _m = _maps.peek();
            _k = parentInfo.getKey();
        }

        @Override
        public void addArrayValue(Schema arraySchema, Object value) {
            // The first value under a key creates the array; later values append. Any value
            // already under the key must be a GenericData.Array for the cast to hold.
            GenericData.Array<Object> array = (GenericData.Array<Object>) _m.get(_k);
            if (array == null) {
                array = new GenericData.Array<>(INITIAL_ARRAY_CAPACITY, arraySchema);
                _m.put(_k, array);
            }
            array.add(value);
        }

        @Override
        public void addValue(Object value) {
            _m.put(_k, value);
        }

    }

    /**
     * Binds to the innermost open record and the parent's field when constructed.
     */
    private class RecordValueAdder implements ValueAdder {

        private final GenericRecord _r;
        private final Field _f;

        public RecordValueAdder(ParentInfo parentInfo) {
            _r = _records.peek();
            _f = parentInfo.getField();
        }

        @Override
        public void addArrayValue(Schema arraySchema, Object value) {
            // Same lazy array creation as the map adder, keyed by field position.
            GenericData.Array<Object> array = (GenericData.Array<Object>) _r.get(_f.pos());
            if (array == null) {
                array = new GenericData.Array<>(INITIAL_ARRAY_CAPACITY, arraySchema);
                _r.put(_f.pos(), array);
            }
            array.add(value);
        }

        @Override
        public void addValue(Object value) {
            _r.put(_f.pos(), value);
        }

    }

    /**
     * Both operations append to the innermost open dimension array; the array schema argument is
     * not used.
     */
    private class DimensionValueAdder implements ValueAdder {

        private final GenericArray<Object> _d;

        public DimensionValueAdder(ParentInfo parentInfo) {
            _d = _dimensionArrays.peek();
        }

        @Override
        public void addArrayValue(Schema arraySchema, Object value) {
            _d.add(value);
        }

        @Override
        public void addValue(Object value) {
            _d.add(value);
        }

    }
}
