/*
 * SAX filter that strips namespaces starting with the rep prefix before events reach the next
 * handler. Elements and attributes in such a namespace are renamed to their local name with no
 * namespace. Prefix mappings to such namespaces, and their ends, are not passed on. Other names
 * and mappings pass unchanged.
 */
package org.talend.transform.runtime.lib;

import java.util.HashSet;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Removes the representation namespaces of the readers (<code>urn:oaklandsw:rep:*</code>) from the
 * elements and attributes, and drops their prefix mappings, so that a writer sees plain names.
 */
public class RepNamespaceFilter extends XMLFilterImpl {

    private static final String REP_NAMESPACE_PREFIX = "urn:oaklandsw:rep:";

    /**
     * Prefixes whose start mapping was dropped, so their endPrefixMapping is dropped as well;
     * entries are never removed.
     */
    private final Set<String> _repPrefixes = new HashSet<>();

    public RepNamespaceFilter(ContentHandler handler) {
        setContentHandler(handler);
    }

    private static boolean isRep(String uri) {
        return uri != null && uri.startsWith(REP_NAMESPACE_PREFIX);
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        if (isRep(uri)) {
            _repPrefixes.add(prefix);
        } else {
            super.startPrefixMapping(prefix, uri);
        }
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        if (!_repPrefixes.contains(prefix)) super.endPrefixMapping(prefix);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (isRep(uri)) {
            // qName becomes the local name too, so r:item in a rep namespace reaches the handler
            // as item with an empty URI.
            super.startElement("", localName, localName, plain(atts));
        } else {
            super.startElement(uri, localName, qName, plain(atts));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (isRep(uri)) {
            super.endElement("", localName, localName);
        } else {
            super.endElement(uri, localName, qName);
        }
    }

    private static Attributes plain(Attributes atts) {
        AttributesImpl result = null;
        // Copies the attributes only when the first rep attribute is found, so a list with none is
        // passed on as is. setAttribute keeps each index, so attribute positions do not change.
        for (int i = atts.getLength() - 1; i >= 0; i--) {
            if (isRep(atts.getURI(i))) {
                if (result == null) result = new AttributesImpl(atts);
                String localName = atts.getLocalName(i);
                result.setAttribute(i, "", localName, localName, atts.getType(i), atts.getValue(i));
            }
        }
        return result == null ? atts : result;
    }
}
