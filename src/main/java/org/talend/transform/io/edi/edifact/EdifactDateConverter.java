package org.talend.transform.io.edi.edifact;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Writes dates in the formats of the EDIFACT date or time format qualifier (data element 2379).
 */
final class EdifactDateConverter {

    private EdifactDateConverter() {
    }

    /**
     * @param date
     *            the date; in a format that holds a time, the start of the day
     * @param formatQualifier
     *            2379 code: 101 YYMMDD, 102 CCYYMMDD, 203 CCYYMMDDHHMM, 204 CCYYMMDDHHMMSS, 602 CCYY, 610 CCYYMM;
     *            any other code is written as 102
     * @return the date in the format
     */
    static String fromLocalDate(LocalDate date, int formatQualifier) {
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
        return date.atStartOfDay().format(DateTimeFormatter.ofPattern(pattern));
    }
}
