package org.talend.transform.io.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;

/**
 * Converts between the JAXP sources and the SAX input source.
 */
public class SourceUtils {

    private SourceUtils() {
    }

    /**
     * Gives the SAX input source of a StreamSource or a SAXSource.
     *
     * @throws IllegalArgumentException when the source can't be turned into an input source
     */
    public static InputSource toInputSource(Source source) {
        InputSource inputSource = SAXSource.sourceToInputSource(source);
        if (inputSource == null) {
            throw new IllegalArgumentException("Unsupported source: " + source);
        }
        return inputSource;
    }

    /**
     * Gives a StreamSource reading what the input source reads: its byte stream, else its character
     * stream, else its system id. The system id is kept only when there is no stream, so that a reader of
     * the StreamSource that looks at the system id before the character stream reads the stream.
     */
    public static StreamSource toStreamSource(InputSource inputSource) {
        StreamSource streamSource = new StreamSource();
        if (inputSource.getByteStream() != null) {
            streamSource.setInputStream(inputSource.getByteStream());
        } else if (inputSource.getCharacterStream() != null) {
            streamSource.setReader(inputSource.getCharacterStream());
        } else {
            streamSource.setSystemId(inputSource.getSystemId());
        }
        streamSource.setPublicId(inputSource.getPublicId());
        return streamSource;
    }

    /**
     * Gives the characters the input source reads: its character stream, else its byte stream or the content of its
     * system id (a URL) decoded in the charset.
     */
    public static Reader getReader(InputSource inputSource, String charset) throws IOException {
        if (inputSource.getCharacterStream() != null) {
            return inputSource.getCharacterStream();
        }
        InputStream stream = inputSource.getByteStream() != null ? inputSource.getByteStream()
                : new URL(inputSource.getSystemId()).openStream();
        return new InputStreamReader(stream, charset);
    }
}
