/*
 * Turns a stream of start, write and end events into a Jackson JSON tree, where each event carries
 * an Avro schema and a ParentInfo that places the element under a record field, map key or array
 * dimension. Two inherited stacks hold the shared state: _jsonRecordStack keeps the open
 * JsonRecord wrappers for objects and arrays, and _dimensionStack keeps nested array dimensions
 * (arrays inside arrays). Start events find or create the parent record, push a child, and then
 * call handleStartNull so that nil elements become JSON null. End events pop records until one
 * matches the closing schema, field or dimension, so start and end calls must be balanced and
 * properly nested. Choice (union) fields get their JSON node later, from initializeJsonChoice,
 * once the alternative in use is known.
 */
package org.talend.transform.io.json.output;

import static org.talend.transform.avro.AvroSchemaUtils.getAlternativeBySchema;
import static org.talend.transform.avro.AvroSchemaUtils.getExternalName;
import static org.talend.transform.avro.AvroSchemaUtils.getInnerSchema;
import static org.talend.transform.avro.AvroSchemaUtils.getOriginalName;
import static org.talend.transform.avro.AvroSchemaUtils.isArray;
import static org.talend.transform.avro.AvroSchemaUtils.isChoiceField;
import static org.talend.transform.avro.AvroSchemaUtils.isChoiceOrArrayOfChoices;
import static org.talend.transform.avro.AvroSchemaUtils.unpackNullableUnion;
import static org.talend.transform.io.json.output.JsonRecord.riseArrayAlternativeSchemaOfArrayChoice;
import static org.talend.transform.io.json.output.JsonRecord.riseArrayAlternativeSchemaOfChoice;
import static org.talend.transform.io.json.output.JsonRecord.toJsonNode;

import java.io.OutputStream;
import java.io.Writer;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.NullNode;
import org.codehaus.jackson.node.ObjectNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.SaxWriterEventInfo.ParentDimensionInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentMapInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentRecordInfo;
import org.talend.transform.io.SaxWriterException;
import org.talend.transform.io.json.Messages;

public class JsonSaxWriter extends AbstractJsonSaxWriter {
    /**
     * Every debug call is guarded by isDebugEnabled, so the label strings are built only when
     * debug logging is on.
     */
    private static final Logger _log = LoggerFactory.getLogger(JsonSaxWriter.class);


    /**
     * Both constructors only hand the schema and the byte or character sink to the base writer.
     */
    public JsonSaxWriter(Schema schema, OutputStream outputStream) {
        super(schema, outputStream);
    }

    public JsonSaxWriter(Schema schema, Writer writer) {
        super(schema, writer);
    }

    /*
     * root record/map
     */
    protected JsonRecord startRootRecord(Schema currentSchema) {
        // A root record has no parent wrapper and starts as a JSON object; throughout the class,
        // aJson's flag is true only where an array node is wanted, as the calls that pass
        // getType()==ARRAY show.
        return addRecord(
            JsonRecord.instance(null).json(aJson(false)).avro(currentSchema).validate(), 
            false
        );
    }

    /**
     * The schema and names are resolved with a null ParentInfo because a root map has no enclosing
     * element.
     */
    protected JsonRecord startRootMap(Schema elementSchema) {
        Schema schema = JsonRecord.resolveSchema(elementSchema, null);
        String originalName=JsonRecord.originalName(elementSchema, null);
        String externalName=JsonRecord.externalName(elementSchema, null);
        // When the resolved schema is an array, two records are pushed, the array and its first
        // map object, instead of a single object.
        return schema.getType()==Type.ARRAY?
            // [{},...]
            startMapInArray(null, originalName, externalName, schema):
            // 1 map - 1 json
            addRecord(
                JsonRecord.instance(null).name(originalName, externalName).json(aJson(false)).avro(schema).validate(), false
            );
    }

    /**
     * Chooses the schema of the array being opened or closed, in priority order: field schema,
     * then _arraySchema, then _valueSchema, falling back to currentSchema. For example, a
     * ParentInfo with a null _field and a set _arraySchema yields that _arraySchema, and a null
     * ParentInfo yields currentSchema itself.
     */
    private Schema getDimensionArraySchema(Schema currentSchema, ParentInfo parentInfo) {
        if(parentInfo==null){
            return currentSchema;
        } 
        if(parentInfo._field!=null){
            return parentInfo._field.schema();
        } 
        if(parentInfo._arraySchema!=null){
            return parentInfo._arraySchema;
        } 
        if(parentInfo._valueSchema!=null){
            return parentInfo._valueSchema;
        }
        return currentSchema;
    }
    
