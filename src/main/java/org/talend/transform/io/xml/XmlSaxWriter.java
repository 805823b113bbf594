/*
 * Re-emits SAX events as XML through a StAX XMLStreamWriter, shaped by an XmlConfiguration that
 * sets the declaration, encoding and namespace prefixes. On a start element with no element open,
 * it binds each configured prefix before writing the tag. Prefixes "default" and "default_" are
 * treated as the default namespace. A stack of open local names gives the element path that
 * reportStatus renders. A second stack records bindings already made, so a repeated mapping is
 * skipped.
 */
package org.talend.transform.io.xml;

import java.io.OutputStream;
import java.io.Writer;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Result;

import org.talend.transform.avro.MiscUtils;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterContextStatus;
import org.talend.transform.io.SaxWriterErrorHandler;
import org.talend.transform.io.SaxWriterException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlSaxWriter extends DefaultHandler implements SaxWriter, SaxWriterContextStatus {

    /**
     * One factory serves all instances; repairing mode lets the writer declare namespaces itself
     * when a URI has no declared prefix.
     */
    private static final XMLOutputFactory XML_OUTPUT_FACTORY = XMLOutputFactory.newInstance();

    static {
        XML_OUTPUT_FACTORY.setProperty(XMLOutputFactory.IS_REPAIRING_NAMESPACES, true);
    }

    private static final String XML_VERSION = "1.0";
    private static final String EMPTY_STRING = "";
    /**
     * Attributes whose local name starts with this are dropped from output.
     */
    private static final String OSDT_ATTRIBUTE_PREFIX = "__osdt";
    private static final String DEFAULT_XML_PREFIX = "default";
    private static final String DEFAULT_OUTPUT_XML_PREFIX = "default_";

    private final XMLStreamWriter _xmlWriter;
    private final XmlConfiguration _repConfig;

    /**
     * Local names of open elements, with the root at the bottom; when empty, the next start
     * element triggers root prefix binding.
     */
    private Stack<String> _hierarchy = new Stack<>();
    private Set<NamespaceAndPrefix> _rootPrefixes = new HashSet<>();
    /**
     * Prefix/URI pairs already bound, compared by value, so a pair still on the stack is not bound
     * again.
     */
    private Stack<NamespaceAndPrefix> _startedPrefixes = new Stack<>();
    private SaxWriterErrorHandler _errorHandler;

    public XmlSaxWriter(OutputStream outputStream) {
        this(outputStream, new XmlConfiguration());
    }

    public XmlSaxWriter(Writer writer) {
        this(writer, new XmlConfiguration());
    }

    public XmlSaxWriter(Result result) {
        this(result, new XmlConfiguration());
    }

    public XmlSaxWriter(OutputStream outputStream, XmlConfiguration repConfig) {
        _repConfig = repConfig;
        try {
            // Only the OutputStream form passes the configured encoding; the Writer and Result
            // forms take none.
            _xmlWriter = XML_OUTPUT_FACTORY.createXMLStreamWriter(outputStream, _repConfig.getEncoding());
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.XMLWriterCreationFailed"), this, e);
        }
    }

    public XmlSaxWriter(Writer writer, XmlConfiguration repConfig) {
        _repConfig = repConfig;
        try {
            _xmlWriter = XML_OUTPUT_FACTORY.createXMLStreamWriter(writer);
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.XMLWriterCreationFailed"), this, e);
        }
    }

    public XmlSaxWriter(Result result, XmlConfiguration repConfig) {
        _repConfig = repConfig;
        try {
            _xmlWriter = XML_OUTPUT_FACTORY.createXMLStreamWriter(result);
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.XMLWriterCreationFailed"), this, e);
        }
    }

    @Override
    public void startDocument() throws SAXException {
        try {
            // When the declaration is written, it names the configured encoding and version 1.0.
            if (!_repConfig.getOmitXMLDeclaration()) {
                _xmlWriter.writeStartDocument(_repConfig.getEncoding(), XML_VERSION);
            }
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.StartDocumentFailed"), this, e);
        }
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        try {
            // An equal pair still on the stack returns early, so repeats of the root mappings
            // neither rebind nor push again.
            String fixedPrefix = fixPrefix(prefix);
            NamespaceAndPrefix nsp = new NamespaceAndPrefix(fixedPrefix, uri);
            if (_startedPrefixes.contains(nsp)) {
                return;
            }
            // Binding via setPrefix before the next start tag lets the writer use this prefix for
            // the URI.
            _xmlWriter.setPrefix(fixedPrefix, uri);
            _startedPrefixes.push(nsp);
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.StartPrefixMappingFailed", prefix, uri),
                    this, e);
        }
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        String fixedPrefix = fixPrefix(prefix);
        // Pops only when the top entry has the same fixed prefix; the URI is not compared, and a
        // mismatch leaves the stack unchanged.
        if (!_startedPrefixes.isEmpty() && _startedPrefixes.peek().prefix.equals(fixedPrefix)) {
            _startedPrefixes.pop();
        }
        super.endPrefixMapping(fixedPrefix);
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
        try {
            // An empty path means no element is open, so configured namespaces are bound before
            // this start tag.
            if (_hierarchy.isEmpty()) {
                setRootPrefixes();
            }
            // Pushed before writing, so if the write fails reportStatus already includes this
            // element.
            _hierarchy.push(localName);
            String prefix = fixPrefix(MiscUtils.getPrefix(qName));

            // An empty or default-mapped prefix with a non-empty URI puts the element in the
            // default namespace, e.g. qName "default:item" in "urn:x" is written with prefix ""; a
            // real prefix passes only the URI, and the writer uses the prefix bound to it.
            if (EMPTY_STRING.equals(prefix)) {
                if (EMPTY_STRING.equals(namespaceURI)) {
                    _xmlWriter.writeStartElement(localName);
                } else {
                    _xmlWriter.writeStartElement(prefix, localName, namespaceURI);
                }
            } else {
                _xmlWriter.writeStartElement(namespaceURI, localName);
            }

            if (attrs != null) {
                writeAttributes(attrs);
            }
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.StartElementFailed"), this, e);
        }
    }

    @Override
    public void characters(char[] chars, int start, int len) throws SAXException {
        try {
            _xmlWriter.writeCharacters(chars, start, len);
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.WriteCharactersFailed"), this, e);
        }
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        characters(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            // The path is popped only after a successful write, so a failure still reports this
            // element.
            _xmlWriter.writeEndElement();
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.EndElementFailed"), this, e);
        }
        _hierarchy.pop();
    }

    @Override
    public void endDocument() throws SAXException {
        try {
            // Closes any still-open elements and then flushes buffered output.
            _xmlWriter.writeEndDocument();
            _xmlWriter.flush();
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.EndDocumentFailed"), this, e);
        }
    }

    /**
     * Writes each remaining attribute in one of four forms: prefix with URI, URI alone, local name
     * alone, or the qualified name when no local name is present.
     */
    private void writeAttributes(Attributes attrs) throws XMLStreamException {
        for (int i = 0; i < attrs.getLength(); i++) {
            String localName = attrs.getLocalName(i);
            // ignore osdt attributes
            if (localName.startsWith(OSDT_ATTRIBUTE_PREFIX)) {
                continue;
            }

            String uri = attrs.getURI(i);
            String qName = attrs.getQName(i);
            String value = attrs.getValue(i);

            if (uri != null && uri.length() != 0) {
                String prefix = fixPrefix(MiscUtils.getPrefix(qName));
                // An empty or default-mapped prefix with a URI leaves the repairing writer to
                // choose or declare the prefix.
                if (EMPTY_STRING.equals(prefix)) {
                    // extremely basic check for an xsi-qualified name
                    if (qName.contains(XmlConfiguration.XML_SCHEMA_INSTANCE_NAMESPACE)
                            && !_repConfig.isConfiguredNamespace(XmlConfiguration.XML_SCHEMA_INSTANCE_NAMESPACE)) {
                        // Binds xsi to the schema-instance URI unless that URI is among the
                        // configured namespaces.
                        _xmlWriter.setPrefix(XmlConfiguration.XML_SCHEMA_INSTANCE_PREFIX,
                                XmlConfiguration.XML_SCHEMA_INSTANCE_NAMESPACE);
                    }
                    _xmlWriter.writeAttribute(uri, localName, value);
                } else {
                    _xmlWriter.writeAttribute(prefix, uri, localName, value);
                }
            } else if (localName != null && localName.length() != 0) {
                _xmlWriter.writeAttribute(localName, value);
            } else {
                // Falls back to the qualified name for attributes reported without a local name.
                _xmlWriter.writeAttribute(qName, value);
            }
        }
    }

    @Override
    public void setErrorHandler(SaxWriterErrorHandler handler) {
        _errorHandler = handler;
    }

    @Override
    public SaxWriterErrorHandler getErrorHandler() {
        return _errorHandler;
    }

    @Override
    public String reportStatus() {
        // Joins the open local names from root to current, e.g. a stack of root then item gives
        // "/root/item"; empty when no element is open.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < _hierarchy.size(); i++) {
            sb.append("/");
            sb.append(_hierarchy.get(i));
        }
        return sb.toString();
    }

    private String fixPrefix(String prefix) {
        // Maps "default" and "default_" to the empty prefix; any other prefix, including the empty
        // one, passes through unchanged.
        return (prefix.equals(DEFAULT_XML_PREFIX) || prefix.equals(DEFAULT_OUTPUT_XML_PREFIX)) ? EMPTY_STRING : prefix;
    }

    private void setRootPrefixes() throws XMLStreamException, SAXException {
        // Each configured pair is recorded and bound through startPrefixMapping, so pairs already
        // on the started stack are skipped.
        for (Map.Entry<String, String> entry : _repConfig.getNamespaces().entrySet()) {
            String prefix = fixPrefix(entry.getKey());
            _rootPrefixes.add(new NamespaceAndPrefix(prefix, entry.getValue()));
            startPrefixMapping(prefix, entry.getValue());
        }
    }

    /**
     * Pairs a prefix with a URI; equals and hashCode compare both fields and allow nulls, which
     * the Stack.contains check and the HashSet rely on.
     */
    private static class NamespaceAndPrefix {

        final String prefix;
        final String uri;

        NamespaceAndPrefix(String prefix, String uri) {
            this.prefix = prefix;
            this.uri = uri;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((prefix == null) ? 0 : prefix.hashCode());
            result = prime * result + ((uri == null) ? 0 : uri.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            NamespaceAndPrefix other = (NamespaceAndPrefix) obj;
            if (prefix == null) {
                if (other.prefix != null) {
                    return false;
                }
            } else if (!prefix.equals(other.prefix)) {
                return false;
            }
            if (uri == null) {
                if (other.uri != null) {
                    return false;
                }
            } else if (!uri.equals(other.uri)) {
                return false;
            }
            return true;
        }

    }
}
