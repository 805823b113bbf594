/*
 * Turns one composite component into its EDIFACT text. getComponentValue sends ISO date, time and
 * date-time values to converters that format them by a qualifier or a schema format. Every other
 * value goes through getEscapedValue, which puts the release character before each delimiter
 * character. The delimiters come from getEdiDelimiters and the release character comes from the
 * configuration, which must therefore be an EdifactConfiguration.
 */
package org.talend.transform.io.edi.edifact;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;

import org.talend.transform.io.edi.EdiConfiguration;
import org.talend.transform.io.edi.EdiDateConverter;
import org.talend.transform.io.edi.EdiDelimiters;
import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.edi.model.EdiDateElement;
import org.talend.transform.io.edi.model.EdiDateTimeElement;
import org.talend.transform.io.edi.model.EdiTimeElement;
import org.talend.transform.io.edi.states.EdiCompositeDelegate;

public class EdifactCompositeStateWriter extends EdiCompositeDelegate
{
    /**
     * Qualifier passed to EdifactDateConverter when getDateFormat finds no sibling that supplies
     * one.
     */
    private static final String DEFAULT_DATETIME_QUALIFIER = "102";

    public EdifactCompositeStateWriter(final EdiConfiguration configuration, final EdiResultHandler resultHandler)
    {
        super(configuration, resultHandler);
    }

    private EdifactConfiguration getEdifactConfiguration()
    {
        return (EdifactConfiguration) _configuration;
    }

    @Override
    protected String getComponentValue(final List<EdiComponent> composites, final int index)
    {
        // Components with a null element or a null value skip the date and time handling and fall
        // through to escaping; a null value is returned as null.
        final EdiComponent component = composites.get(index);

        if(component._element != null && component._value != null)
        {
            // Handles DATE and TIME
            if(component._element instanceof EdiDateTimeElement)
            {
                // {"name":"<element name>", "type":"string", "talend.edi.xxx_code":<sequence_no>, "talend.data.format":"yyyy-MM-dd" or "yyyy-MM-ddTHH:mm:ss"},
                // UN/EDIFACT v4 Composite Data Element:
                // {"name":"<element name>", "talend.edi.composite_code":"<composite component name>", "fields":[
                //      {"name":"<getElementName>", "type":"string", "talend.data.format":"yyyy-MM-dd" or "yyyy-MM-ddTHH:mm:ss", "talend.edi.sequence_no":<component_no>},
                //      {"name":"<getElementName>", "type":"string", "talend.edi.xxx_code":<sequence_no>, "talend.data.format":"yyyy-MM-dd" or "yyyy-MM-ddTHH:mm:ss")},
                // ]},
                return handleDateTimeElement(composites, component);
            }

            // Handles DATE
            if(component._element instanceof EdiDateElement)
            {
                return handleDateElement(component);
            }

            // Handles TIME
            if(component._element instanceof EdiTimeElement)
            {
                return handleTimeElement(component);
            }
        }

        return getEscapedValue(component._value);
    }

    /**
     * Reads the qualifier from the component that follows in the same composite.
     * LocalDateTime.parse needs ISO text such as a date, then 'T', then 10:30:00, and throws on
     * anything else. A qualifier that is not an integer makes Integer.parseInt throw.
     */
    private static String handleDateTimeElement(final List<EdiComponent> composites, final EdiComponent component)
    {
        String format = getDateFormat(composites, component);
        final LocalDateTime localDateTime = LocalDateTime.parse(component._value);

        if(format == null)
        {
            format = DEFAULT_DATETIME_QUALIFIER;
        }

        return EdifactDateConverter.fromLocalDateTime(localDateTime, Integer.parseInt(format));
    }

    /**
     * The possible formats are defined, but without separators:
     *    CCYYMMDD
     *    YYMMDD
     */
    private static String handleDateElement(final EdiComponent component)
    {
        // The value must be ISO text; the schema's talend.data.format property chooses the output
        // pattern, and only its length is passed to DateFormat.from, so a pattern of 8 characters
        // and one of 6 are told apart by size alone.
        final LocalDate localDate = LocalDate.parse(component._value);
        final String format = component._schema.getProp("talend.data.format");

        final EdiDateElement.DateFormat dateFormat = format == null ? EdiDateElement.DateFormat.getDefault() : EdiDateElement.DateFormat.from(format.length());

        return EdiDateConverter.fromISODate(localDate, dateFormat);
    }

    /**
     * The possible formats are defined, but without separators:
     *    HHMM
     *    HHMMSS
     */
    private static String handleTimeElement(final EdiComponent component)
    {
        final LocalTime localTime = LocalTime.parse(component._value);
        EdiTimeElement.TimeFormat dateFormat = null;

        // This is in fact not compliant with the "Edifact/X12" way which would write out what is in data.format
        if(localTime.getSecond() > 0 && localTime.getNano() == 0)
        {
            dateFormat = EdiTimeElement.TimeFormat.HHMMSS;
        }
        else if(localTime.getSecond() == 0 && localTime.getNano() == 0)
        {
            dateFormat = EdiTimeElement.TimeFormat.HHMM;
        }
        else
        {
            final String format = component._schema.getProp("talend.data.format");
            dateFormat = format == null ? EdiTimeElement.TimeFormat.getDefault() : EdiTimeElement.TimeFormat.from(format.length());
        }

        return EdiDateConverter.fromISOTime(localTime, dateFormat);
    }

    /**
     * The first sibling whose element sequence id equals this component's sequence number plus one
     * wins, e.g. component 1 takes the value of element 2. Its value is returned as the qualifier,
     * even when that value is null.
     */
    private static String getDateFormat(final List<EdiComponent> composites, final EdiComponent component)
    {
        // Tries to find the TalendQualifierElement just after, which contains date/time data format
        for(final EdiComponent sibling : composites)
        {
            if(sibling._element.getSequenceId() == component._sequenceNo + 1)
            {
                return sibling._value;
            }
        }

        return null;
    }

    /**
     * Escapes one character at a time, so the output grows by one release character for each
     * delimiter found. With the defaults, "A+B?" becomes "A?+B??".
     */
    protected String getEscapedValue(final String value)
    {
        if(value == null)
        {
            return null;
        }

        final StringBuffer strBuffer = new StringBuffer();

        for(int i = 0; i < value.length(); i++)
        {
            final char c = value.charAt(i);

            strBuffer.append(escapeIfSpecialCharacter(c));
        }

        return strBuffer.toString();
    }

    private String escapeIfSpecialCharacter(final char c)
    {
        final EdiDelimiters delimiters = getEdiDelimiters();

        // Without delimiters nothing is escaped, not even the release character.
        if(delimiters == null)
        {
            return String.valueOf(c);
        }

        // The repetition separator is escaped too, though the UNA writer does not advertise it.
        if(delimiters.getSegmentTerminator() == c ||
                delimiters.getElementSeparator() == c ||
                delimiters.getComponentSeparator() == c ||
                getEdifactConfiguration().getReleaseChar() == c ||
                delimiters.getRepetitionSeparator() == c)
        {
            return new StringBuilder().append(getEdifactConfiguration().getReleaseChar()).append(c).toString();
        }

        return String.valueOf(c);
    }

    @Override
    protected boolean areCompositesValueCreated()
    {
        return false;
    }
}