    /**
     * With no existing JSON node, startArray builds a fresh array and marks it as having an open
     * sub-dimension, so nested dimensions can later look up their child arrays in it. With an
     * existing node, the node is only wrapped in a new record, marked closed. In both cases the
     * child is pushed on _dimensionStack, where popDimension looks for it.
     */
    private JsonRecord addSubDimension(JsonRecord parentRecord, String childDimensionOriginalName, String childDimensionExternalName, Schema childAvroSchema, JsonNode childJsonNode) {
        JsonRecord childRecord=null;
        if(childJsonNode==null){
            childRecord = startArray(parentRecord, childDimensionOriginalName, childDimensionExternalName, childAvroSchema);
            childRecord.hasOpenSubDimension(true);
        } else {
            childRecord = addRecord(
                JsonRecord.instance(null).name(childDimensionOriginalName, childDimensionExternalName).json(childJsonNode).avro(childAvroSchema).validate(), 
                false
            );
            childRecord.hasOpenSubDimension(false);
        }
        _dimensionStack.push(childRecord);
        
        return childRecord;
    }
    
    /**
     * Opens one array dimension and returns its record. The outermost dimension hangs off the top
     * of the record stack, while nested dimensions hang off the top of the dimension stack.
     */
    protected JsonRecord addDimension(Schema currentSchema, ParentInfo parentInfo) {
        Schema childAvroSchema=getDimensionArraySchema(currentSchema, parentInfo);
        String childDimensionOriginalName=JsonRecord.originalName(currentSchema, parentInfo);
        String childDimensionExternalName=JsonRecord.externalName(currentSchema, parentInfo);

        // An empty dimension stack means this is the outermost dimension under the current JSON
        // record.
        if(_dimensionStack.isEmpty()) {
            JsonRecord parentRecord = _jsonRecordStack.peek();
            // at least one additional artificial array is created to include the nested arrays.
            JsonNode childJsonNode=parentRecord.getJsonArrayChild(childDimensionExternalName!=null? childDimensionExternalName: childDimensionOriginalName);
            // When the lookup yields JSON null, a wrapper array record and a null-valued record
            // inside it are pushed. The wrapper's node then becomes childJsonNode, so
            // addSubDimension takes its reuse branch instead of starting a new array.
            if(NullNode.instance.equals(childJsonNode)){
                JsonRecord arrayRecord=addRecord(
                    JsonRecord.instance(parentRecord).name(childDimensionOriginalName, childDimensionExternalName).json(aJson(true)).avro(childAvroSchema).validate(), 
                    true
                );
                JsonRecord nilRecord=JsonRecord.instance(arrayRecord).name(childDimensionOriginalName, childDimensionExternalName).json(NullNode.instance);
                addRecord(nilRecord, true);
                childJsonNode=arrayRecord.json();
            }
            JsonRecord childRecord=addSubDimension(parentRecord, childDimensionOriginalName, childDimensionExternalName, childAvroSchema, childJsonNode);
            return childRecord;
        } else {
            JsonRecord parentRecord = _dimensionStack.peek();
            // An existing child array, looked up by original name, is reused only while the parent
            // dimension is open; otherwise null is passed and addSubDimension starts a new array.
            JsonRecord childRecord=addSubDimension(parentRecord, childDimensionOriginalName, childDimensionExternalName, childAvroSchema, parentRecord.hasOpenSubDimension()?parentRecord.getJsonArrayChild(childDimensionOriginalName):null);
            return childRecord;
        }
    }

    /*
     * nil element
     */
    private JsonRecord handleStartNull(Schema schema, ParentInfo parentInfo) {
        // Uses the innermost open container, so the top of the dimension stack is checked first
        // and the record stack only when no dimension is open.
        JsonRecord currentRecord=_dimensionStack.isEmpty()?_jsonRecordStack.peek():_dimensionStack.peek();
        // Acts only for nil elements; it returns null when the element is not nil or when no
        // record is open.
        if(currentRecord!=null && isNilElement()){
            String nilElementName=JsonRecord.originalName(schema, parentInfo);
            // A record that does not already stand for this element gets a new JSON-null child
            // named by the original name. Otherwise the current record itself is marked null in
            // its parent through nilInParent.
            return !currentRecord.match(nilElementName, schema)?
                 addRecord(
                     JsonRecord.instance(currentRecord).name(nilElementName, null).json(NullNode.instance),
                     true
                 ):currentRecord.nilInParent();
        }
        return null;
    }

