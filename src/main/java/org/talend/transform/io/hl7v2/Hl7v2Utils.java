package org.talend.transform.io.hl7v2;

import java.io.IOException;
import java.io.Reader;

import javax.xml.transform.Source;

import org.talend.transform.io.utils.SourceUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Hl7v2Utils {

    private Hl7v2Utils() {
    }

    /**
     * @return the characters of the source: its reader, else its bytes or the content of its URL in the encoding
     *         (UTF-8 when null)
     */
    public static Reader getReader(Source source, String encoding) throws IOException, SAXException {
        InputSource input;
        try {
            input = SourceUtils.toInputSource(source);
        } catch (IllegalArgumentException e) {
            throw new SAXException(Messages.getString("Hl7v2Utils.UnsupportedSource", source), e); //$NON-NLS-1$
        }
        if (input.getCharacterStream() == null && input.getByteStream() == null && input.getSystemId() == null) {
            throw new SAXException(Messages.getString("Hl7v2Utils.UnsupportedSource", source)); //$NON-NLS-1$
        }
        return SourceUtils.getReader(input, encoding == null ? "UTF-8" : encoding); //$NON-NLS-1$
    }
}
