package org.talend.transform.runtime.common;

import java.util.HashMap;
import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.schema.SchemaExternalConstants;

/**
 * Data format enumeration: the codes of the {@code talend.data.format} values
 * ({@code SchemaExternalConstants.DATA_FORMAT_*}), in the style of {@link CommonTypes} for data types.
 * <p>
 * Codes are grouped by kind: 1xx dates, 2xx numbers, 3xx times, 4xx date-times, 7xx durations.
 * Dates, times, date-times and durations are converted by {@link DataFormatConverterDate}, numbers by
 * {@link DataFormatConverterBinary}.
 */
public class CommonDataFormats {

    public static final int NONE = 0;

    // Dates
    public static final int DATE_CALENDAR = 101; // java.util.Calendar in Java maps; no text layout
    public static final int DATE_TIMESTAMP = 102; // java.sql.Timestamp in Java maps; no text layout
    public static final int DATE_CCYYMMDD = 103;
    public static final int DATE_YYMMDD = 104;
    public static final int DATE_DDMMYY = 105;
    public static final int DATE_MMDDYY = 106;
    public static final int DATE_DDMMCCYY = 107;
    public static final int DATE_CCYY_MM = 108; // CCYY-MM
    public static final int DATE_CCYY = 109;
    public static final int DATE_CC = 110;
    public static final int DATE_CCYYS = 111; // S: semester 1-2
    public static final int DATE_CCYYQ = 112; // Q: quarter 1-4
    public static final int DATE_CCYYMM = 113;
    public static final int DATE_CCYYMMM = 114; // MMM: JAN..DEC
    public static final int DATE_CCYYMMB = 115; // B: half month 1-2
    public static final int DATE_CCYYMMA = 116; // A: ten-day period 1-3
    public static final int DATE_CCYYMMW = 117; // W: week of the month 1-5
    public static final int DATE_CCYYWW = 118; // ISO 8601 week-based year and week
    public static final int DATE_YY = 119;
    public static final int DATE_YYS = 120;
    public static final int DATE_YYMM = 121;
    public static final int DATE_YYMMA = 122;
    public static final int DATE_YYMMMDD = 123;
    public static final int DATE_YYWW = 124;
    public static final int DATE_YYWWD = 125; // D: ISO day of the week, 1 = Monday
    public static final int DATE_YYDDD = 126; // DDD: day of the year
    public static final int DATE_YDDD = 127;
    public static final int DATE_MM = 128;
    public static final int DATE_MMM = 129;
    public static final int DATE_MMYY = 130;
    public static final int DATE_MMMCCYY = 131;
    public static final int DATE_MMDDCCYY = 132;
    public static final int DATE_MMDD = 133;
    public static final int DATE_WW = 134;
    public static final int DATE_DD = 135;
    public static final int DATE_DDD = 136;

    // Numbers
    /** Binary number in big-endian order, whatever the byte order of the caller (no name: maps pass the code). */
    public static final int BINARY_BIG_ENDIAN = 210;
    /** Binary number in little-endian order, whatever the byte order of the caller (no name: maps pass the code). */
    public static final int BINARY_LITTLE_ENDIAN = 211;
    /** SAP decimal text, sign after the digits ("123.45-"); variable size. */
    public static final int SAP_DEC = 212;
    /** SAP integer text, sign after the digits ("123-"). */
    public static final int SAP_INT = 213;

    // Times
    public static final int TIME_HHMM = 301;
    public static final int TIME_HHMMSSDD = 302; // DD: hundredths of a second
    public static final int TIME_HHMMSS = 303;
    public static final int TIME_MMMMSS = 304; // MMMM: minutes since midnight

    // Date-times
    public static final int DATETIME_CCYYMMDDHHMM = 401;
    public static final int DATETIME_CCYYMMDDTHHMM = 402;
    public static final int DATETIME_CCYYMMDDHHMMSS = 403;
    public static final int DATETIME_CCYYMMDDHHMMZHHMM = 404; // Z: sign of the offset from UTC
    public static final int DATETIME_YYMMDDHHMM = 405;
    public static final int DATETIME_YYMMDDHHMMSS = 406;
    public static final int DATETIME_DDMMYYHHMM = 407;
    public static final int DATETIME_DDMMCCYYHHMM = 408;
    public static final int DATETIME_MMDDHHMM = 409;
    public static final int DATETIME_DDHHMM = 410;

    // Durations: a count of the unit (except ISO8601, the xsd:duration lexical form)
    public static final int DURATION_ISO8601 = 701;
    public static final int DURATION_YEAR = 702;
    public static final int DURATION_6MONTH = 703;
    public static final int DURATION_4MONTH = 704;
    public static final int DURATION_3MONTH = 705;
    public static final int DURATION_MONTH = 706;
    public static final int DURATION_HALF_MONTH = 707;
    public static final int DURATION_10DAY = 708;
    public static final int DURATION_WEEK = 709;
    public static final int DURATION_DAY = 710;
    public static final int DURATION_HOUR = 711;
    public static final int DURATION_MINUTE = 712;
    public static final int DURATION_SECOND = 713;

