/*
 * Converts text values both ways between fixed field layouts, keyed by data format code, and XML
 * Schema lexical forms; durations go both ways between counts of a unit and xsd:duration. convert
 * looks up the layout string for the format, or sees that the code is in the duration range. It
 * trims the value and hands it to a fresh Conversion, which holds the parsed fields for that one
 * call. Reading walks the layout run by run to fill those fields and then builds the XML text.
 * Writing parses the XML text into the same fields and emits one piece per layout run. The result
 * is copied into a char buffer owned by the converter instance, so the caller must read it through
 * getOutputBuffer before the next convert call.
 */
package org.talend.transform.runtime.common;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.temporal.ChronoField;
import java.time.temporal.IsoFields;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts dates, times, date-times and durations between their XML lexical form and the data formats of
 * {@link CommonDataFormats} (the {@code talend.data.format} values).
 * <p>
 * Rules:
 * <ul>
 * <li>Reading ({@code input} true) checks that the value has exactly the layout of its format and gives the XML
 * form: a date ({@code 2024-01-31}) for formats with a year, the first day of the period when the format is coarser
 * than a day (CCYYMM gives the 1st of the month, CCYYQ the 1st of the quarter, CCYYWW the Monday of the week, CC the
 * first year of the century); a time ({@code 12:30:00}); a dateTime when the format has both (or when a date is read
 * for a dateTime element, at midnight); {@code --MM}, {@code ---DD}, {@code --MM-DD} for MM, MMM, DD, MMDD. DDD, WW,
 * MMDDHHMM and DDHHMM have no XML form: they are checked and left as they are (-1).</li>
 * <li>Writing ({@code input} false) takes an XML date, dateTime, time, gYear, gYearMonth, gMonth, gDay or gMonthDay
 * and writes the fields of the format, i.e. the period of the format that holds the value (the date of a dateTime,
 * the year of a date for CCYY...). A field the value does not have (a date for a time, an offset for ZHHMM) is an
 * error; a missing time is midnight. The time zone of the value is not written unless the format has one.</li>
 * <li>Two-digit years (YY) are 1950-2049 (00-49 are 20xx, 50-99 are 19xx); one-digit years (Y) are the ten years
 * from five years before the current year. Writing a year outside the window is an error.</li>
 * <li>Duration formats are a count of their unit (YEAR, MONTH, WEEK...) and convert to and from xsd:duration; a
 * duration that is not a whole number of the unit is an error. Counts are zero-padded to {@code minSize}.</li>
 * <li>A value that does not fit throws a {@link ConversionException} with code 307, never a changed value; so does a
 * result longer than {@code maxSize}.</li>
 * <li>-1 (no conversion): a format that is not a date, time, date-time or duration format, {@code calendar} and
 * {@code timestamp} (Java object kinds, no text layout), an empty value.</li>
 * </ul>
 */
public class DataFormatConverterDate implements DateConverter {

    /**
     * Every ConversionException built by Conversion.error carries this code.
     */
    static final int RUNTIME_ERROR_IN_TYPE_CONVERSION = 307; // StatusItem.RUNTIME_ERROR_IN_TYPE_CONVERSION

    // CommonTypes codes
    private static final int DATE_TIME = 30;
    /**
     * The dataType values read compares against. DATE keeps only the date part of a date-time
     * layout, TIME keeps only the time and any offset, and DATE_TIME adds T00:00:00 to a date-only
     * layout. Any other value gives the full dateTime for date-time layouts and the plain date for
     * date layouts.
     */
    private static final int DATE = 31;
    private static final int TIME = 32;

    /** Two-digit years are PIVOT_YEAR..PIVOT_YEAR+99. */
    static final int PIVOT_YEAR = 1950;

