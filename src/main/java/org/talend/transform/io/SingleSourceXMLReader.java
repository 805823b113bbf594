package org.talend.transform.io;

/**
 * A {@link SourceXMLReader} over one input.
 */
public interface SingleSourceXMLReader extends SourceXMLReader {
}