    public static final int DURATION_START = 701;
    public static final int DURATION_END = 713;

    /** Names ({@code talend.data.format} values) and codes, in pairs. */
    protected static final Object[] FORMATS = new Object[] {
            SchemaExternalConstants.DATA_FORMAT_DATE_CALENDAR, DATE_CALENDAR,
            SchemaExternalConstants.DATA_FORMAT_DATE_TIMESTAMP, DATE_TIMESTAMP,
            SchemaExternalConstants.DATA_FORMAT_DATE_CCYYMMDD, DATE_CCYYMMDD,
            SchemaExternalConstants.DATA_FORMAT_DATE_YYMMDD, DATE_YYMMDD,
            SchemaExternalConstants.DATA_FORMAT_DATE_DDMMYY, DATE_DDMMYY,
            SchemaExternalConstants.DATA_FORMAT_DATE_MMDDYY, DATE_MMDDYY,
            SchemaExternalConstants.DATA_FORMAT_DATE_DDMMCCYY, DATE_DDMMCCYY,
            SchemaExternalConstants.DATA_FORMAT_DATE_CCYY_MM, DATE_CCYY_MM,
            SchemaExternalConstants.DATA_FORMAT_DATE_CCYY, DATE_CCYY,
            SchemaExternalConstants.DATA_FORMAT_DATE_CC, DATE_CC,
            SchemaExternalConstants.DATA_FORMAT_DATE_CCYYS, DATE_CCYYS,
            SchemaExternalConstants.DATA_FORMAT_DATE_CCYYQ, DATE_CCYYQ,
            SchemaExternalConstants.DATA_FORMAT_DATE_CCYYMM, DATE_CCYYMM,
            SchemaExternalConstants.DATA_FORMAT_DATE_CCYYMMM, DATE_CCYYMMM,
            SchemaExternalConstants.DATA_FORMAT_DATE_CCYYMMB, DATE_CCYYMMB,
            SchemaExternalConstants.DATA_FORMAT_DATE_CCYYMMA, DATE_CCYYMMA,
            SchemaExternalConstants.DATA_FORMAT_DATE_CCYYMMW, DATE_CCYYMMW,
            SchemaExternalConstants.DATA_FORMAT_DATE_CCYYWW, DATE_CCYYWW,
            SchemaExternalConstants.DATA_FORMAT_DATE_YY, DATE_YY,
            SchemaExternalConstants.DATA_FORMAT_DATE_YYS, DATE_YYS,
            SchemaExternalConstants.DATA_FORMAT_DATE_YYMM, DATE_YYMM,
            SchemaExternalConstants.DATA_FORMAT_DATE_YYMMA, DATE_YYMMA,
            SchemaExternalConstants.DATA_FORMAT_DATE_YYMMMDD, DATE_YYMMMDD,
            SchemaExternalConstants.DATA_FORMAT_DATE_YYWW, DATE_YYWW,
            SchemaExternalConstants.DATA_FORMAT_DATE_YYWWD, DATE_YYWWD,
            SchemaExternalConstants.DATA_FORMAT_DATE_YYDDD, DATE_YYDDD,
            SchemaExternalConstants.DATA_FORMAT_DATE_YDDD, DATE_YDDD,
            SchemaExternalConstants.DATA_FORMAT_DATE_MM, DATE_MM,
            SchemaExternalConstants.DATA_FORMAT_DATE_MMM, DATE_MMM,
            SchemaExternalConstants.DATA_FORMAT_DATE_MMYY, DATE_MMYY,
            SchemaExternalConstants.DATA_FORMAT_DATE_MMMCCYY, DATE_MMMCCYY,
            SchemaExternalConstants.DATA_FORMAT_DATE_MMDDCCYY, DATE_MMDDCCYY,
            SchemaExternalConstants.DATA_FORMAT_DATE_MMDD, DATE_MMDD,
            SchemaExternalConstants.DATA_FORMAT_DATE_WW, DATE_WW,
            SchemaExternalConstants.DATA_FORMAT_DATE_DD, DATE_DD,
            SchemaExternalConstants.DATA_FORMAT_DATE_DDD, DATE_DDD,
            SchemaExternalConstants.DATA_FORMAT_TIME_HHMM, TIME_HHMM,
            SchemaExternalConstants.DATA_FORMAT_TIME_HHMMSSDD, TIME_HHMMSSDD,
            SchemaExternalConstants.DATA_FORMAT_TIME_HHMMSS, TIME_HHMMSS,
            SchemaExternalConstants.DATA_FORMAT_TIME_MMMMSS, TIME_MMMMSS,
            SchemaExternalConstants.DATA_FORMAT_DATETIME_CCYYMMDDHHMM, DATETIME_CCYYMMDDHHMM,
            SchemaExternalConstants.DATA_FORMAT_DATETIME_CCYYMMDDTHHMM, DATETIME_CCYYMMDDTHHMM,
            SchemaExternalConstants.DATA_FORMAT_DATETIME_CCYYMMDDHHMMSS, DATETIME_CCYYMMDDHHMMSS,
            SchemaExternalConstants.DATA_FORMAT_DATETIME_CCYYMMDDHHMMZHHMM, DATETIME_CCYYMMDDHHMMZHHMM,
            SchemaExternalConstants.DATA_FORMAT_DATETIME_YYMMDDHHMM, DATETIME_YYMMDDHHMM,
            SchemaExternalConstants.DATA_FORMAT_DATETIME_YYMMDDHHMMSS, DATETIME_YYMMDDHHMMSS,
            SchemaExternalConstants.DATA_FORMAT_DATETIME_DDMMYYHHMM, DATETIME_DDMMYYHHMM,
            SchemaExternalConstants.DATA_FORMAT_DATETIME_DDMMCCYYHHMM, DATETIME_DDMMCCYYHHMM,
            SchemaExternalConstants.DATA_FORMAT_DATETIME_MMDDHHMM, DATETIME_MMDDHHMM,
            SchemaExternalConstants.DATA_FORMAT_DATETIME_DDHHMM, DATETIME_DDHHMM,
            SchemaExternalConstants.DATA_FORMAT_DURATION_ISO8601, DURATION_ISO8601,
            SchemaExternalConstants.DATA_FORMAT_DURATION_YEAR, DURATION_YEAR,
            SchemaExternalConstants.DATA_FORMAT_DURATION_6MONTH, DURATION_6MONTH,
            SchemaExternalConstants.DATA_FORMAT_DURATION_4MONTH, DURATION_4MONTH,
            SchemaExternalConstants.DATA_FORMAT_DURATION_3MONTH, DURATION_3MONTH,
            SchemaExternalConstants.DATA_FORMAT_DURATION_MONTH, DURATION_MONTH,
            SchemaExternalConstants.DATA_FORMAT_DURATION_HALF_MONTH_, DURATION_HALF_MONTH,
            SchemaExternalConstants.DATA_FORMAT_DURATION_10DAY, DURATION_10DAY,
            SchemaExternalConstants.DATA_FORMAT_DURATION_WEEK, DURATION_WEEK,
            SchemaExternalConstants.DATA_FORMAT_DURATION_DAY, DURATION_DAY,
            SchemaExternalConstants.DATA_FORMAT_DURATION_HOUR, DURATION_HOUR,
            SchemaExternalConstants.DATA_FORMAT_DURATION_MINUTE, DURATION_MINUTE,
            SchemaExternalConstants.DATA_FORMAT_DURATION_SECOND, DURATION_SECOND,
            SchemaExternalConstants.DATA_FORMAT_SAP_DEC, SAP_DEC,
            SchemaExternalConstants.DATA_FORMAT_SAP_INT, SAP_INT,
    };

