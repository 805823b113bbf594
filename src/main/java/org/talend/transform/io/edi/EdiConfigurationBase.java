/*
 * Stores the four EDI delimiters and the encoding behind fluent setters. The self-referential type
 * parameter and self() let each setter return the concrete subclass, so chained calls can still
 * reach that subclass's own setters.
 */
package org.talend.transform.io.edi;

/**
 * The delimiters and encoding every EDI standard has; the setters return the concrete configuration.
 */
public abstract class EdiConfigurationBase<T extends EdiConfigurationBase<T>> implements EdiConfiguration, EdiDelimiters {

    /**
     * A delimiter that is never set stays (char) 0, which the result handler treats as not used
     * and writes nothing for.
     */
    private char _segmentTerminator;
    private char _elementSeparator;
    private char _componentSeparator;
    private char _repetitionSeparator;
    /**
     * The encoding is UTF-8 unless changed; null is accepted, and the result handler then falls
     * back to UTF-8.
     */
    private String _encoding = "UTF-8";

    /**
     * Subclasses return this, so setSegmentTerminator('~').setEncoding(...) stays typed as the
     * subclass.
     */
    public abstract T self();

    @Override
    public char getSegmentTerminator() {
        return _segmentTerminator;
    }

    public T setSegmentTerminator(char c) {
        _segmentTerminator = c;
        return self();
    }

    @Override
    public char getElementSeparator() {
        return _elementSeparator;
    }

    public T setElementSeparator(char c) {
        _elementSeparator = c;
        return self();
    }

    @Override
    public char getComponentSeparator() {
        return _componentSeparator;
    }

    public T setComponentSeparator(char c) {
        _componentSeparator = c;
        return self();
    }

    @Override
    public char getRepetitionSeparator() {
        return _repetitionSeparator;
    }

    public T setRepetitionSeparator(char c) {
        _repetitionSeparator = c;
        return self();
    }

    @Override
    public String getEncoding() {
        return _encoding;
    }

    public T setEncoding(String encoding) {
        _encoding = encoding;
        return self();
    }
}
