/*
 * Reads JSON from a Source, splits it into root objects with a JsonRecordIterator, pairs each with
 * the Avro schema as a validated JsonRecord and emits SAX events to the content handler.
 * sendSaxEventsOnRecordField dispatches each field by kind; records, primitives, choices, maps and
 * array elements are left to subclasses, while missing and null values, arrays and element
 * start/end are handled here. matching reports unknown JSON keys and absent mandatory Avro fields
 * as warnings rather than stopping. The configuration's encoding governs how byte input is
 * decoded, so it must be set before parse.
 */
package org.talend.transform.io.json.input;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.AbstractSaxReader;
import org.talend.transform.io.json.JsonConfiguration;
import org.talend.transform.io.json.Messages;
import org.talend.transform.io.json.parse.JsonRecordIterator;
import org.talend.transform.io.json.parse.node.JsonNode;
import org.talend.transform.io.json.parse.node.JsonObjectNode;
import org.talend.transform.io.utils.SourceUtils;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public abstract class AbstractJsonSaxReader extends AbstractSaxReader {

    private static final Logger _log = LoggerFactory.getLogger(AbstractJsonSaxReader.class);
    private final Schema _avroSchema;

    /**
     * Default used until setConfiguration replaces it; within this class only its encoding is
     * read.
     */
    private JsonConfiguration _config = new JsonConfiguration();

    /**
     * A null schema is rejected; otherwise the root of the record element path becomes the
     * schema's original name.
     */
    public AbstractJsonSaxReader(Schema avroSchema) {
        if (avroSchema == null) {
            throw new IllegalArgumentException(Messages.getMessage("Json.SaxReader.InvalidAvroSchema", avroSchema));
        }
        this._avroSchema = avroSchema;
        setRecordElementPathToRoot(AvroSchemaUtils.getOriginalName(avroSchema));
    }

    @Override
    public void parse(Source source) throws IOException, SAXException {
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("[JSON-I] schema\n").append(this._avroSchema).toString());
        }
        parseJsonDocument(new JsonRecordIterator(), source);
    }

    protected void parseJsonDocument(JsonRecordIterator recordIterator, Source source) throws IOException, SAXException {
        // Any other Source kind is converted through an InputSource to a StreamSource so one
        // reader path serves all inputs.
        Reader reader = getReader((source instanceof StreamSource) ? (StreamSource) source :
                SourceUtils.toStreamSource(SourceUtils.toInputSource(source)));
        recordIterator.initialize(reader);
        // The iterator is initialized before the document starts; input holding no objects still
        // yields one startDocument/endDocument pair.
        startDocument();
        while (recordIterator.hasNext()) {
            JsonObjectNode jsonRootNode = recordIterator.next();
            parseJsonRoot(jsonRootNode);
        }
        endDocument();
    }

    private Reader getReader(StreamSource source) throws SAXException, IOException {
        // Priority is input stream, then system id opened as a URL, then reader. A null encoding
        // decodes bytes with the platform default charset; a supplied Reader is used as it is, so
        // the encoding does not apply to it. A source with none of the three raises SAXException.
        if (source.getInputStream() != null) {
            return (getConfiguration().encoding() == null) ? new InputStreamReader(source.getInputStream()) :
                    new InputStreamReader(source.getInputStream(), getConfiguration().encoding());
        } else if (source.getSystemId() != null) {
            return (getConfiguration().encoding() == null) ?
                    new InputStreamReader(new URL(source.getSystemId()).openStream()) :
                    new InputStreamReader(new URL(source.getSystemId()).openStream(), getConfiguration().encoding());
        } else if (source.getReader() != null) {
            return source.getReader();
        } else {
            throw new SAXException(Messages.getMessage("Json.SaxReader.UsupportedSource", source));
        }
    }

    //--------------------------------------------------------------------------------------------
    // JSON Input --> Avro Record --> SAX Events
    //--------------------------------------------------------------------------------------------

    public void parseJsonRoot(JsonObjectNode jsonRootNode) throws IOException, SAXException {
        // Each root object is wrapped in the parent elements and starts as a non-alternative
        // record field; validate() runs before any of its events are sent.
        startParentElements();
        JsonRecord jsonRecord = JsonRecord.instance().avro(_avroSchema, true).json(jsonRootNode).validate();
        sendSaxEventsOnRecordField(jsonRecord, false);
        endParentElements();
    }

    protected abstract boolean sendSaxEventsOnRecord(JsonRecord jsonRecord, boolean alternative)
            throws SAXException;

    public void setConfiguration(JsonConfiguration config) {
        this._config = config;
    }

    public JsonConfiguration getConfiguration() {
        return this._config;
    }

    //--------------------------------------------------------------------------------------------
    // Matching and alternative strategy based on Avro schema and JsonRecord
    //--------------------------------------------------------------------------------------------

    protected void matching(JsonRecord jsonRecord) throws SAXException {
        // Example: Avro fields id (mandatory) and note (optional) against JSON {id, extra} warn
        // only that extra is unknown, while JSON {note} warns that id is missing. Absent optional
        // fields are never reported.
        ArrayList<String> mandatoryAvroChildren = new ArrayList<String>();
        ArrayList<String> optionalAvroChildren = new ArrayList<String>();
        for (Schema.Field fieldInParentRecord : jsonRecord.avroFields()) {
            String avroChild = JsonRecord.toJsonName(fieldInParentRecord);
            if (AvroSchemaUtils.isOptional(fieldInParentRecord.schema())) {
                optionalAvroChildren.add(avroChild);
            } else {
                mandatoryAvroChildren.add(avroChild);
            }
        }
        // Each JSON key removes its match, so whatever mandatory names remain afterwards are the
        // missing ones.
        for (String jsonChild : jsonRecord.jsonFields().keySet()) {
            if (mandatoryAvroChildren.contains(jsonChild)) {
                mandatoryAvroChildren.remove(jsonChild);
            } else if (optionalAvroChildren.contains(jsonChild)) {
                optionalAvroChildren.remove(jsonChild);
            } else {
                notifyElemNotFound(jsonChild);
            }
        }
        for (String missingChild : mandatoryAvroChildren) {
            notifyElemMissing(missingChild);
        }
    }

    protected void notifyElemNotFound(String elem) throws SAXException {
        // Without an error handler the problem is dropped; with one it is only a warning, so
        // parsing goes on unless the handler throws. The exception carries no locator.
        if (getErrorHandler() != null) {
            getErrorHandler().warning(
                    new SAXParseException(Messages.getMessage("Json.SaxReader.UnknownElement", elem), null));
        }
    }

    protected void notifyElemMissing(String elem) throws SAXException {
        if (getErrorHandler() != null) {
            getErrorHandler().warning(
                    new SAXParseException(Messages.getMessage("Json.SaxReader.MissingElement", elem), null));
        }
    }

    protected void notifyElemData(String value) throws SAXException {
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder("\t :: ").append(value).toString());
        }
        // The whole value goes to the content handler in one characters call.
        _contentHandler.characters(value.toCharArray(), 0, value.length());
    }

    //--------------------------------------------------------------------------------------------
    // Handlers to control JSON and Avro Records
    //--------------------------------------------------------------------------------------------

    protected void sendSaxEventStart(JsonRecord jsonRecord) throws SAXException {
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder(" << ").append(jsonRecord).toString());
        }
        // Records without JSON emit no element; start and end test the same condition, so a paired
        // call stays balanced.
        if (jsonRecord.hasJson()) {
            super.startElement(jsonRecord.internalName());
        }
    }

    protected void sendSaxEventEnd(JsonRecord jsonRecord) throws SAXException {
        if (_log.isDebugEnabled()) {
            _log.debug(new StringBuilder(" >> ").append(jsonRecord).toString());
        }
        if (jsonRecord.hasJson()) {
            super.endElement(jsonRecord.internalName());
        }
    }

    //--------------------------------------------------------------------------------------------
    // JSON Input --> Avro Record --> SAX Events
    //--------------------------------------------------------------------------------------------

    protected boolean sendSaxEventsOnRecordField(JsonRecord childInputJsonRecord,
                                                 boolean alternative) throws SAXException {
        // Missing JSON emits nothing and returns false; explicit null emits a nil element and
        // returns true; otherwise the kind selects the handler, and a record matching no kind
        // returns false.
        if (childInputJsonRecord.isJsonMissing()) {
            return false;
        } else if (childInputJsonRecord.isJsonNull()) {
            emitNilElement(childInputJsonRecord.internalName());
            return true;
        } else {
            if (childInputJsonRecord.isPrimitive()) {
                return sendSaxEventsOnPrimitive(childInputJsonRecord);
            } else if (childInputJsonRecord.isRecord()) {
                return sendSaxEventsOnRecord(childInputJsonRecord, alternative);
            } else if (childInputJsonRecord.isArray()) {
                return sendSaxEventsOnArray(childInputJsonRecord);
            } else if (childInputJsonRecord.isMap()) {
                return sendSaxEventsOnMap(childInputJsonRecord);
            } else if (childInputJsonRecord.isChoice()) {
                return sendSaxEventsOnChoice(childInputJsonRecord);
            }
        }
        return false;
    }

    protected abstract boolean sendSaxEventsOnPrimitive(JsonRecord jsonRecord) throws SAXException;

    protected abstract boolean sendSaxEventsOnChoice(JsonRecord choiceJsonRecord)
            throws SAXException;

    protected abstract boolean sendSaxEventsOnMap(JsonRecord mapJsonRecord) throws SAXException;

    protected boolean sendSaxEventsOnArray(JsonRecord jsonRecord) throws SAXException {
        // An empty array still emits an empty element when the record has JSON, but returns false.
        // Null items become nil elements named after the array, and the element schema is resolved
        // once for all items.
        if (jsonRecord.jsonElements().isEmpty()) {
            sendSaxEventStart(jsonRecord);
            sendSaxEventEnd(jsonRecord);
            return false;
        }
        Schema elementSchema = jsonRecord.avroSchemaOfArrayElement();
        for (JsonNode childJsonNode : jsonRecord.jsonElements()) {
            if (childJsonNode.isNull()) {
                emitNilElement(jsonRecord.internalName());
            } else {
                sendSaxEventsOnArrayElement(jsonRecord, elementSchema, childJsonNode);
            }
        }
        return true;
    }

    protected abstract void sendSaxEventsOnArrayElement(JsonRecord jsonArrayRecord,
                                                        Schema elementSchema,
                                                        JsonNode arrayElementJsonNode) throws SAXException;

}