    /*
     * handle io json record stack
     */
    protected JsonRecord pop(){
        // This is the only place a record leaves _jsonRecordStack, so every popped record, whether
        // taken by pop(Schema), pop(Field) or popDimension, passes through jsonArrayToNull.
        JsonRecord popRecord = _jsonRecordStack.pop();
        popRecord.jsonArrayToNull();
        return popRecord;
    }
    
    /*
     * 
     * Dimension start
     */
    @Override
    public void startDimension(Schema currentSchema, ParentInfo parentInfo){
        if(_log.isDebugEnabled()) _log.debug("\t[S-D] "+currentSchema);

        // The dimension must be pushed before the nil check, so that handleStartNull finds it on
        // top of _dimensionStack.
        addDimension(currentSchema, parentInfo);
        
        handleStartNull(currentSchema, parentInfo);
    }


    /*
     * 
     * Record start
     */
    @Override
    public void startRecord(Schema currentSchema, ParentInfo parentInfo){
        if(_log.isDebugEnabled()) _log.debug("\t[S-R] "+JsonRecord.effectiveLabel(currentSchema, parentInfo));
        
        if(parentInfo==null){
            // 1 record to 1 json
            startRootRecord(currentSchema);
        } else if(parentInfo instanceof ParentDimensionInfo){
            // Inside a dimension, the array dimension is opened first, and the record is then
            // added under it using the unpacked array schema and the record's own names.
            JsonRecord parentRecord=addDimension(currentSchema, parentInfo);
            addRecord(
                parentRecord, 
                unpackNullableUnion(parentInfo._arraySchema), 
                getOriginalName(currentSchema), 
                getExternalName(currentSchema)
            );
        } else if(parentInfo instanceof ParentRecordInfo){
            Schema.Field field=parentInfo._field;
            
            // A choice field needs its JSON node seeded before any alternative record is pushed
            // into it.
            if(isChoiceOrArrayOfChoices(field.schema())){
                // begin choice
                JsonRecord parentRecord = _jsonRecordStack.findParent(currentSchema, parentInfo);

                initializeJsonChoice(field, currentSchema, parentRecord);
                
                Schema fieldSchema=getInnerSchema(field.schema());
                Schema alternativeSchema = getAlternativeBySchema(fieldSchema, currentSchema);
                // A record is pushed only when the parent does not already represent this
                // alternative. An array alternative keeps currentSchema as its Avro schema,
                // because the alternative's own schema would be the array rather than the element.
                if(!parentRecord.match(currentSchema.getName(), alternativeSchema)) addRecord(
                    JsonRecord.instance(parentRecord).json(aJson(false)).avro(isArray(alternativeSchema)?currentSchema:alternativeSchema).validate(),
                    false
                );
            } else {
                startRecordInParent(currentSchema, parentInfo);
            }
        } else {
            startRecordInParent(currentSchema, parentInfo);
        }
        
        handleStartNull(currentSchema, parentInfo);
    }

    /**
     * A parent that cannot be found is only logged at debug level and then passed on as null.
     */
    private void startRecordInParent(Schema currentSchema, ParentInfo parentInfo) {
        JsonRecord parentRecord = _jsonRecordStack.findParent(currentSchema, parentInfo);
        if(parentRecord==null && _log.isDebugEnabled()){
            _log.debug("[JSON-O]\n"+currentSchema);
        }

        startRecordInParent(parentRecord, currentSchema, parentInfo);
    }

