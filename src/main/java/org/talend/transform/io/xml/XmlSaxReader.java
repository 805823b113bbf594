/*
 * Parses an XML source into SAX events sent to the content handler kept by the base class. Each
 * call builds a new namespace-aware reader from one shared factory, turns off external entities
 * and external DTD loading, passes on the error handler only when one is set, then parses the
 * source as a SAX input source.
 */
package org.talend.transform.io.xml;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;

import org.talend.transform.io.AbstractSaxReader;
import org.talend.transform.io.utils.SourceUtils;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Reads XML with the JDK's namespace-aware parser.
 */
public class XmlSaxReader extends AbstractSaxReader {

    private static final SAXParserFactory PARSER_FACTORY = SAXParserFactory.newInstance();

    static {
        PARSER_FACTORY.setNamespaceAware(true);
    }

    @Override
    public void parse(Source source) throws IOException, SAXException {
        XMLReader reader;
        try {
            reader = PARSER_FACTORY.newSAXParser().getXMLReader();
        } catch (ParserConfigurationException e) {
            // The configuration failure is wrapped so callers see only the IOException and
            // SAXException that parse declares.
            throw new SAXException(e);
        }
        // external entities and an external DTD of the source are not read
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        reader.setContentHandler(_contentHandler);
        if (getErrorHandler() != null) reader.setErrorHandler(getErrorHandler());
        reader.parse(SourceUtils.toInputSource(source));
    }
}
