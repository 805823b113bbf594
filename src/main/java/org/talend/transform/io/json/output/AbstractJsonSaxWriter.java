package org.talend.transform.io.json.output;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.apache.avro.Schema;
import org.codehaus.jackson.JsonNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.SaxWriterEventInfo;
import org.talend.transform.io.SaxWriterException;

public abstract class AbstractJsonSaxWriter extends AbstractSaxWriter {

    private static final Logger _log = LoggerFactory.getLogger(AbstractJsonSaxWriter.class);

    /**
     * the little generator
     */
    private JsonRecordGenerator _jsonRecordGenerator;

    // stacks
    protected JsonRecordStack _jsonRecordStack = new JsonRecordStack(this);
    protected JsonRecordStack _dimensionStack = new JsonRecordStack(null);

    private AbstractJsonSaxWriter(Schema schema) {
        super(schema);
    }

    public AbstractJsonSaxWriter(Schema schema, OutputStream outputStream) {
        this(schema);
        _jsonRecordGenerator = new JsonRecordGenerator(outputStream);
    }

    public AbstractJsonSaxWriter(Schema schema, Writer writer) {
        this(schema);
        _jsonRecordGenerator = new JsonRecordGenerator(writer);
    }

    @Override
    public void endPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo info) {
        if (_log.isDebugEnabled()) {
            _log.debug("\t[E-P] " + JsonRecord.effectiveLabel(schema, info));
        }
    }

    @Override
    public void startUnion(Schema unionSchema, SaxWriterEventInfo.ParentInfo parentInfo) {
        startChoice(unionSchema, parentInfo);
    }

    @Override
    public void endUnion(Schema union, SaxWriterEventInfo.ParentInfo info) {
        boolean isEntryChoice = info instanceof SaxWriterEventInfo.ParentMapInfo;
        if (_log.isDebugEnabled()) {
            _log.debug("\t[E-C] " + JsonRecord.effectiveLabel(union, info) + (isEntryChoice ? " (?)" : ""));
        }
    }

    /**
     * Choice are permanent : they remain there for ever
     * 
     * @param unionSchema
     * @param parentInfo
     */
    public abstract JsonRecord startChoice(Schema unionSchema, SaxWriterEventInfo.ParentInfo parentInfo);

    /**
     * Create or push a parent OAKArray
     * <p>
     * Tricky bits : almost all the ambiguity is located here
     * 
     * @param parentRecord
     * @param parentInternalName
     * @param parentExternalName
     * @param container
     * @return
     */
    protected JsonRecord startArray(JsonRecord parentRecord, String parentInternalName, String parentExternalName, Schema container) {
        // we try to avoid duplicate objects
        if (parentRecord.match(parentInternalName, container)) {
            return parentRecord;
        }
        if (_log.isDebugEnabled()) {
            _log.debug("\t\t( ) " + parentInternalName + "\t<< adding JSON array");
        }
        // we must add a new array (different use-case)
        return addRecord(
                JsonRecord.instance(parentRecord)
                .name(parentInternalName, parentExternalName)
                .json(aJson(true)).jsonNullableArray(isNilElement())
                .avro(container).validate(), false);
    }

    @Override
    public void startWriter() {
        try {
            _jsonRecordGenerator.start();
        } catch (Exception e) {
            throw new SaxWriterException(this, e);
        }
    }

    /**
     * Close the json stream
     */
    @Override
    public void endWriter() {
        try {
            _jsonRecordGenerator.close();
        } catch (Exception e) {
            throw new SaxWriterException(this, e);
        }
    }

    /**
     * Add a record (with back link to the parent)
     * 
     * @param parentRecord
     * @param container
     *            , it can be recursive
     * @param internalName
     * @param externalName
     * @return
     */
    protected JsonRecord addRecord(JsonRecord parentRecord, Schema container, String internalName,
            String externalName) {
        if (Schema.Type.ARRAY == container.getType()) {
            // we must open or push the array container first : it is used to manage the <array_name> path
            parentRecord = startArray(parentRecord, internalName, externalName, container);
            // a new record is available
            final JsonRecord currentRecord = addRecord(
                    JsonRecord.instance(parentRecord)
                    .name(internalName, externalName)
                    .json(aJson(false))
                    .avro(container.getElementType()).validate(), false);
            return currentRecord;
        } else if (Schema.Type.RECORD == container.getType()) {
            final JsonRecord currentRecord = addRecord(
                    JsonRecord.instance(parentRecord)
                    .name(internalName, externalName)
                    .json(aJson(false))
                    .avro(container).validate(), false);
            return currentRecord;
        }
        return null;
    }

    /**
     * Add a child Json object to its ParentRecord
     * 
     * @param childRecord
     *            , the object json child Json object to be added (create or pushed)
     * @param skipStack
     * @return
     */
    protected JsonRecord addRecord(JsonRecord childRecord, boolean skipStack) {
        // we add the current record to its parent
        childRecord.addToParent();
        // we declare a new stack level
        // FIXME : kind of weird
        if (!skipStack) {
            // FIXME : really weird : arrays propagate all over deep the hierarchy
            _jsonRecordStack.push(childRecord);
        }
        return childRecord;
    }

    public void writeRootNode(JsonNode jRoot) {
        try {
            _jsonRecordGenerator.add(jRoot);
        } catch (IOException e) {
            throw new SaxWriterException(this, e);
        }
    }

    /**
     * Creates a new empty JSON array or object from the generator
     * 
     * @param isArray
     * @return
     */
    protected JsonNode aJson(boolean isArray) {
        return isArray ? _jsonRecordGenerator.jsonArray() : _jsonRecordGenerator.jsonObject();
    }

    public void prettyPrint(boolean isPrettyPrint) {
        _jsonRecordGenerator.prettyPrint(isPrettyPrint);
    }

    public String info() {
        return "[REC]\n" + _jsonRecordStack;
    }

}