    /*
     * 
     * Primitive start
     */
    @Override
    public void startPrimitive(Schema primitiveSchema, ParentInfo parentInfo){
        if(_log.isDebugEnabled()) _log.debug("\t[S-P] "+JsonRecord.effectiveLabel(primitiveSchema, parentInfo));

        // Invisible fields produce no JSON at all and, unlike the other paths, skip the nil check.
        if(parentInfo._field != null && AvroSchemaUtils.isInvisible(parentInfo._field)){
            return;
        }

        // A primitive inside a dimension opens a new sub-array only when the top dimension says
        // the child schema is one of its array dimensions; otherwise only nil handling runs.
        if(parentInfo instanceof ParentDimensionInfo){
            JsonRecord parentDimension=_dimensionStack.peek();    
            Schema childAvroSchema=getDimensionArraySchema(primitiveSchema, parentInfo);
            String childDimensionOriginalName=JsonRecord.originalName(primitiveSchema, parentInfo);
            String childDimensionExternalName=JsonRecord.externalName(primitiveSchema, parentInfo);
            if(parentDimension.isParentArrayDimension(childAvroSchema)){
                addSubDimension(parentDimension, childDimensionOriginalName, childDimensionExternalName, childAvroSchema, null);
            }

            handleStartNull(primitiveSchema, parentInfo);
            return;
        }

        Schema arrayAlternativeSchema=riseArrayAlternativeSchemaOfChoice(primitiveSchema, parentInfo);
        // A choice whose array alternative is in use only seeds the choice node, and no array
        // record is pushed.
        if(arrayAlternativeSchema!=null){
            JsonRecord choiceRecord=_jsonRecordStack.findParent(arrayAlternativeSchema, parentInfo); 
            if(AvroSchemaUtils.isChoiceField(parentInfo._field)) {
                initializeJsonChoice(parentInfo._field, primitiveSchema, choiceRecord);
            }

            handleStartNull(primitiveSchema, parentInfo);
            return;
        }

        Schema arrayAlternativeSchemaInArrayChoice=riseArrayAlternativeSchemaOfArrayChoice(primitiveSchema, parentInfo);
        if(arrayAlternativeSchemaInArrayChoice!=null){
            JsonRecord choiceRecord=_jsonRecordStack.findParent(arrayAlternativeSchemaInArrayChoice, parentInfo); 
            if(AvroSchemaUtils.isChoiceField(parentInfo._field)) {
                initializeJsonChoice(parentInfo._field, primitiveSchema, choiceRecord);
            }

            // For an array choice, the array is started inside the choice record and named after
            // the primitive schema in both name slots.
            startArray(choiceRecord, primitiveSchema.getName(), primitiveSchema.getName(), arrayAlternativeSchemaInArrayChoice);

            handleStartNull(primitiveSchema, parentInfo);
            return;
        }

        JsonRecord parentRecord = _jsonRecordStack.findParent(primitiveSchema, parentInfo);
        if(AvroSchemaUtils.isChoiceField(parentInfo._field)) {
            initializeJsonChoice(parentInfo._field, primitiveSchema, parentRecord);
        }

        // This pushes an array record only for array fields or map-of-array entries; plain scalar
        // values are written later by writePrimitive.
        startPrimitiveInParent(parentRecord, parentInfo._field, parentInfo._key, parentInfo._valueSchema);
        
        handleStartNull(primitiveSchema, parentInfo);
    }

    @Override
    public JsonRecord startChoice(Schema choiceSchema, ParentInfo parentInfo) {
        // Map entries only get nil handling here, and this branch returns before the debug log
        // line.
        if(parentInfo instanceof ParentMapInfo){
            // map handle avro-json schema difference
            return handleStartNull(choiceSchema, parentInfo);
        }
        if(_log.isDebugEnabled()) _log.debug("\t[S-C] "+JsonRecord.effectiveLabel(choiceSchema, parentInfo));

        Field choiceField=parentInfo._field;
        if(choiceField==null) {
            return handleStartNull(choiceSchema, parentInfo);
        }
        
        // An array-of-choice field becomes a JSON array named after the field; the array record is
        // returned after nil handling.
        if(AvroSchemaUtils.isArray(choiceField)){
            JsonRecord parentRecord=_jsonRecordStack.findParent(choiceSchema, parentInfo);
            String originalName=getOriginalName(choiceField);
            String externalName = getExternalName(choiceField);
            JsonRecord choiceArrayRecord = startArray(parentRecord, originalName, externalName, choiceField.schema());
            handleStartNull(choiceSchema, parentInfo);
            return choiceArrayRecord;
        }
        // Primitive choices need no container record, so the nil check's result, null or the new
        // null child, is returned.
        if(JsonRecord.isPrimitiveChoice(choiceField)){
            return handleStartNull(choiceSchema, parentInfo);
        }
        
        JsonRecord parentRecord=_jsonRecordStack.findParent(choiceSchema, parentInfo);
        // The choice record is pushed without a JSON node; initializeJsonChoice fills it in later,
        // because it skips any record that already has one.
        JsonRecord choiceRecord = JsonRecord.instance(parentRecord).avro(choiceField);
        addRecord(choiceRecord, false);
        
        handleStartNull(choiceSchema, parentInfo);
        return choiceRecord;
    }
    /*
     * 
     * Dimension end
     */
    @Override
    public void endDimension(Schema currentSchema, ParentInfo parentInfo){
        Schema dimensionSchema=getDimensionArraySchema(currentSchema, parentInfo);
        if(_log.isDebugEnabled()){
            _log.debug("\t[E-D] "+dimensionSchema);
        }

        // Closing a dimension unwinds both stacks down to the first entries that match the
        // dimension's array schema.
        popDimension(dimensionSchema);
    }

