package org.talend.transform.io;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroLocationBuilder;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.SaxWriterEventInfo.ParentDimensionInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentMapInfo;
import org.talend.transform.io.SaxWriterEventInfo.ParentRecordInfo;
import org.talend.transform.io.context.ElementContext;
import org.talend.transform.io.context.MapContext;
import org.talend.transform.io.context.PrimitiveContext;
import org.talend.transform.io.context.RecordContext;
import org.talend.transform.io.context.StateContext;
import org.talend.transform.runtime.common.MapExecutionRuntimeContextManager;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the writers driven by an Avro schema. It turns the SAX events into writer events:
 * <ul>
 * <li>each root element named after the root schema is a root value (parent info null);</li>
 * <li>child elements of a record are matched to its fields by original name (an invisible field's element is named
 * after its schema); every element of an array field is an item, an array item that is an array is a dimension;</li>
 * <li>a map holds {@code entry} elements of a {@code key} and a {@code value};</li>
 * <li>a choice is bracketed by startUnion/endUnion, its alternative is named by the child element; the alternative's
 * events carry the parent info of the choice;</li>
 * <li>the text of a primitive is written once, when the element ends; an empty or nil element writes nothing.</li>
 * </ul>
 * Elements that match nothing are signalled and skipped with their subtree. Namespaces are ignored.
 */
public abstract class AbstractSaxWriter extends DefaultHandler implements SaxWriter, SaxWriterContextStatus {

    private static final Logger _log = LoggerFactory.getLogger(AbstractSaxWriter.class);

    private static final String ATTRIBUTES = "Attributes";

    private static final String MAP_ENTRY = "entry";

    private static final String MAP_KEY = "key";

    private static final String MAP_VALUE = "value";

    private static final String OSDT_PREFIX = "__osdt";

    private static final Schema KEY_SCHEMA = Schema.create(Schema.Type.STRING);

    /** Location segments an element pushed */
    private static final int ROOT_SEGMENT = 1;

    private static final int FIELD_SEGMENT = 2;

    private static final int ALTERNATIVE_SEGMENT = 4;

    private final Schema _rootSchema;

    private final Deque<StateContext> _contexts = new ArrayDeque<>();

    private AvroLocationBuilder _location = new AvroLocationBuilder();

    private SaxWriterErrorHandler _errorHandler;

    protected AbstractSaxWriter(Schema rootSchema) {
        _rootSchema = rootSchema;
    }

    // ------------------------------------------------------------------------------------------
    // Writer events
    // ------------------------------------------------------------------------------------------

    public abstract void startWriter();

    public abstract void endWriter();

    public abstract void startRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    public abstract void endRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    public abstract void startMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    public abstract void endMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    public abstract void startDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    public abstract void endDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    public abstract void startPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    public abstract void endPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    public abstract void writePrimitive(Schema schema, char[] chars, int start, int len,
            SaxWriterEventInfo.ParentInfo parentInfo);

    /**
     * @return true if the fields of a record may come in any order, false if a field before the current one is an
     *         error
     */
    public abstract boolean acceptsOutOfOrderFields();

    /**
     * A choice starts; the events of its alternative follow, with the same parent info.
     */
    public void startUnion(Schema unionSchema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // nothing by default
    }

    public void endUnion(Schema unionSchema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // nothing by default
    }

    // ------------------------------------------------------------------------------------------
    // Helpers for the writers
    // ------------------------------------------------------------------------------------------

    public Schema getRootSchema() {
        return _rootSchema;
    }

    /**
     * @return the Avro location of the current element, as {@link AvroLocationBuilder} builds it
     */
    public String getCurrentLocation() {
        return _location.get();
    }

    /**
     * @return the XML attributes of the current record element, keyed by the name of their field in the invisible
     *         {@code Attributes} record; xsi, xmlns and {@code __osdt} attributes excluded
     */
    public Map<String, String> getXmlAttributes() {
        StateContext context = _contexts.peek();
        return context == null ? Collections.<String, String> emptyMap() : context.getXmlAttributes();
    }

