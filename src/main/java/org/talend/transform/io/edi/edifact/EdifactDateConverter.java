package org.talend.transform.io.edi.edifact;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Writes dates and times in the formats of the EDIFACT date or time format qualifier (data element 2379).
 */
final class EdifactDateConverter {

    private EdifactDateConverter() {
    }

    /**
     * @param dateTime
     *            the date and time; a format without a time writes the date only
     * @param formatQualifier
     *            2379 code: 101 YYMMDD, 102 CCYYMMDD, 203 CCYYMMDDHHMM, 204 CCYYMMDDHHMMSS, 602 CCYY, 610 CCYYMM;
     *            any other code is written as 102
     * @return the date and time in the format
     */
    static String fromLocalDateTime(LocalDateTime dateTime, int formatQualifier) {
        String pattern;
        switch (formatQualifier) {
        case 101:
            pattern = "yyMMdd";
            break;
        case 203:
            pattern = "yyyyMMddHHmm";
            break;
        case 204:
            pattern = "yyyyMMddHHmmss";
            break;
        case 602:
            pattern = "yyyy";
            break;
        case 610:
            pattern = "yyyyMM";
            break;
        default:
            pattern = "yyyyMMdd";
        }
        return dateTime.format(DateTimeFormatter.ofPattern(pattern));
    }
}