    /*
     * 
     * Record end
     */
    @Override
    public void endRecord(Schema currentSchema, ParentInfo parentInfo){
        if(_log.isDebugEnabled()) _log.debug("\t[E-R] "+JsonRecord.effectiveLabel(currentSchema, parentInfo));

        // A record opened inside a dimension is closed together with the dimension records; any
        // other record is closed by popJsonRecord.
        if(parentInfo instanceof ParentDimensionInfo){
            Schema dimensionSchema=getDimensionArraySchema(currentSchema, parentInfo);

            popDimension(dimensionSchema);
        } else {
            popJsonRecord(currentSchema, parentInfo);    
        }
    }

    /**
     * Pops _dimensionStack down to and including the first record matching the array schema, then
     * pops _jsonRecordStack the same way. If nothing matches, the stack is emptied. For example,
     * with dimensions [outer, inner] where only outer matches, both are popped and outer is
     * returned. The result is null only when the dimension stack was empty on entry.
     */
    protected JsonRecord popDimension(Schema dimensionSchema) {
        JsonRecord popDimension=null;
        while(!_dimensionStack.isEmpty()){
            popDimension=_dimensionStack.pop();
            if(_log.isDebugEnabled()) _log.debug("\t-D-\t"+popDimension);
            if(popDimension!=null && popDimension.matchArray(dimensionSchema)){
                break;
            }
        }
        JsonRecord popRecord = null;
        while(!_jsonRecordStack.isEmpty()){
            popRecord = pop();
            if(_log.isDebugEnabled()) _log.debug("\t-R-\t"+popRecord);
            if(popRecord.matchArray(dimensionSchema)){
                break;
            }
        }
        return popDimension;
    }

    protected JsonRecord startRecordInParent(JsonRecord parentRecord, Schema currentSchema, ParentInfo parentInfo) {
        // With neither a parent record nor a ParentInfo, a new root object is created.
        if(parentRecord==null && parentInfo==null){
            return addRecord(
                JsonRecord.instance(null).json(aJson(false)).avro(currentSchema).validate(), false
            );
        }

        // A map key takes precedence over a field, so map entries are routed to startMapEntry
        // before any field is looked at.
        if(parentInfo._key!=null){
            return startMapEntry(parentRecord, parentInfo, currentSchema);
        }

        if(parentInfo._field!=null){
            return addRecord(
                parentRecord, 
                unpackNullableUnion(parentInfo._field.schema()), 
                getOriginalName(parentInfo._field), 
                getExternalName(parentInfo._field)
            );
        }
        
        // An element whose ParentInfo has neither a key nor a field cannot be placed, and this
        // throws with the schema text.
        throw new IllegalAccessError("currentSchema"+currentSchema);
    }

    protected JsonRecord startMapEntry(JsonRecord parentRecord, ParentInfo parentInfo, Schema currentSchema) {
        // The checks run in this order, and the first shape the parent reports decides the result.
        // If none applies, null is returned and nothing is pushed.
        if(parentRecord.isMapOfArray()){
            // AVRO: {k: [{}]} - JSON: {k: [{}]}
            return startArray(parentRecord, parentInfo._key, parentInfo._key, parentInfo._valueSchema);
        }
        if(parentRecord.isMapOfRecord()){
            // AVRO: {k: {}} - JSON: {k: {}}
            return addRecord(
                JsonRecord.instance(parentRecord).name(parentInfo._key, parentInfo._key).json(aJson(false)).avro(parentInfo._valueSchema).validate(), 
                false
            );
        }
        if(parentRecord.isMapOfChoice()){
            // AVRO: {k: <primitive|record>} - JSON: {k: <primitive|record>}
            Schema alternativeSchema=getAlternativeBySchema(parentRecord.avroSchemaOfMapValue(), currentSchema);
            return addRecord(
                JsonRecord.instance(parentRecord).name(parentInfo._key, parentInfo._key).json(aJson(alternativeSchema.getType() == Type.ARRAY)).avro(alternativeSchema).validate(), 
                false
            );
        }
        if(parentRecord.isArrayOfMap()){
            // AVRO: {k: <primitive|record|<choice>>} - JSON: [{k: <primitive|record>}]
            JsonRecord mapRecord=addRecord(
                JsonRecord.instance(parentRecord).json(aJson(false)).avro(parentRecord.avroSchemaOfArrayElement()).validate(), 
                false
            );
            JsonRecord valRecord=addRecord(
                JsonRecord.instance(mapRecord).name(parentInfo._key, parentInfo._key).json(aJson(currentSchema.getType() == Type.ARRAY)).avro(currentSchema).validate(), 
                false
            );
            return valRecord;
        }
        return null;
    }

