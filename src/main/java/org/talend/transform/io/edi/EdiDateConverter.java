/*
 * Formats local dates and times with the pattern of an EDI format, building a new formatter on
 * each call.
 */
package org.talend.transform.io.edi;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.talend.transform.io.edi.model.EdiDateElement;
import org.talend.transform.io.edi.model.EdiTimeElement;

/**
 * Writes ISO dates and times in EDI formats.
 */
public final class EdiDateConverter {

    private EdiDateConverter() {
    }

    public static String fromISODate(LocalDate date, EdiDateElement.DateFormat format) {
        // An invalid pattern throws IllegalArgumentException, and a pattern field the value lacks
        // throws DateTimeException.
        return date.format(DateTimeFormatter.ofPattern(format.getPattern()));
    }

    public static String fromISOTime(LocalTime time, EdiTimeElement.TimeFormat format) {
        return time.format(DateTimeFormatter.ofPattern(format.getPattern()));
    }
}