    private static final Map<String, Integer> NAME_TO_CODE = new HashMap<String, Integer>();
    private static final Map<Integer, String> CODE_TO_NAME = new HashMap<Integer, String>();

    static {
        for (int i = 0; i < FORMATS.length; i += 2) {
            NAME_TO_CODE.put((String) FORMATS[i], (Integer) FORMATS[i + 1]);
            CODE_TO_NAME.put((Integer) FORMATS[i + 1], (String) FORMATS[i]);
        }
    }

    /**
     * @param dataFormatName a {@code talend.data.format} value, may be null
     * @return its code, or null when the name is null or not a data format
     */
    public static Integer toOriginalDataFormat(String dataFormatName) {
        return dataFormatName == null ? null : NAME_TO_CODE.get(dataFormatName);
    }

    /**
     * @param schema avro schema
     * @return the code of the schema's {@code talend.data.format} property, {@link #NONE} when absent or unknown
     *         (never null)
     */
    public static Integer toDataFormat(Schema schema) {
        Integer code = toOriginalDataFormat(schema == null ? null : schema.getProp(SchemaExternalConstants.DATA_FORMAT));
        return code == null ? NONE : code;
    }

    /**
     * @return the {@code talend.data.format} value of a code, or null for {@link #NONE} and codes without a name
     */
    public static String toDataFormatName(int dataFormat) {
        return CODE_TO_NAME.get(dataFormat);
    }

    /** @return the name of a code for messages */
    static String describe(int dataFormat) {
        switch (dataFormat) {
        case BINARY_BIG_ENDIAN:
            return "big-endian binary";
        case BINARY_LITTLE_ENDIAN:
            return "little-endian binary";
        default:
            String name = toDataFormatName(dataFormat);
            return name != null ? name : String.valueOf(dataFormat);
        }
    }
}
