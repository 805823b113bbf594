package org.talend.transform.io.hl7v2.states;

import org.talend.transform.io.edi.EdiConfigurationBase;

/**
 * The delimiters of the message being written, as the state writers see them: those its MSH-1 (the field separator)
 * and MSH-2 (the component separator, repetition separator, escape character and subcomponent separator) give; the
 * standard ones <code>|^~\&amp;</code> when they give none.
 */
public class Hl7v2Delimiters extends EdiConfigurationBase<Hl7v2Delimiters> {

    private static final String FIELD_SEPARATOR = "|"; //$NON-NLS-1$
    private static final String ENCODING_CHARACTERS = "^~\\&"; //$NON-NLS-1$

    private String _encodingCharacters;
    private char _escapeCharacter;
    private char _subComponentSeparator;

    public Hl7v2Delimiters() {
        setDelimiters(null, null);
    }

    @Override
    public Hl7v2Delimiters self() {
        return this;
    }

    /**
     * Sets the delimiters of a message header; (char) 0 for an encoding character it does not give.
     */
    public void setDelimiters(String fieldSeparator, String encodingCharacters) {
        setElementSeparator((fieldSeparator == null || fieldSeparator.isEmpty() ? FIELD_SEPARATOR : fieldSeparator).charAt(0));
        _encodingCharacters = encodingCharacters == null || encodingCharacters.isEmpty() ? ENCODING_CHARACTERS
                : encodingCharacters;
        setComponentSeparator(encodingCharacter(0));
        setRepetitionSeparator(encodingCharacter(1));
        _escapeCharacter = encodingCharacter(2);
        _subComponentSeparator = encodingCharacter(3);
    }

    private char encodingCharacter(int index) {
        return index < _encodingCharacters.length() ? _encodingCharacters.charAt(index) : (char) 0;
    }

    /** @return MSH-2 */
    public String getEncodingCharacters() {
        return _encodingCharacters;
    }

    public char getEscapeCharacter() {
        return _escapeCharacter;
    }

    public char getSubComponentSeparator() {
        return _subComponentSeparator;
    }
}
