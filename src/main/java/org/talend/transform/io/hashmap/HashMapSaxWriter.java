package org.talend.transform.io.hashmap;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.AvroUtils;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.SaxWriterEventInfo;
import org.xml.sax.SAXException;

/**
 * Generates HashMaps from SAX events.
 */
public class HashMapSaxWriter extends AbstractSaxWriter {

    /**
     * The list of Maps generated
     */
    private List<Object> _outputMapsList;

    /**
     * The map which represent the current record
     */
    private Map<String, Object> _currentMap;

    /**
     * The maps of the records and maps that enclose the current one, the innermost first
     */
    private LinkedList<Map<String, Object>> _parentMaps = new LinkedList<>();

    /**
     * The current field value read with a `writePrimitive` call
     */
    protected Object _fieldValue;

    public HashMapSaxWriter(Schema schema, ObjectResult objectResult) {
        super(schema);
        setObjectResult(objectResult); // Set the maps destination list
    }

    private void setObjectResult(ObjectResult objectResult) {
        if (objectResult == null) { // Ignore
            return;
        }
        Object object = objectResult.getObject();
        if (object == null) { // Create the list if it does not exist
            _outputMapsList = new LinkedList<>();
            objectResult.setObject(_outputMapsList);
        } else if (object instanceof List) { // Append the maps to the list
            _outputMapsList = (List) object;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startWriter() {
        // Ignore
    }

    /**
     * A record is found we create a new map; the map of an enclosing record is kept.
     *
     * @param schema The name and namespace of the map (ignored for now)
     * @param parentInfo The parent info event.
     */
    @Override
    public void startRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        if (parentInfo != null) {
            _parentMaps.push(_currentMap);
        }
        _currentMap = new LinkedHashMap<>();
    }

    /**
     * We stop to read data of a record: the map of a root record is added to the map list, the map of a nested record
     * is the value of its field in the enclosing map.
     *
     * @param schema The name and namespace of the map (ignored for now)
     * @param parentInfo The parent info event.
     */
    @Override
    public void endRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        if (parentInfo != null) {
            Map<String, Object> map = _currentMap;
            _currentMap = _parentMaps.pop();
            put(parentInfo, map);
        } else if (_outputMapsList != null && _currentMap != null) {
            _outputMapsList.add(_currentMap);
            _currentMap = null;
        }
    }

    /**
     * A map is found we create a new map, as for a nested record.
     *
     * @param schema The name and namespace of the map (ignored for now)
     * @param parentInfo The parent info event.
     */
    @Override
    public void startMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        startRecord(schema, parentInfo);
    }

    /**
     * The map is the value of its field in the enclosing map, see endRecord.
     *
     * @param schema The name and namespace of the map (ignored for now)
     * @param parentInfo The parent info event.
     */
    @Override
    public void endMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        endRecord(schema, parentInfo);
    }

    @Override
    public void startDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // Ignore
    }

    @Override
    public void endDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // Ignore
    }

    /**
     * Initialize the current field value to null.
     *
     * @param schema The name and namespace of the map (ignored for now)
     * @param parentInfo The parent info event.
     */
    @Override
    public void startPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        _fieldValue = null;
    }

    /**
     * Add the value (or null if no value) to the map.
     *
     * @param schema The name and namespace of the map (ignored for now)
     * @param parentInfo The parent info event.
     */
    @Override
    public void endPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        put(parentInfo, _fieldValue);
    }

    /**
     * Puts a value in the current map under the name of its field, or its key in a map; the items of an array go to a
     * list.
     */
    private void put(SaxWriterEventInfo.ParentInfo parentInfo, Object value) {
        String name = parentInfo.getField() != null ? parentInfo.getField().name() : parentInfo.getKey();
        if (AvroSchemaUtils.isArray(AvroSchemaUtils.getMandatorySchema(parentInfo.getSchema()))) {
            ((List<Object>) _currentMap.computeIfAbsent(name, k -> new LinkedList<>())).add(value);
        } else {
            _currentMap.put(name, value);
        }
    }

    /**
     * Write the primitive in the HashMap according to the schema.
     *
     * @param schema The name and namespace of the map (ignored for now)
     * @param chars The buffer with the value in string format.
     * @param start Then offset.
     * @param len The length of the string
     * @param parentInfo The parent info event.
     */
    @Override
    public void writePrimitive(Schema schema, char[] chars, int start, int len, SaxWriterEventInfo.ParentInfo parentInfo) {
        _fieldValue = convert(schema, chars, start, len);
    }

    @Override
    public boolean acceptsOutOfOrderFields() {
        return false;
    }

    /**
     * Convert string to java objects taking care of the dataschema talend properties.
     *
     * @param schema The data schema.
     * @param chars The buffer with the value in string format.
     * @param start Then offset.
     * @param len The length of the string
     * @return The supported java object.
     */
    private Object convert(Schema schema, char[] chars, int start, int len) {
        String value = new String(chars, start, len); // Convert the string value
        if (AvroSchemaUtils.isByteType(schema)) {
            return new Byte(value);
        } else if (AvroSchemaUtils.isCharacterType(schema)) {
            return (value.length() >= 1) ? new Character(value.charAt(0)) : null;
        } else if (AvroSchemaUtils.isShortType(schema)) {
            return new Short(value);
        } else if (AvroSchemaUtils.isDecimal(schema)) {
            return new BigDecimal(value);
        } else if (AvroSchemaUtils.isDate(schema)) { // Here we use the talend property
            return convertToDate(schema, value);
        } else if (AvroSchemaUtils.isTimeMillis(schema)) { // Only T XX:YY:ZZ[.MMM][TZ]
            return toDateT(value);
        } else if (AvroSchemaUtils.isTimestampMillis(schema)) { // Here we use the talend property
            return convertToDateTime(schema.getProp("talend.data.format"), value);
        }
        return AvroUtils.toAvroValue(schema, chars, start, len);
    }

    private Object convertToDate(Schema schema, String value) {
        String dataFormat = schema.getProp("talend.data.format");
        if ("calendar".equals(dataFormat)) {
            return toCalendar(value);
        }
        // Default to Date
        return toDate(value);
    }

    private Object convertToDateTime(String dataFormat, String value){
        if ("calendar".equals(dataFormat)) { // Here we use the talend property
            return toCalendar(value);
        } else if ("timestamp".equals(dataFormat)) {
            return toTimestamp(value);
        }
        return toDate(value);
    }

    private Date toDateT(String iso8601) {
        DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeParser();
        DateTime dateTime = dateTimeFormatter.parseDateTime("T" + iso8601);
        return dateTime.toDate();
    }

    private Calendar toCalendar(String iso8601) {
        DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeParser();
        DateTime dateTime = dateTimeFormatter.parseDateTime(iso8601);
        return dateTime.toCalendar(null);
    }

    private Timestamp toTimestamp(String iso8601) {
        DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeParser();
        DateTime dateTime = dateTimeFormatter.parseDateTime(iso8601);
        return new Timestamp(dateTime.getMillis());
    }

    public static Date toDate(String iso8601) {
        DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTimeParser();
        DateTime dateTime = dateTimeFormatter.parseDateTime(iso8601);
        return dateTime.toDate();
    }

    @Override
    public void endWriter() {
        // Ignore
    }
}
