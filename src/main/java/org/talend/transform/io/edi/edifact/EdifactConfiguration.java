/*
 * Holds the delimiter characters and the UNA flag for EDIFACT output. Both the composite writer
 * and the UNA writer read these settings. The constructor sets the standard EDIFACT syntax: ' to
 * end segments, + between elements, : between components, ^ for repetition, ? as release
 * character, a dot as decimal point, and no forced UNA segment. The setters return the same
 * instance, so calls can be chained onto the constructor.
 */
package org.talend.transform.io.edi.edifact;

import org.talend.transform.io.edi.EdiConfiguration;
import org.talend.transform.io.edi.EdiConfigurationBase;
import org.talend.transform.io.edi.edifact.parser.EdifactDelimiters;

public class EdifactConfiguration extends EdiConfigurationBase<EdifactConfiguration> implements EdifactDelimiters
{
    //////////////////////////////////////
    // Common delimiters
    private char _releaseChar;
    private char _decimalPoint;

    //////////////////////////////////////
    // EDIFACT-specific
    private boolean _emitUnaSegment;

    public EdifactConfiguration()
    {
        setSegmentTerminator('\'');
        setElementSeparator('+');
        setComponentSeparator(':');
        setRepetitionSeparator('^');
        setReleaseChar('?');
        setDecimalPoint('.');
        setEmitUnaSegment(false);
    }

    @Override
    public char getReleaseChar()
    {
        return _releaseChar;
    }

    /**
     * Takes an int so a character read from a stream can be compared directly; true only on an
     * exact match with the configured release character.
     */
    @Override
    public boolean isReleaseChar(final int c)
    {
        if(c == _releaseChar)
        {
            return true;
        }

        return false;
    }

    public EdifactConfiguration setReleaseChar(final char c)
    {
        _releaseChar = c;
        return self();
    }

    @Override
    public char getDecimalPoint()
    {
        return _decimalPoint;
    }

    @Override
    public boolean isDecimalPoint(final int c)
    {
        if(c == _decimalPoint)
        {
            return true;
        }

        return false;
    }

    public EdifactConfiguration setDecimalPoint(final char c)
    {
        _decimalPoint = c;
        return self();
    }

    /**
     * When true, the UNA writer emits a UNA segment even when every delimiter has its standard
     * value.
     */
    public boolean isEmitUnaSegment()
    {
        return _emitUnaSegment;
    }

    public EdiConfiguration setEmitUnaSegment(final boolean emitUnaSegment)
    {
        _emitUnaSegment = emitUnaSegment;
        return self();
    }

    @Override
    public EdifactConfiguration self()
    {
        return this;
    }
}
