/*
 * Writes the UNA service-string segment that states the delimiters when they differ from the
 * EDIFACT defaults or when the configuration asks for it. For other configuration types it writes
 * nothing in startState. Once it has emitted its own UNA segment, the _delimitersEmitted flag
 * makes endState and writeValue do nothing. This drops any UNA values that come from the data and
 * keeps the segment from being ended twice.
 */
package org.talend.transform.io.edi.edifact;

import org.apache.avro.Schema;
import org.talend.transform.io.edi.EdiConfiguration;
import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.edi.states.EdiStateWriter;
import org.talend.transform.io.edi.states.EdiStates;

public class EdifactUnaSegmentStateWriter extends EdiStateWriter
{
    private boolean _delimitersEmitted = false;

    public EdifactUnaSegmentStateWriter(final EdiConfiguration configuration, final EdiResultHandler resultHandler)
    {
        super(configuration, resultHandler);
    }

    @Override
    public void initialize()
    {
        // Nothing to do
    }

    @Override
    public void startState(final Schema.Field parentInfo, final EdiStates.SegmentState state, final int sequenceNo) throws Exception
    {
        if(!(_configuration instanceof EdifactConfiguration))
        {
            return;
        }

        final EdifactConfiguration edifactConfig = (EdifactConfiguration) _configuration;

        // UNA segment emitted when:
        //    - explicitly requested,
        //    - or useful to write with another syntax than default one
        final boolean hasStandardDelimiters = (edifactConfig.getSegmentTerminator() == '\'' &&
                edifactConfig.getElementSeparator() == '+' &&
                edifactConfig.getComponentSeparator() == ':' &&
                edifactConfig.getReleaseChar() == '?' &&
                edifactConfig.getDecimalPoint() == '.');

        if(!edifactConfig.isEmitUnaSegment() && hasStandardDelimiters)
        {
            // Not very elegant, but... we have to when field name is UNA
            if(parentInfo != null && parentInfo.name().equals(EdifactStateWriters.UNA_SEGMENT))
            {
                _resultHandler.write(EdifactStateWriters.UNA_SEGMENT);
            }

            return;
        }

        // Handles UNA segment
        emitUnaSegment(edifactConfig);
    }

    @Override
    public void endState(final Schema.Field parentInfo, final EdiStates.SegmentState state, final int sequenceNo) throws Exception
    {
        if(!_delimitersEmitted)
        {
            _resultHandler.endSegment();
        }
    }

    @Override
    public void writeValue(final String value) throws Exception
    {
        if(!_delimitersEmitted)
        {
            _resultHandler.write(value);
        }
    }

    private void emitUnaSegment(final EdifactConfiguration edifactConfig) throws Exception
    {
        if(_delimitersEmitted)
        {
            return;
        }

        // The order is component separator, element separator, decimal point, release character,
        // then a space. With the defaults the segment reads "UNA:+.? " before endSegment ends it.
        final char[] delimiters = new char[]{
            edifactConfig.getComponentSeparator(),
            edifactConfig.getElementSeparator(),
            edifactConfig.getDecimalPoint(),
            edifactConfig.getReleaseChar(),
            ' ',
        };

        _resultHandler.write(EdifactStateWriters.UNA_SEGMENT);
        _resultHandler.write(new String(delimiters));
        _resultHandler.endSegment();
        _delimitersEmitted = true;
    }
}
