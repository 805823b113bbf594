package org.talend.transform.io.edi.x12.parser;

import org.talend.transform.io.edi.parser.EdiLexerBase;

/**
 * Lexer for X12 input.
 * 
 * The delimiters are taken from the ISA segment of each envelope: the character
 * following the ISA segment code is the element separator, ISA11 gives the
 * repetition separator (unless it holds the standard identifier 'U'), ISA16
 * gives the component separator and the character after it is the segment
 * terminator.
 */
public class X12Lexer extends EdiLexerBase {
    private final MutableDelimiters _delimiters;
    private boolean _isaFound;
    private boolean _isa11Found;
    private boolean _isa16Found;
    private boolean _isaSegmentTerminatorFound;

    private static final char ISA11_STANDARD_IDENTIFIER = 'U';

    public X12Lexer(final X12Delimiters delimiters) {
        super(new MutableDelimiters(delimiters));
        _delimiters = (MutableDelimiters) getDelimiters();
    }

    @Override
    public boolean isDelimiter(final int ch, final StringBuilder buffer) {
        if (ch == -1) {
            return true;
        }

        /*
         * The ISA segment code has just been read: the current character is the element separator.
         */
        if (justFoundISA(buffer)) {
            _delimiters.setElementSeparator((char) ch);
            _isaFound = true;
            return true;
        }

        /*
         * Element position 10 of the ISA segment: the current character is the repetition separator, unless it is
         * the standard identifier.
         */
        if (justFoundISA11()) {
            if (ch != ISA11_STANDARD_IDENTIFIER) {
                _delimiters.setRepetitionSeparator((char) ch);
            }

            _isa11Found = true;
            return false;
        }

        /*
         * Element position 15 of the ISA segment: the current character is the component separator.
         */
        if (justFoundISA16()) {
            _delimiters.setComponentSeparator((char) ch);
            _isa16Found = true;
            return false;
        }

        // The character following the component separator is the segment terminator
        if (justFoundSegmentTerminator()) {
            _delimiters.setSegmentTerminator((char) ch);
            _isaSegmentTerminatorFound = true;
            return true;
        }

        // Otherwise, any of the known delimiters ends the token
        if (_delimiters.isComponentSeparator(ch)) {
            return true;
        }
        if (_delimiters.isElementSeparator(ch)) {
            return true;
        }
        if (_delimiters.isSegmentTerminator(ch)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean hasRepetitionSeparator(final String token) {
        // make sure ISA doesn't end up having a repetition separator
        if (isCurrentSegmentISA() && getElementPos() == 11) {
            return false;
        }

        return super.hasRepetitionSeparator(token);
    }

    @Override
    public void prepareEnvelope() {
        super.prepareEnvelope();

        // for each ISA/IEA
        _isaFound = false;
        _isa11Found = false;
        _isa16Found = false;
        _isaSegmentTerminatorFound = false;
    }

    @Override
    public boolean endOfEnvelope() {
        return isCurrentSegmentIEA();
    }

    private boolean justFoundISA(final StringBuilder buffer) {
        // No segment parsed yet (segment code is null) and the ISA segment not yet found
        if (getSegmentCode() == null && !_isaFound) {
            // Not enough stuff in the buffer to hold the segment code
            if (buffer.length() < 3) {
                return false;
            }

            // The ISA segment code has been found
            if (buffer.indexOf("ISA") > -1) {
                return true;
            }

            return false;
        }
        return false;
    }

    private boolean justFoundISA11() {
        if (_isaFound && !_isa11Found) {
            if (getElementPos() == 10 && isCurrentSegmentISA()) {
                return true;
            }
            return false;
        }
        return false;
    }

    private boolean justFoundISA16() {
        if (_isaFound && !_isa16Found) {
            if (getElementPos() == 15 && isCurrentSegmentISA()) {
                return true;
            }
            return false;
        }
        return false;
    }

    private boolean justFoundSegmentTerminator() {
        if (_isaFound && !_isaSegmentTerminatorFound) {
            if (getElementPos() == 15 && isCurrentSegmentISA()) {
                return true;
            }
            return false;
        }
        return false;
    }

    private boolean isCurrentSegmentISA() {
        return "ISA".equals(getSegmentCode());
    }

    private boolean isCurrentSegmentIEA() {
        return "IEA".equals(getSegmentCode());
    }

    private static class MutableDelimiters extends X12DelimitersImpl {
        public MutableDelimiters(final X12Delimiters source) {
            setSegmentTerminator(source.getSegmentTerminator());
            setElementSeparator(source.getElementSeparator());
            setComponentSeparator(source.getComponentSeparator());
            setRepetitionSeparator(source.getRepetitionSeparator());
        }
    }
}
