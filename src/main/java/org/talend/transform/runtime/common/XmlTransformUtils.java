/*
 * Static helper that copies an XML source to a result through an identity transformer with
 * indenting switched on.
 */
package org.talend.transform.runtime.common;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

public class XmlTransformUtils {

    private XmlTransformUtils() {
    }

    /**
     * Copy the XML source to the result, indented.
     */
    public static void prettyPrintXml(Source source, Result result) throws TransformerException {
        // newTransformer with no stylesheet gives an identity copy, so only the layout changes.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // Sets the indent width to two spaces for transformers that read this namespaced output
        // property.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        transformer.transform(source, result);
    }
}