    /**
     * @return true if the current element has {@code xsi:nil="true"}
     */
    public boolean isNilElement() {
        StateContext context = _contexts.peek();
        return context != null && context.isNil();
    }

    /**
     * Reports an error that does not stop the writer.
     */
    public void signalError(int code, String message) {
        if (_errorHandler != null) {
            _errorHandler.signalError(code, message, getCurrentLocation());
        } else if (MapExecutionRuntimeContextManager.get() != null) {
            MapExecutionRuntimeContextManager.get().addItem(SeverityLevel.ERROR, code).addDescription(200, message);
        } else {
            _log.error(new StringBuilder().append(code).append(": ").append(message).append(" (")
                    .append(getCurrentLocation()).append(")").toString());
        }
    }

    @Override
    public String reportStatus() {
        return getCurrentLocation();
    }

    @Override
    public void setErrorHandler(SaxWriterErrorHandler errorHandler) {
        _errorHandler = errorHandler;
    }

    @Override
    public SaxWriterErrorHandler getErrorHandler() {
        return _errorHandler;
    }

    // ------------------------------------------------------------------------------------------
    // SAX events
    // ------------------------------------------------------------------------------------------

    @Override
    public void startDocument() throws SAXException {
        _contexts.clear();
        _location = new AvroLocationBuilder();
        startWriter();
    }

