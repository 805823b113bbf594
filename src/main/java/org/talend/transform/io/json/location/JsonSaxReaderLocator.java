/*
 * Adds locations to the JSON SAX reader. One LocatorImpl is handed to the content handler at
 * startDocument and moved to each JSON value's line and column before its element starts or is
 * matched. The warnings for unknown or missing elements, and the parse errors, are
 * SAXParseExceptions built on that same locator, so they report the last located position.
 */
package org.talend.transform.io.json.location;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.xml.transform.Source;

import org.apache.avro.Schema;
import org.codehaus.jackson.JsonLocation;
import org.codehaus.jackson.JsonProcessingException;
import org.talend.transform.io.json.Messages;
import org.talend.transform.io.json.input.JsonRecord;
import org.talend.transform.io.json.input.JsonSaxReader;
import org.talend.transform.io.json.parse.node.JsonNode;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.LocatorImpl;

/**
 * A JSON reader that tells where it is in the JSON text: the content handler gets a locator on the line and column of
 * the JSON value of the element being started, and the warnings and the errors of the text carry them.
 */
public class JsonSaxReaderLocator extends JsonSaxReader {

    /**
     * The content handler holds this same object, so its values change as parsing advances; a
     * handler that needs to keep a position must copy it.
     */
    private final LocatorImpl _locator = new LocatorImpl();

    public JsonSaxReaderLocator(Schema avroSchema) {
        super(avroSchema);
    }

    @Override
    public void parse(Source source) throws IOException, SAXException {
        _locator.setSystemId(source.getSystemId());
        _locator.setLineNumber(1);
        _locator.setColumnNumber(1);
        try {
            super.parse(source);
        } catch (UncheckedIOException e) {
            if (e.getCause() instanceof JsonProcessingException) {
                JsonProcessingException jsonException = (JsonProcessingException) e.getCause();
                JsonLocation location = jsonException.getLocation();
                if (location != null) {
                    _locator.setLineNumber(location.getLineNr());
                    _locator.setColumnNumber(location.getColumnNr());
                }
                throw new SAXParseException(jsonException.getMessage(), _locator, jsonException);
            }
            throw e.getCause();
        }
    }

    @Override
    protected void startDocument() throws SAXException {
        // Set before the parent's startDocument so the handler already has the locator when that
        // event arrives.
        _contentHandler.setDocumentLocator(_locator);
        super.startDocument();
    }

    @Override
    protected void matching(JsonRecord jsonRecord) throws SAXException {
        // The value is located first so that the parent's events and warnings see its position.
        locate(jsonRecord.json());
        super.matching(jsonRecord);
    }

    @Override
    protected void sendSaxEventStart(JsonRecord jsonRecord) throws SAXException {
        locate(jsonRecord.json());
        super.sendSaxEventStart(jsonRecord);
    }

    @Override
    protected void notifyElemNotFound(String elem) throws SAXException {
        warning(Messages.getMessage("Json.SaxReader.UnknownElement", elem));
    }

    @Override
    protected void notifyElemMissing(String elem) throws SAXException {
        warning(Messages.getMessage("Json.SaxReader.MissingElement", elem));
    }

    private void warning(String message) throws SAXException {
        // Without an error handler the warning is dropped.
        if (getErrorHandler() != null) {
            getErrorHandler().warning(new SAXParseException(message, _locator));
        }
    }

    private void locate(JsonNode json) {
        // A missing member has no node, so the locator keeps the last position.
        if (json != null) {
            _locator.setLineNumber(json.getLineNumber());
            _locator.setColumnNumber(json.getColumnNumber());
        }
    }
}