    protected Object startPrimitiveInParent(JsonRecord parentRecord, Field fieldInParentRecord, String keyInParentMap, Schema valueSchemaInParentMap) {
        // Array fields are opened under both the field's original and external names, with the
        // field's full schema.
        if(fieldInParentRecord != null && isArray(fieldInParentRecord)) {
            String originalName=getOriginalName(fieldInParentRecord);
            String externalNmae = getExternalName(fieldInParentRecord);
            return startArray(parentRecord, originalName, externalNmae, fieldInParentRecord.schema());
        }
        if(keyInParentMap!=null && parentRecord.isMapOfArray()){
            // A map-of-array entry is named only by its key, with no external name.
            return startArray(parentRecord, keyInParentMap, null, valueSchemaInParentMap);
        }
        return null;
    }

    /*
     * 
     * Primitive end
     */
    @Override
    public void endPrimitive(Schema schema, ParentInfo parentInfo) {
        // A primitive that received no text still gets its key: if the parent object has no child
        // under the JSON name yet, one is added from toJsonNode with empty text.
        try {
        JsonRecord parentRecord=_jsonRecordStack.peek();
        if(parentRecord != null && parentRecord.isRecord()) {
            String externalName=JsonRecord.externalName(schema, parentInfo);
            String originalName = JsonRecord.originalName(schema, parentInfo);
            String jsonName= externalName!=null?externalName:originalName;
            JsonNode parentJson=parentRecord.json();
            if(parentJson instanceof ObjectNode){
                ObjectNode parentJsonObjectNode=(ObjectNode)parentJson;
                JsonNode child=parentJsonObjectNode.get(jsonName);
                // An existing child means writePrimitive already stored the value, so it is kept;
                // this early return also skips the debug log.
                if(child!=null){
                    return;
                }

                parentRecord.addJsonChild(jsonName, toJsonNode(schema, ""));
            }
        }

        if(_log.isDebugEnabled()) _log.debug("\t[E-P] "+JsonRecord.effectiveLabel(schema, parentInfo));

        } catch (Exception e) {
            // Any failure is rethrown as a SaxWriterException with the ConversionError message and
            // the original cause.
            throw new SaxWriterException(Messages.getMessage("JsonSaxWriter.ConversionError", e.getMessage()), this, e);
        }
    }

    /*
     * 
     * Primitive
     */
    protected JsonRecord writePrimitiveInParent(JsonRecord parentRecord, Schema elementSchema, String elementPimitiveValue, ParentInfo parentInfo) {
        // In a map of primitive arrays, each value is converted with the array's element type and
        // appended to the child array under the map key.
        if(parentRecord.isMapOfArrayOfPrimitive()) {
            return parentRecord.addInChildArray(parentInfo._key, toJsonNode(parentInfo._valueSchema.getElementType(), elementPimitiveValue));
        } 
        if(parentRecord.isMapOfPrimitive()){
            return parentRecord.addJsonChild(parentInfo._key, toJsonNode(parentInfo._valueSchema, elementPimitiveValue));
        }
        // In an array of records that is not an array of choices, each value gets its own new
        // object record holding one named child. That record stays on the stack, so later values
        // in the same element land in it.
        if(parentRecord.isArrayOfNonPrimitive() && !parentRecord.isArrayOfChoice()){
            JsonRecord currentRecord=addRecord(
                JsonRecord.instance(parentRecord).json(aJson(false)).avro(elementSchema).validate(), false
            );
            String originalName = JsonRecord.originalName(elementSchema, parentInfo);
            String externalName = JsonRecord.externalName(elementSchema, parentInfo);
            String jsonName= externalName!=null?externalName:originalName;
            currentRecord.addJsonChild(jsonName, toJsonNode(elementSchema, elementPimitiveValue));
            return currentRecord;
        }

        // Default case: a named child of the parent, preferring the external name. For example,
        // external "id" with original "ID" writes key "id".
        String externalName=JsonRecord.externalName(elementSchema, parentInfo);
        String originalName = JsonRecord.originalName(elementSchema, parentInfo);
        String jsonName= externalName!=null?externalName:originalName;
        return parentRecord.addJsonChild(jsonName, toJsonNode(elementSchema, elementPimitiveValue));
    }

