/*
 * Emits the SAX events of a document of records to the content handler set on the reader.
 * startDocument declares two namespaces: the reader's namespace under its prefix, when one is set,
 * and the xsi namespace. endDocument ends those mappings in reverse order. Between them,
 * subclasses open the parent elements of the record path, emit each record's elements through
 * startElement, endElement or emitNilElement, and then close the parents. All elements share the
 * namespace and prefix fields, so the setters must be called before the document starts.
 */
package org.talend.transform.io;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Base of the readers: sends the elements of the records read, in the reader's namespace if it has one.
 */
public abstract class AbstractSaxReader implements SaxReader {

    private static final String XSI_PREFIX = "xsi";
    private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
    /**
     * One empty instance is shared by every plain element, so it is never filled with attributes.
     */
    private static final AttributesImpl NO_ATTRIBUTES = new AttributesImpl();

    protected ContentHandler _contentHandler;
    private ErrorHandler _errorHandler;
    private String _namespace = "";
    /**
     * Empty means unprefixed names. The setters turn null into empty, so the isEmpty checks never
     * meet null.
     */
    private String _namespacePrefix = "";
    /** Path of the record element: its ancestors are opened around the records */
    private List<String> _recordElementPath = new ArrayList<>();

    @Override
    public void setContentHandler(ContentHandler handler) {
        _contentHandler = handler;
    }

    @Override
    public ContentHandler getContentHandler() {
        return _contentHandler;
    }

    @Override
    public void setErrorHandler(ErrorHandler handler) {
        _errorHandler = handler;
    }

    @Override
    public ErrorHandler getErrorHandler() {
        return _errorHandler;
    }

    /** The namespace of the elements sent. */
    public AbstractSaxReader setXmlNamespace(String namespace) {
        _namespace = namespace == null ? "" : namespace;
        return this;
    }

    public AbstractSaxReader setXmlNamespacePrefix(String prefix) {
        _namespacePrefix = prefix == null ? "" : prefix;
        return this;
    }

    /** The records are the root elements: there are no parent elements. */
    protected void setRecordElementPathToRoot(String root) {
        // A one-entry path: both parent loops stop before the last entry, so they emit no
        // elements.
        _recordElementPath = Arrays.asList(root);
    }

    protected void startDocument() throws SAXException {
        _contentHandler.startDocument();
        // An empty prefix with a namespace declares it as the default namespace, which matches the
        // unprefixed qNames that qName builds.
        if (!_namespace.isEmpty()) _contentHandler.startPrefixMapping(_namespacePrefix, _namespace);
        _contentHandler.startPrefixMapping(XSI_PREFIX, XSI_NAMESPACE);
    }

    protected void endDocument() throws SAXException {
        _contentHandler.endPrefixMapping(XSI_PREFIX);
        if (!_namespace.isEmpty()) _contentHandler.endPrefixMapping(_namespacePrefix);
        _contentHandler.endDocument();
    }

    protected void startParentElements() throws SAXException {
        // The last entry is the record element itself, which is left to the subclass. For example,
        // path [a, b, rec] opens a then b.
        for (int i = 0; i < _recordElementPath.size() - 1; i++) {
            startElement(_recordElementPath.get(i));
        }
    }

    protected void endParentElements() throws SAXException {
        // Closes the same parents innermost first, b then a for [a, b, rec]. With an empty path
        // the start index is -2, so the loop does not run.
        for (int i = _recordElementPath.size() - 2; i >= 0; i--) {
            endElement(_recordElementPath.get(i));
        }
    }

    protected void startElement(String localName) throws SAXException {
        _contentHandler.startElement(_namespace, localName, qName(localName), NO_ATTRIBUTES);
    }

    protected void endElement(String localName) throws SAXException {
        _contentHandler.endElement(_namespace, localName, qName(localName));
    }

    /** An element with <code>xsi:nil="true"</code>. */
    protected void emitNilElement(String localName) throws SAXException {
        AttributesImpl attributes = new AttributesImpl();
        // The qualified name uses the fixed xsi prefix, which startDocument has mapped to the same
        // namespace.
        attributes.addAttribute(XSI_NAMESPACE, "nil", XSI_PREFIX + ":nil", "CDATA", "true");
        _contentHandler.startElement(_namespace, localName, qName(localName), attributes);
        endElement(localName);
    }

    private String qName(String localName) {
        // For example, prefix ns and name item give ns:item.
        return _namespacePrefix.isEmpty() ? localName : _namespacePrefix + ':' + localName;
    }
}
