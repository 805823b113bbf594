package org.talend.transform.io.json.input;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.json.JsonTool;
import org.talend.transform.io.json.Messages;
import org.talend.transform.io.json.parse.node.JsonNode;
import org.xml.sax.SAXException;

public class JsonSaxReader extends AbstractJsonSaxReader {

    public JsonSaxReader(Schema avroSchema) {
        super(avroSchema);
    }

    @Override
    /**
     * This is the main dispatching function, it calls the appropriate functions
     * 
     * @return true if the event has been sent, false otherwise (for choice)
     */
    protected boolean sendSaxEventsOnRecord(JsonRecord jsonRecord, boolean isAlternative)
            throws SAXException {
        if (getConfiguration().isMatching()) {
            matching(jsonRecord);
        }
        sendSaxEventStart(jsonRecord);
        for (Schema.Field fieldInParentRecord : jsonRecord.avroFields()) {
            JsonNode childjsonNode = isAlternative ? jsonRecord.getJsonAlternativeChild(fieldInParentRecord) : jsonRecord
                    .getJsonRegularChild(fieldInParentRecord);
            JsonRecord childInputJsonRecord = JsonRecord.instance().json(childjsonNode)
                    .avro(fieldInParentRecord, true).validate();
            // we enter the recursive mode
            sendSaxEventsOnRecordField(childInputJsonRecord, isAlternative);
        }
        sendSaxEventEnd(jsonRecord);
        return true;
    }

    /**
     * Sends SAX events for each child json object
     * <p>
     * Example:
     * 
     * <pre>
     * {@code
     *     <Map Name="phonemap">
     *         <entry>
     *             <key>home</key>
     *             <value>home-number</value>
     *         </entry>
     *         <entry>
     *             <key>home</key>
     *             <value>other-number</value>
     *         </entry>
     *     </Map>
     * }
     * </pre>
     * 
     */
    @Override
    protected boolean sendSaxEventsOnMap(JsonRecord jsonRecord) throws SAXException {
        sendSaxEventStart(jsonRecord);
        // should contains only Pairs
        for (Map.Entry<String, JsonNode> entry : jsonRecord.jsonFields().entrySet()) {
            sendSaxEventStartOnMapEntry(jsonRecord.json(), entry.getKey());
            // Key
            sendSaxEventOnMapKey(jsonRecord.json(), entry.getKey());
            // Value
            sendSaxEventsOnMapValue(jsonRecord.avroSchemaOfMapValue(), entry.getValue());
            sendSaxEventEndOnMapEntry(jsonRecord.json(), entry.getKey());
        }
        sendSaxEventEnd(jsonRecord);
        return true;
    }

    protected void sendSaxEventOnMapKey(JsonNode json, String entrykey) throws SAXException {
        startElement("key");
        notifyElemData(entrykey);
        endElement("key");
    }

    protected void sendSaxEventEndOnMapEntry(JsonNode json, String entrykey) throws SAXException {
        endElement("entry");
    }

    protected void sendSaxEventStartOnMapEntry(JsonNode json, String entrykey) throws SAXException {
        startElement("entry");
    }

    protected void sendSaxEventsOnMapValue(Schema valueSchema, JsonNode valueJson) throws SAXException {
        if (valueJson.isNull()) {
            emitNilElement("value");
            return;
        }
        JsonRecord valueJsonRecord = JsonRecord.instance().name("value", "value").json(valueJson).avro(valueSchema, false)
                .validate();
        if (valueJsonRecord.isChoice()) {
            // special treatment of choice
            sendSaxEventsOnMapValueChoice(valueJsonRecord, valueJson);
        } else {
            sendSaxEventsOnRecordField(valueJsonRecord, false);
        }
    }

    /**
     * 
     * @param choiceJsonRecord
     *            , has a valid Avro Union schema, even if it is not a regular form,
     *            it is a bizarre union
     * @param alternativeJson
     * @throws SAXException
     */
    protected void sendSaxEventsOnMapValueChoice(JsonRecord choiceJsonRecord, JsonNode alternativeJson)
            throws SAXException {
        // example : [string, {"type":"array","items":"string"}]
        // json would be a string, or an array
        sendSaxEventStart(choiceJsonRecord);
        // here we must lookup for the alternative Schema which match the json : 'value'
        Schema alternativeSchema = JsonTool.alternativeSchema(alternativeJson, choiceJsonRecord.getAvroSchema());
        if (alternativeSchema != null) {
            JsonRecord alternativeJsonRecord = JsonRecord.instance().json(alternativeJson).avro(alternativeSchema, true).validate();
            sendSaxEventsOnRecordField(alternativeJsonRecord, true);
        } else if (getConfiguration().isMatching()) {
            this.notifyElemNotFound(Messages.getMessage("Json.SaxReader.UnknownAlternative", choiceJsonRecord));
        }
        sendSaxEventEnd(choiceJsonRecord);
    }