    /*
     * 
     * Map
     */
    protected JsonRecord startMapInParent(JsonRecord parentRecord, Schema elementSchema, ParentInfo parentInfo) {
        // Within an array of choices, the map becomes a named record using the element's own
        // names, resolved without ParentInfo.
        if(parentRecord.isArrayOfChoice()){
            // {"name":"data","type":["null",{"type":"array","items":["null",{"type":"map","values":["null","string"]}]}]},
            String alternativeName = JsonRecord.originalName(elementSchema, null);
            String externalName = JsonRecord.externalName(elementSchema, null);
            JsonRecord alternativeMapRecord = addRecord(
                JsonRecord.instance(parentRecord).name(alternativeName, externalName).json(aJson(false)).avro(elementSchema).validate(), false
            );
            return alternativeMapRecord;
        }
        
        if(parentRecord.isMapOfChoice()){
            // AVRO: {k: <primitive|record>} - JSON: {k: <primitive|record>}
            Schema alternativeSchema=getAlternativeBySchema(parentRecord.avroSchemaOfMapValue(), elementSchema);
            // Unlike startMapEntry, this record is named only by the map key, with no external
            // name.
            return addRecord(
                JsonRecord.instance(parentRecord).name(parentInfo._key, null).json(aJson(alternativeSchema.getType() == Type.ARRAY)).avro(alternativeSchema).validate(), false
            );
        }
        
        // AVRO: {k: m} - JSON: {k: m}
        Schema schema = JsonRecord.resolveSchema(elementSchema, parentInfo);
        
        String originalName = JsonRecord.originalName(elementSchema, parentInfo);
        String externalName = JsonRecord.externalName(elementSchema, parentInfo);

        // When the parent is already an array of maps for this key, nothing is pushed and null is
        // returned.
        if(parentRecord.isArrayOfMap(parentInfo._key, elementSchema)){
            // JSON: [{k: {}}]
            return null;
        }
        
        return schema.getType()==Type.ARRAY?
            // JSON: [[{}, {}, ...]
            startMapInArray(parentRecord, originalName, externalName, schema):
            // 1 map - 1 json
            addRecord(
                JsonRecord.instance(parentRecord).name(originalName, externalName).json(aJson(false)).avro(schema).validate(), false
            );
    }

    /**
     * Pushes two records, an array and its first element object, typed with the array's element
     * schema; the inner map record is returned, so later events write into it.
     */
    protected JsonRecord startMapInArray(JsonRecord parentRecord, String originalName, String externalName, Schema schema) {
        JsonRecord arrayRecord=startArray(parentRecord, originalName, externalName, schema);
        JsonRecord mapRecord=addRecord(
            JsonRecord.instance(arrayRecord).name(originalName, externalName).json(aJson(false)).avro(schema.getElementType()).validate(), false
        );
        return mapRecord;
    }

    /*
     *
     * Map end and array end 
     */
    protected JsonRecord popJsonRecord(Schema schema, ParentInfo parentInfo) {
        // Chooses how far to unwind from the ParentInfo: no ParentInfo pops until the schema
        // matches, a field defers to pop(Field), and a key pops exactly one record.
        if(parentInfo==null){
            return pop(schema);
        } 
        if(parentInfo._field!=null){
            return pop(parentInfo._field);
        } 
        if(parentInfo._key!=null){
            return pop();
        } 
        if(parentInfo._arraySchema!=null){
            // For an array parent, only the top record is popped, and only when it matches the
            // dimension's name and schema. The value schema is preferred over the array schema,
            // and null is returned either way.
            JsonRecord last = _jsonRecordStack.peek();
            String dimensionName=parentInfo._key==null?JsonRecord.originalName(schema, parentInfo):parentInfo._key;
            org.apache.avro.Schema dimensionSchema=parentInfo._valueSchema==null?parentInfo._arraySchema:parentInfo._valueSchema;
            if(last.match(dimensionName, dimensionSchema)){
                pop();
            }

            return null;
        }
        return null;
    }

    protected JsonRecord pop(Field fieldInParent) {
        // When the stack's _lastJsonRecord is an array built from this same field, nothing is
        // popped and null is returned.
        if(_jsonRecordStack._lastJsonRecord!=null 
            && _jsonRecordStack._lastJsonRecord.isArrayFromField(fieldInParent)){
            return null;
        }
        return pop();
    }
    
