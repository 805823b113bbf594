/*
 * Wraps an XmlRepConfig and exposes its name, XML-declaration flag and encoding through chainable
 * setters. It also keeps its own ordered prefix-to-URI namespace map, parsed from a
 * space-separated string. setNamespaces fills that map, which is then queried by prefix and URI,
 * by URI alone, or read whole as a read-only view.
 */
package org.talend.transform.io.xml;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.config.XmlRepConfig;

public class XmlConfiguration implements RepConfiguration {

    public static final String XML_SCHEMA_NAMESPACE = "http://www.w3.org/2001/XMLSchema";
    public static final String XML_SCHEMA_INSTANCE_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XML_SCHEMA_INSTANCE_PREFIX = "xsi";

    /**
     * Every name, declaration and encoding accessor delegates here, so the setters change this
     * referenced config object itself.
     */
    private final XmlRepConfig _avscConfig;
    /**
     * Insertion-ordered, so prefixes keep their listed order; a repeated prefix overwrites its URI
     * but keeps its first position.
     */
    private final Map<String, String> _namespaces = new LinkedHashMap<String, String>();

    public XmlConfiguration() {
        this(XmlRepConfig.newBuilder().build());
    }

    public XmlConfiguration(XmlRepConfig avscConfig) {
        _avscConfig = avscConfig;
    }

    public String getName() {
        return _avscConfig.getName();
    }

    public XmlConfiguration setName(String value) {
        _avscConfig.setName(value);
        return this;
    }

    public Boolean getOmitXMLDeclaration() {
        return _avscConfig.getOmitXMLDeclaration();
    }

    public XmlConfiguration setOmitXMLDeclaration(boolean value) {
        _avscConfig.setOmitXMLDeclaration(value);
        return this;
    }

    public String getEncoding() {
        return _avscConfig.getEncoding();
    }

    public XmlConfiguration setEncoding(String value) {
        _avscConfig.setEncoding(value);
        return this;
    }

    /**
     * Sets the namespaces as 'space namespace-list', where each item is
     * 'prefix:uri'
     */
    public XmlConfiguration setNamespaces(String namespaces) {
        // Cleared first, so each call replaces the whole mapping, and a null or empty argument
        // leaves it empty.
        _namespaces.clear();

        if (namespaces == null || namespaces.isEmpty()) {
            return this;
        }

        for (String ns : namespaces.split(" ")) {
            // Splits on the first colon only, so "a:urn:x" gives prefix "a" and URI "urn:x";
            // tokens without a colon, including empty ones from doubled spaces, are skipped.
            int l = ns.indexOf(":");
            if (l > -1) {
                String prefix = ns.substring(0, l);
                String uri = ns.substring(l + 1);

                // The XML Schema namespace itself is never stored.
                if (!XML_SCHEMA_NAMESPACE.equals(uri)) {
                    _namespaces.put(prefix, uri);
                }
            }
        }
        return this;
    }

    public boolean isConfiguredPrefixNamespace(String prefix, String uri) {
        String storedUri = _namespaces.get(prefix);
        if (storedUri == null) {
            return false;
        } else {
            return storedUri.equals(uri);
        }
    }

    public boolean isConfiguredNamespace(String uri) {
        return _namespaces.containsValue(uri);
    }

    public Map<String, String> getNamespaces() {
        return Collections.unmodifiableMap(_namespaces);
    }
}