    @Override
    public void endDocument() throws SAXException {
        endWriter();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        String name = localName(localName, qName);
        StateContext parent = _contexts.peek();
        if (parent == null) {
            startRootElement(name, attributes);
            return;
        }
        switch (parent.getState()) {
        case RECORD:
            startFieldElement((RecordContext) parent, name, attributes);
            break;
        case UNION:
            startAlternativeElement(parent, name, attributes);
            break;
        case DIMENSION:
            ParentInfo info = parent.getParentInfo();
            startValue(parent.getSchema().getElementType(),
                    new ParentDimensionInfo(parent.getSchema(), info == null ? null : info.getField()), attributes, 0);
            break;
        case MAP:
            if (MAP_ENTRY.equals(name)) {
                _contexts.push(new MapContext(parent.getSchema(), SaxWriterState.MAP_ENTRY));
            } else {
                skipElement(name, true);
            }
            break;
        case MAP_ENTRY:
            startMapEntryChild((MapContext) parent, name, attributes);
            break;
        case SKIP:
            skipElement(name, false);
            break;
        default:
            skipElement(name, true);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        StateContext context = _contexts.peek();
        if (context instanceof PrimitiveContext) {
            ((PrimitiveContext) context).append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        StateContext context;
        do {
            context = _contexts.peek();
            if (context == null) {
                return;
            }
            endContext(context);
            _contexts.pop();
            if (context.getState() == SaxWriterState.MAP_KEY) {
                ((MapContext) _contexts.peek()).setKey(((PrimitiveContext) context).getText());
            }
            // an implicit choice ends with its alternative
        } while (!_contexts.isEmpty() && _contexts.peek().isImplicit());
    }

    // ------------------------------------------------------------------------------------------
    // State machine
    // ------------------------------------------------------------------------------------------

    private void startRootElement(String name, Attributes attributes) {
        if (!name.equals(AvroSchemaUtils.getOriginalName(_rootSchema))) {
            skipElement(name, true);
            return;
        }
        _location.startRoot(_rootSchema.getName());
        startValue(_rootSchema, null, attributes, ROOT_SEGMENT);
    }

    /**
     * A child element of a record: a field, or the alternative of an invisible choice field.
     */
    private void startFieldElement(RecordContext record, String name, Attributes attributes) {
        Field field = record.lookupFieldFast(name, -1);
        if (field != null && (AvroSchemaUtils.isInvisible(field) || !isStartable(record, field))) {
            field = null;
        }
        Schema alternative = null;
        if (field == null) {
            for (Field f : record.getStartableFields()) {
                if (!AvroSchemaUtils.isInvisible(f)) {
                    if (name.equals(AvroSchemaUtils.getOriginalName(f))) {
                        field = f;
                        break;
                    }
                } else if (!ATTRIBUTES.equals(f.name())) {
                    // an invisible field has no element of its own: the element is named after its schema
                    Schema item = getItemSchema(f.schema());
                    if (AvroSchemaUtils.isChoice(item)) {
                        alternative = AvroSchemaUtils.getAlternativeByName(item, name);
                    }
                    if (alternative != null || name.equals(AvroSchemaUtils.getOriginalName(item))) {
                        field = f;
                        break;
                    }
                }
            }
        }
        if (field == null) {
            skipElement(name, true);
            return;
        }
        record.setFieldPos(field.pos());
        _location.startField(field.name());
        ParentInfo info = new ParentRecordInfo(field);
        Schema item = getItemSchema(field.schema());
        if (alternative == null) {
            startValue(item, info, attributes, FIELD_SEGMENT);
        } else {
            startValue(item, info, null, FIELD_SEGMENT);
            StateContext union = _contexts.peek();
            union.setImplicit(true);
            startAlternative(union, alternative, attributes);
        }
    }

    /**
     * A child element of a choice element: the alternative named like it.
     */
    private void startAlternativeElement(StateContext union, String name, Attributes attributes) {
        Schema alternative = AvroSchemaUtils.getAlternativeByName(union.getSchema(), name);
        if (alternative == null) {
            skipElement(name, true);
            return;
        }
        startAlternative(union, alternative, attributes);
    }

    /**
     * Starts the alternative of a choice; its location segment is its index in the union.
     */
    private void startAlternative(StateContext union, Schema alternative, Attributes attributes) {
        List<Schema> types = union.getSchema().getTypes();
        int index = 0;
        while (index < types.size() && types.get(index) != alternative && !(AvroSchemaUtils.isTypeWrapper(
                types.get(index)) && AvroSchemaUtils.unwrapSchema(types.get(index)) == alternative)) {
            index++;
        }
        _location.startAlternative(index);
        startValue(getItemSchema(AvroSchemaUtils.unwrapSchemaIfWrapped(alternative)), union.getParentInfo(),
                attributes, ALTERNATIVE_SEGMENT);
    }

    private void startMapEntryChild(MapContext entry, String name, Attributes attributes) {
        if (MAP_KEY.equals(name)) {
            _contexts.push(new PrimitiveContext(KEY_SCHEMA, SaxWriterState.MAP_KEY));
        } else if (MAP_VALUE.equals(name) && entry.getKey() != null) {
            Schema valueSchema = AvroSchemaUtils.getMandatorySchema(entry.getSchema().getValueType());
            startValue(getItemSchema(valueSchema), new ParentMapInfo(entry.getKey(), valueSchema), attributes, 0);
        } else {
            skipElement(name, true);
        }
    }

    /**
     * Starts one value (an item, if the slot is an array) after its location segments were pushed.
     */
    private void startValue(Schema itemSchema, ParentInfo info, Attributes attributes, int locationSegments) {
        Schema schema = AvroSchemaUtils.getMandatorySchema(itemSchema);
        StateContext context;
        switch (schema.getType()) {
        case RECORD:
            context = new RecordContext(schema, SaxWriterState.RECORD, acceptsOutOfOrderFields(), true);
            context.setXmlAttributes(xmlAttributes(schema, attributes));
            break;
        case MAP:
            context = new MapContext(schema, SaxWriterState.MAP);
            break;
        case ARRAY:
            context = new ElementContext(schema, SaxWriterState.DIMENSION);
            break;
        case UNION:
            context = new ElementContext(schema, SaxWriterState.UNION);
            break;
        default:
            context = new PrimitiveContext(schema, SaxWriterState.PRIMITIVE);
        }
        context.setParentInfo(info);
        context.setLocationSegments(locationSegments);
        context.setNil(isNil(attributes));
        _contexts.push(context);

        switch (context.getState()) {
        case RECORD:
            startRecord(schema, info);
            break;
        case MAP:
            startMap(schema, info);
            break;
        case DIMENSION:
            startDimension(schema, info);
            break;
        case UNION:
            startUnion(schema, info);
            break;
        default:
            startPrimitive(schema, info);
        }
    }

    private void endContext(StateContext context) {
        Schema schema = context.getSchema();
        ParentInfo info = context.getParentInfo();
        switch (context.getState()) {
        case RECORD:
            endRecord(schema, info);
            break;
        case MAP:
            endMap(schema, info);
            break;
        case DIMENSION:
            endDimension(schema, info);
            break;
        case UNION:
            endUnion(schema, info);
            break;
        case PRIMITIVE:
            String text = ((PrimitiveContext) context).getText();
            if (!context.isNil() && !text.isEmpty()) {
                writePrimitive(schema, text.toCharArray(), 0, text.length(), info);
            }
            endPrimitive(schema, info);
            break;
        default:
            break;
        }
        int segments = context.getLocationSegments();
        if ((segments & ALTERNATIVE_SEGMENT) != 0) {
            _location.endAlternative();
        }
        if ((segments & FIELD_SEGMENT) != 0) {
            _location.endField();
        }
        if ((segments & ROOT_SEGMENT) != 0) {
            _location.endRoot();
        }
    }

    private void skipElement(String name, boolean signal) {
        if (signal) {
            signalError(StatusItem.EXTRA_ELEMENT, "Unexpected element " + name);
        }
        _contexts.push(new ElementContext(null, SaxWriterState.SKIP));
    }

    private boolean isStartable(RecordContext record, Field field) {
        Field current = record.getCurrentField();
        return acceptsOutOfOrderFields() || current == null || field.pos() >= current.pos();
    }

    /**
     * @return the schema of one occurrence of a slot: the item of an array, optional unions unwrapped
     */
    private static Schema getItemSchema(Schema slotSchema) {
        Schema schema = AvroSchemaUtils.getMandatorySchema(slotSchema);
        return schema.getType() == Schema.Type.ARRAY ? AvroSchemaUtils.getMandatorySchema(schema.getElementType())
                : schema;
    }

    private static String localName(String localName, String qName) {
        if (localName != null && !localName.isEmpty()) {
            return localName;
        }
        return qName.substring(qName.indexOf(':') + 1);
    }

    private static boolean isNil(Attributes attributes) {
        if (attributes == null) {
            return false;
        }
        for (int i = 0; i < attributes.getLength(); i++) {
            if (isXsi(attributes, i) && "nil".equals(localName(attributes.getLocalName(i), attributes.getQName(i)))) {
                String value = attributes.getValue(i);
                return "true".equals(value) || "1".equals(value);
            }
        }
        return false;
    }

    private static boolean isXsi(Attributes attributes, int i) {
        return XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI.equals(attributes.getURI(i))
                || attributes.getQName(i).startsWith("xsi:");
    }

    /**
     * @return the attributes that have a field in the invisible Attributes record of the record schema
     */
    private static Map<String, String> xmlAttributes(Schema recordSchema, Attributes attributes) {
        Field attributesField = recordSchema.getField(ATTRIBUTES);
        if (attributes == null || attributes.getLength() == 0 || attributesField == null
                || !AvroSchemaUtils.isInvisible(attributesField)) {
            return Collections.emptyMap();
        }
        Schema attributesSchema = AvroSchemaUtils.getMandatorySchema(attributesField.schema());
        if (attributesSchema.getType() != Schema.Type.RECORD) {
            return Collections.emptyMap();
        }
        Map<String, String> result = new LinkedHashMap<>();
        for (int i = 0; i < attributes.getLength(); i++) {
            String qName = attributes.getQName(i);
            String name = localName(attributes.getLocalName(i), qName);
            if (isXsi(attributes, i) || "xmlns".equals(qName) || qName.startsWith("xmlns:")
                    || name.startsWith(OSDT_PREFIX)) {
                continue;
            }
            for (Field field : attributesSchema.getFields()) {
                String originalName = AvroSchemaUtils.getOriginalName(field);
                if (originalName.equals(name) || originalName.equals(qName)) {
                    result.put(field.name(), attributes.getValue(i));
                    break;
                }
            }
        }
        return result;
    }
}