    /**
     * Pops until a record matches the schema and returns that record. For example, with [root, a,
     * b] where only root matches, b, a and root are popped and root is returned. If the stack
     * empties first, the result is null.
     */
    protected JsonRecord pop(Schema schema){
        JsonRecord lastJsonRecord;
        do {
            if(_jsonRecordStack.isEmpty()){
                return null;
            }
            lastJsonRecord=pop();
        } while(!lastJsonRecord.match(schema));
        return lastJsonRecord;
    }

    @Override
    public void endMap(Schema schema, ParentInfo parentInfo) {
        if(_log.isDebugEnabled()) _log.debug("\t[E-M] "+JsonRecord.effectiveLabel(schema, parentInfo));

        // Mirrors endRecord: maps inside a dimension unwind the dimension stacks, and other maps
        // unwind the record stack.
        if(parentInfo instanceof ParentDimensionInfo){
            popDimension(getDimensionArraySchema(schema, parentInfo));
        } else {
            popJsonRecord(schema, parentInfo);
        }
    }

    @Override
    public void startMap(Schema elementSchema, ParentInfo parentInfo) {
        if(_log.isDebugEnabled()) _log.debug("\t[S-M] "+JsonRecord.effectiveLabel(elementSchema, parentInfo));

        if(parentInfo==null) {
            // 1 map - 1 json
            startRootMap(elementSchema);
        } else if(parentInfo instanceof ParentDimensionInfo){
            // Inside a dimension, the unpacked array schema is used in place of elementSchema,
            // both to open the dimension and to build the map under it.
            Schema currentSchema=unpackNullableUnion(parentInfo._arraySchema);
            JsonRecord parentRecord=addDimension(currentSchema, parentInfo);
            startMapInParent(parentRecord, currentSchema, parentInfo);
        } else {
            JsonRecord parentRecord = _jsonRecordStack.findParent(elementSchema, parentInfo);
            if(isChoiceField(parentInfo._field)){
                initializeJsonChoice(parentInfo._field, elementSchema, parentRecord);
            }
            startMapInParent(parentRecord, elementSchema, parentInfo);
        }
        
        handleStartNull(elementSchema, parentInfo);
    }

    /*
     * 
     * Common: json value
     */
    /*
     * NOTES - seed for choice branch
     */
    protected void initializeJsonChoice(Field choiceField, Schema schema, JsonRecord choiceJsonRecord) {
        // Each choice node is seeded only once. Records that already hold JSON, and array choice
        // fields, are left alone.
        if(choiceJsonRecord.json()!=null || isArray(choiceField)){
            return;
        }
        
        Schema alternativeSchema = getAlternativeBySchema(choiceField.schema(), schema);
        
        Schema choiceSchema=choiceField.schema();
        // When lookup by schema fails, the union's types are tried one by one with matchSchema
        // until one matches, and later types are then skipped. The field schema must be a union,
        // because getTypes is called on it.
        for(Schema altSchema:choiceSchema.getTypes()){
            if(alternativeSchema==null) {
                alternativeSchema = AvroSchemaUtils.matchSchema(schema, altSchema);
            }
        }
        // The node is an array or an object according to the chosen alternative, and addToParent
        // attaches it to the enclosing JSON.
        JsonRecord alternativeJsonRecord=choiceJsonRecord.json(aJson(isArray(alternativeSchema)));
        alternativeJsonRecord.addToParent();
    }


    /*
     * Primitive
     */
    @Override
    public void writePrimitive(Schema elementSchema, char[] chars, int start, int len, ParentInfo parentInfo) {
        // Builds the text from chars[start, start+len). This runs outside the try block, so a bad
        // range is not wrapped in SaxWriterException.
        String elementPimitiveValue=new String(chars, start, len);

        if(_log.isDebugEnabled()) _log.debug("\t[W-P] "+elementPimitiveValue);
        
        try {
        JsonRecord parentRecord = _jsonRecordStack.peek();
        // With no open record, the value is dropped without an error.
        if(parentRecord!=null){
            writePrimitiveInParent(parentRecord, elementSchema, elementPimitiveValue, parentInfo);
        }
        return;

        } catch (Exception e) {
            // Conversion failures carry the raw text in the ConversionError message.
            throw new SaxWriterException(Messages.getMessage("JsonSaxWriter.ConversionError", elementPimitiveValue), this, e);
        }
    }

    /*
     * 
     * common
     */
    @Override
    public boolean acceptsOutOfOrderFields() {
        // Always returns true, declaring that this writer accepts fields that arrive out of schema
        // order.
        return true;
    }
}
