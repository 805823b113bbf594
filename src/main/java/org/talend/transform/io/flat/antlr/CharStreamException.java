package org.talend.transform.io.flat.antlr;

/**
 * The flat input can't be read: the cause's message (an I/O error of the input) is kept.
 */
public class CharStreamException extends antlr.CharStreamException {

    private static final long serialVersionUID = 1L;

    public CharStreamException(String message) {
        super(message);
    }
}