    @Override
    /**
     * Here we handle the XML convention : we should have only one key Some day,
     * real unions should be handled
     */
    protected boolean sendSaxEventsOnChoice(JsonRecord choiceJsonRecord) throws SAXException {
        sendSaxEventStart(choiceJsonRecord);
        if (choiceJsonRecord.hasAlternativePrimitive()) {
            // example : [null, string]
            Schema alternativeSchema = JsonTool.alternativeSchema(choiceJsonRecord.json(), choiceJsonRecord.getAvroSchema());
            if (alternativeSchema != null) {
                // The schema could not match anything in case of type evolution
                JsonRecord alternativeRecord = JsonRecord.instance().json(choiceJsonRecord.json())
                        .avro(alternativeSchema, true);
                sendSaxEventsOnPrimitive(alternativeRecord);
            } else if (getConfiguration().isMatching()) {
                this.notifyElemNotFound(Messages.getMessage("Json.SaxReader.UnknownAlternative", choiceJsonRecord));
            }
        } else if (choiceJsonRecord.hasAlternativeArray()) {
            // example : [null, {"type":"array","items":"string"}
            Schema alternativeSchema = JsonTool.alternativeSchema(choiceJsonRecord.json(), choiceJsonRecord.getAvroSchema());
            if (alternativeSchema != null) {
                // The schema could not match anything in case of type evolution
                JsonRecord alternativeRecord = JsonRecord.instance().json(choiceJsonRecord.json())
                        .avro(alternativeSchema, true).validate();
                sendSaxEventsOnArray(alternativeRecord);
            } else if (getConfiguration().isMatching()) {
                this.notifyElemNotFound(Messages.getMessage("Json.SaxReader.UnknownAlternative", choiceJsonRecord));
            }
        } else if (choiceJsonRecord.hasAlternativeObject()) {
            // example : [null, {"type":"record","fields":[{"name":"a","type":"string"}]}
            for (Map.Entry<String, JsonNode> entry : choiceJsonRecord.jsonFields().entrySet()) {
                // now, we have two cases to consider based wether the root name of the
                // alternative encoding is already available in the json data
                Schema alternativeSchema = choiceJsonRecord.alternativeSchema(entry.getKey());
                if (alternativeSchema != null) {
                    // example : {"Person": { "name":"a", "type":"string"} }

                    JsonRecord alternativeRecord = JsonRecord
                            .instance()
                            .name(AvroSchemaUtils.getOriginalName(AvroSchemaUtils.getItemSchema(alternativeSchema)),
                                    entry.getKey()).json(entry.getValue()).avro(alternativeSchema, false).validate();
                    sendSaxEventsOnRecordField(alternativeRecord, true);
                } else if (getConfiguration().isMatching()) {
                    this.notifyElemNotFound(Messages.getMessage("Json.SaxReader.UnknownAlternative", entry.getKey()));
                }
            }
        }
        sendSaxEventEnd(choiceJsonRecord);
        return true;
    }

    @Override
    /**
     * Json Arrays didn't contain explictly the <item> tag
     * So we are abstracted of their appearances (?)
     * *New* : it appears that
     * 
     * <pre>
     * {@code
     * "phones":[
     *       "number1",
     *       "number2"
     *     ]
     * }
     * </pre>
     * 
     * is in fact a flattened form of
     * 
     * 
     * <pre>
     * {@code
     * <phones>
     *     <item>number1</item>
     *     <item>number2</item>
     * </phones>
     * }
     * </pre>
     * 
     */
    protected void sendSaxEventsOnArrayElement(JsonRecord jsonRecord, Schema elementSchema, JsonNode childJsonNode)
            throws SAXException {
        if (jsonRecord.isArrayOfChoice()) {
            sendSaxEventStart(jsonRecord);
            // choice element
            // FIXME, use the real name to fetch the schema => LookupGet
            Schema alternativeSchema = JsonTool.alternativeSchema(childJsonNode, elementSchema);
            if (alternativeSchema != null) {
                String interName = AvroSchemaUtils.getOriginalName(AvroSchemaUtils.getInnerMostItemSchema(alternativeSchema));
                String exterName = AvroSchemaUtils.getExternalName(AvroSchemaUtils.getInnerMostItemSchema(alternativeSchema));
                // we remove the Array indirection
                JsonRecord alternativeRecord = JsonRecord.instance().name(interName, exterName)
                        .json(childJsonNode).avro(JsonTool.tightSchema(alternativeSchema), false).validate();
                sendSaxEventsOnRecordField(alternativeRecord, true);
            } else if (getConfiguration().isMatching()) {
                this.notifyElemNotFound(Messages.getMessage("Json.SaxReader.UnknownAlternative", jsonRecord));
            }
            sendSaxEventEnd(jsonRecord);
        } else if (jsonRecord.isDimension()) {
            // handling array of array
            JsonRecord subArrayJsonRecord = JsonRecord.instance().name(jsonRecord.internalName(), jsonRecord.externalName())
                    .json(childJsonNode).avro(elementSchema, false).validate();
            // when isDimension then jsonRecord is VALUE_RECORD
            sendSaxEventStart(subArrayJsonRecord);
            sendSaxEventsOnRecordField(subArrayJsonRecord, false);
            sendSaxEventEnd(subArrayJsonRecord);
        } else {
            // common case
            JsonRecord childJsonRecord = JsonRecord.instance().name(jsonRecord.internalName(), jsonRecord.externalName())
                    .json(childJsonNode).avro(elementSchema, false).validate();
            sendSaxEventsOnRecordField(childJsonRecord, false);
        }
    }

    @Override
    protected boolean sendSaxEventsOnPrimitive(JsonRecord jsonRecord) throws SAXException {
        sendSaxEventStart(jsonRecord);
        notifyElemData(jsonRecord.jsonText());
        sendSaxEventEnd(jsonRecord);
        return true;
    }

}
