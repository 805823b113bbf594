package org.talend.transform.io.hl7v2.parser;

/**
 * Receives the parts of the messages read. Each position is the offset of the part's first character in the input.
 */
public interface Hl7v2ParserHandler {

    public void startSegment(String segmentName, long pos);

    /**
     * @param repeatsLast
     *            true for a repetition of the previous field
     */
    public void startField(long pos, boolean repeatsLast);

    public void startComponent(long pos);

    public void startSubComponent(long pos);

    /**
     * The text of the current part, unescaped.
     *
     * @param parsedLength
     *            the number of characters it took in the input
     */
    public void characters(char[] ch, int start, int length, int parsedLength);

    public void endSubComponent();

    public void endComponent();

    public void endField();

    public void endSegment();
}