    /**
     * Index i holds month i+1. Reading matches these ignoring case; writing always emits them in
     * upper case.
     */
    private static final String[] MONTHS = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT",
            "NOV", "DEC" };

    /**
     * Layouts. A run of one letter is one field: Y year (4, 2 or 1 digits), G ISO week-based year, C century, M month,
     * N month abbreviation, D day, J day of the year, W ISO week, E ISO day of the week, S semester, Q quarter, B half
     * month, A ten-day period, K week of the month, h hour, m minute, s second, f hundredths, n minutes of the day,
     * z offset (+HHMM); '-' and 'T' are literal.
     */
    private static final Map<Integer, String> LAYOUTS = new HashMap<Integer, String>();

    static {
        // Each layout's length is the exact value length read demands, and a run of one letter is
        // one field, so "YYYYMMDD" reads "20240131" as 2024, 01, 31. The width of a Y run picks
        // the year rule: 4 is literal, 2 uses windowYear2, any other width uses windowYear1.
        // "zzzzz" is the sign plus HHMM.
        LAYOUTS.put(CommonDataFormats.DATE_CCYYMMDD, "YYYYMMDD");
        LAYOUTS.put(CommonDataFormats.DATE_YYMMDD, "YYMMDD");
        LAYOUTS.put(CommonDataFormats.DATE_DDMMYY, "DDMMYY");
        LAYOUTS.put(CommonDataFormats.DATE_MMDDYY, "MMDDYY");
        LAYOUTS.put(CommonDataFormats.DATE_DDMMCCYY, "DDMMYYYY");
        LAYOUTS.put(CommonDataFormats.DATE_CCYY_MM, "YYYY-MM");
        LAYOUTS.put(CommonDataFormats.DATE_CCYY, "YYYY");
        LAYOUTS.put(CommonDataFormats.DATE_CC, "CC");
        LAYOUTS.put(CommonDataFormats.DATE_CCYYS, "YYYYS");
        LAYOUTS.put(CommonDataFormats.DATE_CCYYQ, "YYYYQ");
        LAYOUTS.put(CommonDataFormats.DATE_CCYYMM, "YYYYMM");
        LAYOUTS.put(CommonDataFormats.DATE_CCYYMMM, "YYYYNNN");
        LAYOUTS.put(CommonDataFormats.DATE_CCYYMMB, "YYYYMMB");
        LAYOUTS.put(CommonDataFormats.DATE_CCYYMMA, "YYYYMMA");
        LAYOUTS.put(CommonDataFormats.DATE_CCYYMMW, "YYYYMMK");
        LAYOUTS.put(CommonDataFormats.DATE_CCYYWW, "GGGGWW");
        LAYOUTS.put(CommonDataFormats.DATE_YY, "YY");
        LAYOUTS.put(CommonDataFormats.DATE_YYS, "YYS");
        LAYOUTS.put(CommonDataFormats.DATE_YYMM, "YYMM");
        LAYOUTS.put(CommonDataFormats.DATE_YYMMA, "YYMMA");
        LAYOUTS.put(CommonDataFormats.DATE_YYMMMDD, "YYNNNDD");
        LAYOUTS.put(CommonDataFormats.DATE_YYWW, "GGWW");
        LAYOUTS.put(CommonDataFormats.DATE_YYWWD, "GGWWE");
        LAYOUTS.put(CommonDataFormats.DATE_YYDDD, "YYJJJ");
        LAYOUTS.put(CommonDataFormats.DATE_YDDD, "YJJJ");
        LAYOUTS.put(CommonDataFormats.DATE_MM, "MM");
        LAYOUTS.put(CommonDataFormats.DATE_MMM, "NNN");
        LAYOUTS.put(CommonDataFormats.DATE_MMYY, "MMYY");
        LAYOUTS.put(CommonDataFormats.DATE_MMMCCYY, "NNNYYYY");
        LAYOUTS.put(CommonDataFormats.DATE_MMDDCCYY, "MMDDYYYY");
        LAYOUTS.put(CommonDataFormats.DATE_MMDD, "MMDD");
        LAYOUTS.put(CommonDataFormats.DATE_WW, "WW");
        LAYOUTS.put(CommonDataFormats.DATE_DD, "DD");
        LAYOUTS.put(CommonDataFormats.DATE_DDD, "JJJ");
        LAYOUTS.put(CommonDataFormats.TIME_HHMM, "hhmm");
        LAYOUTS.put(CommonDataFormats.TIME_HHMMSSDD, "hhmmssff");
        LAYOUTS.put(CommonDataFormats.TIME_HHMMSS, "hhmmss");
        LAYOUTS.put(CommonDataFormats.TIME_MMMMSS, "nnnnss");
        LAYOUTS.put(CommonDataFormats.DATETIME_CCYYMMDDHHMM, "YYYYMMDDhhmm");
        LAYOUTS.put(CommonDataFormats.DATETIME_CCYYMMDDTHHMM, "YYYYMMDDThhmm");
        LAYOUTS.put(CommonDataFormats.DATETIME_CCYYMMDDHHMMSS, "YYYYMMDDhhmmss");
        LAYOUTS.put(CommonDataFormats.DATETIME_CCYYMMDDHHMMZHHMM, "YYYYMMDDhhmmzzzzz");
        LAYOUTS.put(CommonDataFormats.DATETIME_YYMMDDHHMM, "YYMMDDhhmm");
        LAYOUTS.put(CommonDataFormats.DATETIME_YYMMDDHHMMSS, "YYMMDDhhmmss");
        LAYOUTS.put(CommonDataFormats.DATETIME_DDMMYYHHMM, "DDMMYYhhmm");
        LAYOUTS.put(CommonDataFormats.DATETIME_DDMMCCYYHHMM, "DDMMYYYYhhmm");
        LAYOUTS.put(CommonDataFormats.DATETIME_MMDDHHMM, "MMDDhhmm");
        LAYOUTS.put(CommonDataFormats.DATETIME_DDHHMM, "DDhhmm");
    }

    /**
     * The zone is an optional last group in every XML pattern: Z or a signed HH:MM.
     */
    private static final String TZ = "(Z|[+-]\\d{2}:\\d{2})?";
    /**
     * Groups: 1 is the year (optional minus, four or more digits), 2 and 3 are month and day, 4 to
     * 6 are hour, minute and second, 7 is the fraction including its dot, and 8 is the zone.
     */
    private static final Pattern XML_DATE_TIME = Pattern
            .compile("(-?\\d{4,})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})(\\.\\d+)?" + TZ);
    private static final Pattern XML_DATE = Pattern.compile("(-?\\d{4,})-(\\d{2})-(\\d{2})" + TZ);
    private static final Pattern XML_TIME = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})(\\.\\d+)?" + TZ);
    private static final Pattern XML_YEAR_MONTH = Pattern.compile("(-?\\d{4,})-(\\d{2})" + TZ);
    private static final Pattern XML_YEAR = Pattern.compile("(-?\\d{4,})" + TZ);
    /**
     * gMonthDay needs the second dash and two digits; the zone group requires a colon, so
     * "--01-02" cannot also match XML_MONTH.
     */
    private static final Pattern XML_MONTH_DAY = Pattern.compile("--(\\d{2})-(\\d{2})" + TZ);
    private static final Pattern XML_MONTH = Pattern.compile("--(\\d{2})" + TZ);
    private static final Pattern XML_DAY = Pattern.compile("---(\\d{2})" + TZ);
    /**
     * The lookahead after P requires at least one digit, so "P" and "PT" alone fail, and T must be
     * followed by a digit. Only seconds may have a fraction. Group 1 is the minus sign; groups 2
     * to 7 are years, months, days, hours, minutes and seconds.
     */
    private static final Pattern XML_DURATION = Pattern.compile(
            "(-)?P(?=\\d|T\\d)(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)D)?(?:T(?=\\d)(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d+)?)S)?)?");
    /**
     * Group 1 is the optional sign and group 2 an unsigned number with an optional fraction;
     * exponents are not accepted.
     */
    private static final Pattern COUNT = Pattern.compile("([+-])?(\\d+(?:\\.\\d+)?)");

    /**
     * Replaced by a larger array when a result does not fit, never shrunk. Only the first n chars,
     * n being convert's return value, belong to the latest result; older chars stay beyond that.
     */
    private char[] _out = new char[32];

    public DataFormatConverterDate() {
    }

    /**
     * Returns the array convert last filled. convert may replace it with a larger one, so fetch it
     * after each call rather than keeping an earlier reference.
     */
    @Override
    public char[] getOutputBuffer() {
        return _out;
    }

    /**
     * Returns the number of chars written to the output buffer, or -1 when nothing was converted.
     * minSize is used only when writing durations, and maxSize only on writing and only when it is
     * positive.
     */
    @Override
    public int convert(boolean input, char[] data, int start, int len, int minSize, int maxSize, int dataType,
            int dataFormat, String elemName, String encoding) throws ConversionException {
        String layout = LAYOUTS.get(dataFormat);
        // The duration codes are an inclusive range with no LAYOUTS entry, so -1 is returned only
        // when neither test holds.
        boolean duration = dataFormat >= CommonDataFormats.DURATION_START && dataFormat <= CommonDataFormats.DURATION_END;
        if (layout == null && !duration) {
            return -1;
        }
        // Trimming drops padding around fixed-width fields before read's exact-length check, so
        // "20240131  " reads like "20240131".
        String value = new String(data, start, len).trim();
        if (value.isEmpty()) {
            return -1;
        }
        // A new Conversion per call means no field state carries from one value to the next; the
        // converter's only shared state is _out.
        Conversion c = new Conversion(value, dataFormat, elemName);
        String result;
        if (duration) {
            result = input ? c.readDuration() : c.writeDuration(minSize);
        } else {
            result = input ? c.read(layout, dataType) : c.write(layout);
        }
        // null comes from read for layouts that have no XML form; the value was checked but is not
        // rewritten.
        if (result == null) {
            return -1;
        }
        // Only written results are limited; read results are never checked against maxSize.
        if (!input && maxSize > 0 && result.length() > maxSize) {
            throw c.error("the result '" + result + "' is longer than " + maxSize);
        }
        if (_out.length < result.length()) {
            _out = new char[result.length()];
        }
        result.getChars(0, result.length(), _out, 0);
        return result.length();
    }

    /** One value being converted, with its date and time fields (-1: absent). */
    private static final class Conversion {
        final String _value;
        final int _format;
        final String _elemName;

        /**
         * -1 marks an absent field. Only _year can legitimately be negative (an XML year such as
         * -0044), which is why _hasYear records its presence separately.
         */
        int _year = -1, _weekYear = -1, _century = -1, _month = -1, _day = -1, _dayOfYear = -1, _week = -1,
                _dayOfWeek = -1, _semester = -1, _quarter = -1, _halfMonth = -1, _tenDay = -1, _weekOfMonth = -1;
        /**
         * _nanos defaults to 0 because only an XML fraction sets it; the 'f' field on writing
         * derives hundredths from it.
         */
        int _hour = -1, _minute = -1, _second = -1, _hundredths = -1, _nanos = 0;
        boolean _hasYear; // _year holds a year (it may be negative in XML values)
        String _offset; // +HH:MM, or Z
        /**
         * Set only by setDate, i.e. when the XML value has a full year-month-day. fullDate
         * requires it, so the J, W, E and G fields can only be written from a date or dateTime.
         */
        LocalDate _date;

        Conversion(String value, int format, String elemName) {
            _value = value;
            _format = format;
            _elemName = elemName;
        }

        /**
         * The message names the value, the element when one is given, the format as
         * CommonDataFormats.describe renders it, and the specific reason.
         */
        ConversionException error(String reason) {
            return new ConversionException(RUNTIME_ERROR_IN_TYPE_CONVERSION, _elemName, _value, "Value '" + _value
                    + "'" + (_elemName != null ? " of " + _elemName : "") + " does not fit data format "
                    + CommonDataFormats.describe(_format) + ": " + reason);
        }

        // ---------------------------------------------------------------- reading

        String read(String layout, int dataType) throws ConversionException {
            // Checking the length first guarantees every field substring below is in bounds.
            if (_value.length() != layout.length()) {
                throw error("expected " + layout.length() + " characters");
            }
            // Splits the layout into runs of the same letter; "YYMMDDhhmm" yields YY, MM, DD, hh,
            // mm, each read from the same positions of the value.
            for (int pos = 0; pos < layout.length();) {
                char f = layout.charAt(pos);
                int end = pos;
                while (end < layout.length() && layout.charAt(end) == f) {
                    end++;
                }
                readField(f, _value.substring(pos, end));
                pos = end;
            }
            // A month or day alone is not a date: only a year, week-based year or century lets
            // readDate build a LocalDate.
            boolean hasDate = _hasYear || _weekYear != -1 || _century != -1;
            boolean hasTime = _hour != -1;
            String time = hasTime ? readTime() : null;
            if (!hasDate) {
                // Pure time layouts (hhmm, hhmmss, hhmmssff, nnnnss) return the time with no date
                // or offset.
                if (hasTime && _month == -1 && _day == -1) {
                    return time;
                }
                // MM, NNN, DD and MMDD map to gMonth, gDay or gMonthDay.
                if (!hasTime && _dayOfYear == -1 && _week == -1) { // --MM, ---DD, --MM-DD
                    if (_month != -1 && _day != -1) {
                        // Year 2000 is a leap year, so 0229 gives --02-29 while 0230 is rejected.
                        check(_day <= LocalDate.of(2000, _month, 1).lengthOfMonth(), "no day " + _day + " in month " + _month);
                        return "--" + two(_month) + "-" + two(_day);
                    }
                    return _month != -1 ? "--" + two(_month) : "---" + two(_day);
                }
                // MMDDhhmm and DDhhmm get the same month-length check; JJJ and WW were already
                // range-checked field by field.
                if (_month != -1 && _day != -1) {
                    check(_day <= LocalDate.of(2000, _month, 1).lengthOfMonth(), "no day " + _day + " in month " + _month);
                }
                return null; // DDD, WW, MMDDHHMM, DDHHMM: checked, no XML form
            }
            // Builds the LocalDate from whichever fields the layout filled, then formats it with a
            // four-digit, possibly signed, year.
            String date = dateToXml(readDate());
            if (!hasTime) {
                return dataType == DATE_TIME ? date + "T00:00:00" : date;
            }
            // A date-time layout read for a date element keeps only the date; the time and offset
            // are dropped.
            if (dataType == DATE) {
                return date;
            }
            if (dataType == TIME) {
                return time + (_offset != null ? _offset : "");
            }
            return date + "T" + time + (_offset != null ? _offset : "");
        }

        private void readField(char f, String s) throws ConversionException {
            // Literal characters must match exactly; their run is one character long in every
            // layout.
            if (f == '-' || f == 'T') {
                check(s.charAt(0) == f, "'" + f + "' expected");
                return;
            }
            // Resets then scans all twelve abbreviations, so "jan" or "Jan" gives 1, and anything
            // else fails the check below.
            if (f == 'N') {
                _month = -1;
                for (int i = 0; i < MONTHS.length; i++) {
                    if (MONTHS[i].equalsIgnoreCase(s)) {
                        _month = i + 1;
                    }
                }
                check(_month != -1, "'" + s + "' is not a month (JAN..DEC)");
                return;
            }
            // s is five characters. Validating the sign and digits first keeps the parseInt calls
            // from throwing. "+0530" is stored as "+05:30", the XML form the output appends.
            if (f == 'z') {
                check((s.charAt(0) == '+' || s.charAt(0) == '-') && digits(s.substring(1)), "offset +HHMM or -HHMM expected");
                int h = Integer.parseInt(s.substring(1, 3));
                int m = Integer.parseInt(s.substring(3, 5));
                check(h <= 14 && m <= 59, "offset out of range");
                _offset = s.charAt(0) + s.substring(1, 3) + ":" + s.substring(3, 5);
                return;
            }
            // The digit check guarantees parseInt succeeds, and runs are at most four digits wide,
            // so v fits.
            check(digits(s), "digits expected in place of '" + s + "'");
            int v = Integer.parseInt(s);
            switch (f) {
            case 'Y':
                // "2024" stays 2024; a two-digit "24" becomes 2024 and "75" becomes 1975; a
                // one-digit year goes through the window around the current year.
                _year = s.length() == 4 ? v : s.length() == 2 ? windowYear2(v) : windowYear1(v);
                _hasYear = true;
                break;
            case 'G':
                _weekYear = s.length() == 4 ? v : windowYear2(v);
                break;
            // Taken as given; readDate turns century 20 into the year 2000.
            case 'C':
                _century = v;
                break;
            case 'M':
                _month = inRange(v, 1, 12, "month");
                break;
            case 'D':
                _day = inRange(v, 1, 31, "day");
                break;
            case 'J':
                _dayOfYear = inRange(v, 1, 366, "day of the year");
                break;
            case 'W':
                _week = inRange(v, 1, 53, "week");
                break;
            case 'E':
                _dayOfWeek = inRange(v, 1, 7, "day of the week");
                break;
            case 'S':
                _semester = inRange(v, 1, 2, "semester");
                break;
            case 'Q':
                _quarter = inRange(v, 1, 4, "quarter");
                break;
            case 'B':
                _halfMonth = inRange(v, 1, 2, "half month");
                break;
            case 'A':
                _tenDay = inRange(v, 1, 3, "ten-day period");
                break;
            case 'K':
                _weekOfMonth = inRange(v, 1, 5, "week of the month");
                break;
            case 'h':
                _hour = inRange(v, 0, 23, "hour");
                break;
            case 'm':
                _minute = inRange(v, 0, 59, "minute");
                break;
            case 's':
                _second = inRange(v, 0, 59, "second");
                break;
            case 'f':
                // Kept as read; readTime appends it as a two-digit fraction.
                _hundredths = v;
                break;
            case 'n':
                // Four digits of minutes since midnight: 0750 becomes hour 12, minute 30.
                v = inRange(v, 0, 1439, "minutes of the day");
                _hour = v / 60;
                _minute = v % 60;
                break;
            default:
                throw new IllegalStateException("layout field " + f);
            }
        }

        private LocalDate readDate() throws ConversionException {
            try {
                if (_weekYear != -1) {
                    // By the ISO rule, January 4 always falls in week 1, so it anchors the
                    // week-based year.
                    LocalDate jan4 = LocalDate.of(_weekYear, 1, 4); // always in week 1
                    // The week field's range at that date is 52 or 53, depending on the year.
                    check(_week <= jan4.range(IsoFields.WEEK_OF_WEEK_BASED_YEAR).getMaximum(), "no week " + _week
                            + " in " + _weekYear);
                    // Moves to the week, then to the weekday, defaulting to Monday: GGGGWW
                    // "202401" gives 2024-01-01.
                    return jan4.with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, _week).with(ChronoField.DAY_OF_WEEK,
                            _dayOfWeek != -1 ? _dayOfWeek : 1);
                }
                // A CC layout has no year field, so the century is the first year: 20 gives 2000.
                int year = _hasYear ? _year : _century * 100;
                if (_dayOfYear != -1) {
                    // ofYearDay throws for day 366 of a common year; the catch turns that into a
                    // 307 error.
                    return LocalDate.ofYearDay(year, _dayOfYear);
                }
                // The first month of the period: semester 2 gives 7, quarter 3 gives 7, otherwise
                // January.
                int month = _month != -1 ? _month : _semester != -1 ? _semester * 6 - 5 : _quarter != -1
                        ? _quarter * 3 - 2 : 1;
                // The first day of the period: half month 2 gives 16, ten-day period 3 gives 21,
                // week of the month 5 gives 29, otherwise the 1st.
                int day = _day != -1 ? _day : _halfMonth != -1 ? _halfMonth * 15 - 14 : _tenDay != -1
                        ? _tenDay * 10 - 9 : _weekOfMonth != -1 ? _weekOfMonth * 7 - 6 : 1;
                return LocalDate.of(year, month, day);
            } catch (DateTimeException e) {
                throw error(e.getMessage());
            }
        }

        /**
         * Seconds default to 0: "1230" gives 12:30:00, and hhmmssff "12300045" gives 12:30:00.45.
         */
        private String readTime() {
            String t = two(_hour) + ":" + two(_minute) + ":" + two(_second != -1 ? _second : 0);
            return _hundredths != -1 ? t + "." + two(_hundredths) : t;
        }

        // ---------------------------------------------------------------- writing

        String write(String layout) throws ConversionException {
            // Formats without an XML form also take their own layout, which is kept
            if (layoutHasNoXmlForm(layout) && isInLayout(layout)) {
                // For JJJ, WW, MMDDhhmm and DDhhmm, a value already in the layout is returned
                // unchanged; otherwise it must be an XML value and is converted below.
                return _value;
            }
            // Fills the same fields read uses, from whichever XML form the value matches.
            if (!parseXml()) {
                throw error("not an XML date, time or dateTime");
            }
            // A time-only layout needs a time in the value; date layouts need none, since missing
            // hours, minutes and seconds are written as zero (midnight).
            if (!layoutHasDate(layout)) {
                need(_hour != -1, "time");
            }
            StringBuilder sb = new StringBuilder();
            // Writes run by run: "2024-01-31T12:30:00" with YYMMDDhhmm gives "2401311230".
            for (int pos = 0; pos < layout.length();) {
                char f = layout.charAt(pos);
                int end = pos;
                while (end < layout.length() && layout.charAt(end) == f) {
                    end++;
                }
                writeField(f, end - pos, sb);
                pos = end;
            }
            return sb.toString();
        }

        /**
         * A fresh Conversion keeps the trial read from leaving fields in this one. dataType 0 is
         * none of the three type codes, and it only matters when a date exists, which these
         * layouts lack.
         */
        private boolean isInLayout(String layout) {
            try {
                new Conversion(_value, _format, _elemName).read(layout, 0);
                return true;
            } catch (ConversionException e) {
                return false;
            }
        }

        /**
         * Any of these letters is a date field; the rest are time fields, literals or the offset.
         */
        private boolean layoutHasDate(String layout) {
            for (char f : "YGCMNDJWESQBAK".toCharArray()) {
                if (layout.indexOf(f) >= 0) {
                    return true;
                }
            }
            return false;
        }

        /**
         * True for layouts without a year, week-based year or century that have a day of the year,
         * a week, or a time together with a month or day: JJJ, WW, MMDDhhmm and DDhhmm.
         */
        private boolean layoutHasNoXmlForm(String layout) {
            return layout.indexOf('Y') < 0 && layout.indexOf('G') < 0 && layout.indexOf('C') < 0
                    && (layout.indexOf('J') >= 0 || layout.indexOf('W') >= 0 || (layout.indexOf('h') >= 0
                            && (layout.indexOf('M') >= 0 || layout.indexOf('D') >= 0)));
        }

        /** @return false when the value is no XML date/time form */
        private boolean parseXml() throws ConversionException {
            Matcher m;
            // Forms are tried from the longest; matches() requires the whole value, so each value
            // fits at most one form.
            if ((m = XML_DATE_TIME.matcher(_value)).matches()) {
                setDate(m.group(1), m.group(2), m.group(3));
                setTime(m.group(4), m.group(5), m.group(6), m.group(7));
                _offset = m.group(8);
            } else if ((m = XML_DATE.matcher(_value)).matches()) {
                setDate(m.group(1), m.group(2), m.group(3));
                _offset = m.group(4);
            } else if ((m = XML_TIME.matcher(_value)).matches()) {
                setTime(m.group(1), m.group(2), m.group(3), m.group(4));
                _offset = m.group(5);
            } else if ((m = XML_YEAR_MONTH.matcher(_value)).matches()) {
                setYear(m.group(1));
                _month = inRange(Integer.parseInt(m.group(2)), 1, 12, "month");
            } else if ((m = XML_YEAR.matcher(_value)).matches()) {
                setYear(m.group(1));
            } else if ((m = XML_MONTH_DAY.matcher(_value)).matches()) {
                _month = inRange(Integer.parseInt(m.group(1)), 1, 12, "month");
                _day = inRange(Integer.parseInt(m.group(2)), 1, LocalDate.of(2000, _month, 1).lengthOfMonth(), "day");
            } else if ((m = XML_MONTH.matcher(_value)).matches()) {
                _month = inRange(Integer.parseInt(m.group(1)), 1, 12, "month");
            } else if ((m = XML_DAY.matcher(_value)).matches()) {
                _day = inRange(Integer.parseInt(m.group(1)), 1, 31, "day");
            } else {
                return false;
            }
            // Z needs no check; a signed offset is limited to 14 hours and 59 minutes.
            if (_offset != null && !"Z".equals(_offset)) {
                check(Integer.parseInt(_offset.substring(1, 3)) <= 14 && Integer.parseInt(_offset.substring(4)) <= 59,
                        "time zone out of range");
            }
            return true;
        }

        private void setYear(String y) throws ConversionException {
            // At most nine digits, so parseInt cannot overflow an int.
            check(y.length() - (y.startsWith("-") ? 1 : 0) <= 9, "year out of range");
            _year = Integer.parseInt(y);
            _hasYear = true;
        }

        private void setDate(String y, String mo, String d) throws ConversionException {
            setYear(y);
            try {
                // LocalDate.of rejects impossible dates such as 2023-02-29 and years outside its
                // range, both reported as 307 errors.
                _date = LocalDate.of(_year, Integer.parseInt(mo), Integer.parseInt(d));
            } catch (DateTimeException e) {
                throw error(e.getMessage());
            }
            _month = _date.getMonthValue();
            _day = _date.getDayOfMonth();
        }

        private void setTime(String h, String mi, String s, String fraction) throws ConversionException {
            _hour = inRange(Integer.parseInt(h), 0, 23, "hour");
            _minute = inRange(Integer.parseInt(mi), 0, 59, "minute");
            _second = inRange(Integer.parseInt(s), 0, 59, "second");
            if (fraction != null) {
                // Drops the dot and pads or truncates to nine digits: ".45" becomes 450000000
                // nanoseconds, and digits past the ninth are lost.
                String digits9 = (fraction.substring(1) + "000000000").substring(0, 9);
                _nanos = Integer.parseInt(digits9);
            }
        }

        private void writeField(char f, int width, StringBuilder sb) throws ConversionException {
            switch (f) {
            case '-':
            case 'T':
                sb.append(f);
                break;
            case 'Y':
                need(_hasYear, "year");
                // The run width chooses the year form and its allowed range: 4 digits for
                // 0000-9999, 2 for the pivot window, otherwise 1 digit for the moving ten-year
                // window.
                if (width == 4) {
                    check(_year >= 0 && _year <= 9999, "year out of range 0000-9999");
                    sb.append(pad(_year, 4));
                } else if (width == 2) {
                    check(_year >= PIVOT_YEAR && _year < PIVOT_YEAR + 100, "a two-digit year is " + PIVOT_YEAR + "-"
                            + (PIVOT_YEAR + 99));
                    // 1975 is written as "75"; the check above guarantees the round trip back
                    // through windowYear2.
                    sb.append(two(_year % 100));
                } else {
                    int first = yearWindow1Start();
                    check(_year >= first && _year < first + 10, "a one-digit year is " + first + "-" + (first + 9));
                    sb.append(_year % 10);
                }
                break;
            case 'G': {
                // The ISO week-based year can differ from the calendar year: 2024-12-30 is in week
                // 1 of 2025.
                int wy = fullDate().get(IsoFields.WEEK_BASED_YEAR);
                if (width == 4) {
                    check(wy >= 0 && wy <= 9999, "year out of range 0000-9999");
                    sb.append(pad(wy, 4));
                } else {
                    check(wy >= PIVOT_YEAR && wy < PIVOT_YEAR + 100, "a two-digit year is " + PIVOT_YEAR + "-"
                            + (PIVOT_YEAR + 99));
                    sb.append(two(wy % 100));
                }
                break;
            }
            case 'C':
                need(_hasYear, "year");
                check(_year >= 0 && _year <= 9999, "year out of range 0000-9999");
                // The century is the year divided by 100: 2024 gives "20".
                sb.append(two(_year / 100));
                break;
            case 'M':
                need(_month != -1, "month");
                sb.append(two(_month));
                break;
            case 'N':
                need(_month != -1, "month");
                sb.append(MONTHS[_month - 1]);
                break;
            case 'D':
                need(_day != -1, "day");
                sb.append(two(_day));
                break;
            case 'J':
                sb.append(pad(fullDate().getDayOfYear(), 3));
                break;
            case 'W':
                sb.append(two(fullDate().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)));
                break;
            case 'E':
                sb.append(fullDate().getDayOfWeek().getValue());
                break;
            case 'S':
                need(_month != -1, "month");
                // (month + 5) / 6 maps months 1-6 to 1 and 7-12 to 2; the quarter below uses
                // (month + 2) / 3, so month 7 gives 3.
                sb.append((_month + 5) / 6);
                break;
            case 'Q':
                need(_month != -1, "month");
                sb.append((_month + 2) / 3);
                break;
            case 'B':
                need(_day != -1, "day");
                sb.append(_day <= 15 ? 1 : 2);
                break;
            case 'A':
                need(_day != -1, "day");
                sb.append(_day <= 10 ? 1 : _day <= 20 ? 2 : 3);
                break;
            case 'K':
                need(_day != -1, "day");
                // (day + 6) / 7 numbers seven-day blocks from the 1st: day 29 gives 5.
                sb.append((_day + 6) / 7);
                break;
            case 'h':
                sb.append(two(_hour != -1 ? _hour : 0));
                break;
            case 'm':
                sb.append(two(_minute != -1 ? _minute : 0));
                break;
            case 's':
                sb.append(two(_second != -1 ? _second : 0));
                break;
            case 'f':
                // Truncates nanoseconds to hundredths: 450000000 gives 45.
                sb.append(two(_nanos / 10000000));
                break;
            case 'n':
                // setTime always sets the minute together with the hour, so 12:30 gives 0750; a
                // value with no time gives 0000.
                sb.append(pad(_hour != -1 ? _hour * 60 + _minute : 0, 4));
                break;
            case 'z':
                need(_offset != null, "time zone");
                // Z is written as +0000, and "+05:30" becomes "+0530".
                sb.append("Z".equals(_offset) ? "+0000" : _offset.substring(0, 3) + _offset.substring(4));
                break;
            default:
                throw new IllegalStateException("layout field " + f);
            }
        }

        private LocalDate fullDate() throws ConversionException {
            need(_date != null, "full date");
            return _date;
        }

        private void need(boolean present, String what) throws ConversionException {
            check(present, "the value has no " + what);
        }

        // ---------------------------------------------------------------- durations

        String readDuration() throws ConversionException {
            // ISO 8601 duration values are validated and passed through unchanged.
            if (_format == CommonDataFormats.DURATION_ISO8601) {
                check(XML_DURATION.matcher(_value).matches(), "not an xsd:duration");
                return _value;
            }
            Matcher m = COUNT.matcher(_value);
            check(m.matches(), "a number of " + unitName() + " expected");
            BigDecimal count = new BigDecimal(m.group(2));
            // No sign is written for zero, so "-0" gives "P0Y" rather than "-P0Y".
            String sign = "-".equals(m.group(1)) && count.signum() != 0 ? "-" : "";
            if (_format != CommonDataFormats.DURATION_SECOND) {
                // "3.0" passes and is rescaled to 3, while "3.5" is rejected; only seconds keep a
                // fraction.
                check(count.scale() <= 0 || count.stripTrailingZeros().scale() <= 0, "a whole number expected");
                count = count.setScale(0);
            }
            if (_format == CommonDataFormats.DURATION_YEAR) {
                return sign + "P" + count.toPlainString() + "Y";
            }
            // Counting in half months keeps every month-based unit an integer: HALF_MONTH 4 gives
            // P2M, 3 is rejected as odd, and 6MONTH 2 gives P12M.
            long months = unitMonths2();
            if (months > 0) {
                BigInteger halfMonths = count.toBigIntegerExact().multiply(BigInteger.valueOf(months));
                check(!halfMonths.testBit(0), "an odd number of half months is no exact xsd:duration");
                return sign + "P" + halfMonths.shiftRight(1) + "M";
            }
            switch (_format) {
            case CommonDataFormats.DURATION_10DAY:
                // Day and time units multiply out: ten-day 3 gives P30D, week 2 gives P14D.
                return sign + "P" + count.multiply(BigDecimal.TEN).toPlainString() + "D";
            case CommonDataFormats.DURATION_WEEK:
                return sign + "P" + count.multiply(BigDecimal.valueOf(7)).toPlainString() + "D";
            case CommonDataFormats.DURATION_DAY:
                return sign + "P" + count.toPlainString() + "D";
            case CommonDataFormats.DURATION_HOUR:
                return sign + "PT" + count.toPlainString() + "H";
            case CommonDataFormats.DURATION_MINUTE:
                return sign + "PT" + count.toPlainString() + "M";
            default:
                return sign + "PT" + count.toPlainString() + "S";
            }
        }

        String writeDuration(int minSize) throws ConversionException {
            Matcher m = XML_DURATION.matcher(_value);
            check(m.matches(), "not an xsd:duration");
            // The pattern is checked first, so even the pass-through format rejects text that is
            // not an xsd:duration.
            if (_format == CommonDataFormats.DURATION_ISO8601) {
                return _value;
            }
            boolean negative = m.group(1) != null;
            // Years and months fold into total months: P1Y2M gives 14.
            BigInteger months = num(m.group(2)).multiply(BigInteger.valueOf(12)).add(num(m.group(3)));
            // Days, hours and minutes fold into seconds, plus any fractional seconds, so P1DT1H
            // gives 90000.
            BigDecimal seconds = new BigDecimal(num(m.group(4)).multiply(BigInteger.valueOf(86400))
                    .add(num(m.group(5)).multiply(BigInteger.valueOf(3600))).add(num(m.group(6)).multiply(
                            BigInteger.valueOf(60)))).add(m.group(7) != null ? new BigDecimal(m.group(7)) : BigDecimal.ZERO);
            BigDecimal count;
            long months2 = unitMonths2();
            if (months2 > 0) {
                check(seconds.signum() == 0, "days, hours, minutes or seconds are not a whole number of " + unitName());
                // Twice the months divided by twice the unit's months: P1Y6M in 6MONTH gives 36 /
                // 12 = 3.
                BigInteger[] qr = months.shiftLeft(1).divideAndRemainder(BigInteger.valueOf(months2));
                check(qr[1].signum() == 0, "not a whole number of " + unitName());
                count = new BigDecimal(qr[0]);
            } else {
                // Day-time units accept no year or month part, since a month has no fixed length
                // in seconds.
                check(months.signum() == 0, "years or months are not a whole number of " + unitName());
                if (_format == CommonDataFormats.DURATION_SECOND) {
                    count = seconds;
                } else {
                    // P14D in WEEK gives 1209600 / 604800 = 2 with no remainder; setScale(0) drops
                    // any trailing scale of the integral quotient.
                    BigDecimal[] qr = seconds.divideAndRemainder(BigDecimal.valueOf(unitSeconds()));
                    check(qr[1].signum() == 0, "not a whole number of " + unitName());
                    count = qr[0].setScale(0);
                }
            }
            String digits = count.toPlainString();
            StringBuilder sb = new StringBuilder();
            if (negative && count.signum() != 0) {
                sb.append('-');
            }
            // minSize counts the sign: count 7 with minSize 3 gives "007", and negative gives
            // "-07".
            for (int i = sb.length() + digits.length(); i < minSize; i++) {
                sb.append('0');
            }
            return sb.append(digits).toString();
        }

        /** @return twice the months of the unit, 0 for day-time units */
        private long unitMonths2() {
            switch (_format) {
            case CommonDataFormats.DURATION_YEAR:
                return 24;
            case CommonDataFormats.DURATION_6MONTH:
                return 12;
            case CommonDataFormats.DURATION_4MONTH:
                return 8;
            case CommonDataFormats.DURATION_3MONTH:
                return 6;
            case CommonDataFormats.DURATION_MONTH:
                return 2;
            case CommonDataFormats.DURATION_HALF_MONTH:
                return 1;
            default:
                return 0;
            }
        }

        /**
         * Seconds per day-time unit; the default of 1 covers seconds, which writeDuration handles
         * before ever calling this.
         */
        private long unitSeconds() {
            switch (_format) {
            case CommonDataFormats.DURATION_10DAY:
                return 864000;
            case CommonDataFormats.DURATION_WEEK:
                return 604800;
            case CommonDataFormats.DURATION_DAY:
                return 86400;
            case CommonDataFormats.DURATION_HOUR:
                return 3600;
            case CommonDataFormats.DURATION_MINUTE:
                return 60;
            default:
                return 1;
            }
        }

        /**
         * Used only in error text, so the message names the unit as CommonDataFormats.describe
         * gives it.
         */
        private String unitName() {
            return CommonDataFormats.describe(_format);
        }

        // ---------------------------------------------------------------- helpers

        private void check(boolean ok, String reason) throws ConversionException {
            if (!ok) {
                throw error(reason);
            }
        }

        /**
         * Returns v unchanged so callers can check and assign in one step.
         */
        private int inRange(int v, int min, int max, String what) throws ConversionException {
            check(v >= min && v <= max, what + " " + v + " out of range " + min + "-" + max);
            return v;
        }
    }

    /**
     * 1950 - 50 + yy gives 1900 + yy, and years below the pivot move up a century: 24 gives 2024,
     * 75 gives 1975.
     */
    static int windowYear2(int yy) {
        int year = PIVOT_YEAR - PIVOT_YEAR % 100 + yy;
        return year < PIVOT_YEAR ? year + 100 : year;
    }

    /** One-digit years: the ten years from five years before the current year. */
    static int yearWindow1Start() {
        // Depends on the clock, so the same one-digit year can map to different years as time
        // passes.
        return LocalDate.now().getYear() - 5;
    }

    /**
     * Places the digit in the decade of the window start and moves it up ten years if that falls
     * before the start: with a start of 2023, digit 1 gives 2031 and digit 7 gives 2027.
     */
    static int windowYear1(int y) {
        int first = yearWindow1Start();
        int year = first - first % 10 + y;
        return year < first ? year + 10 : year;
    }

    /**
     * Pads the magnitude and keeps the sign in front: year -44 gives "-0044-...", the XML layout
     * for negative years.
     */
    private static String dateToXml(LocalDate d) {
        int y = d.getYear();
        return (y < 0 ? "-" : "") + pad(Math.abs(y), 4) + "-" + two(d.getMonthValue()) + "-" + two(d.getDayOfMonth());
    }

    /**
     * A missing duration group counts as zero.
     */
    private static BigInteger num(String s) {
        return s == null ? BigInteger.ZERO : new BigInteger(s);
    }

    /**
     * An empty string is not digits, so an empty field always fails the check.
     */
    private static boolean digits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return !s.isEmpty();
    }

    private static String two(int v) {
        return pad(v, 2);
    }

    /**
     * Pads with leading zeros and never truncates: pad(7, 3) gives "007" and pad(12345, 4) gives
     * "12345".
     */
    private static String pad(int v, int width) {
        String s = Integer.toString(v);
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < width; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }
}
