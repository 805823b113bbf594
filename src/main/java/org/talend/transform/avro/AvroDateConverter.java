package org.talend.transform.avro;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.util.function.Function;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericFixed;
import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;

/**
 * Conversion between the XML Schema lexical forms of date, time, dateTime and duration and the Avro logical types date,
 * time-millis, timestamp-millis and duration.
 * <ul>
 * <li>A date keeps its calendar day; a time zone, if any, is ignored.</li>
 * <li>A time with a time zone is moved to UTC; a time without one is kept as is.</li>
 * <li>A dateTime without a time zone is taken as UTC; a timestamp is printed in UTC.</li>
 * <li>A duration is stored as three unsigned little-endian ints: months, days and milliseconds.</li>
 * </ul>
 */
public final class AvroDateConverter {

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSS'Z'");

    private static final long MAX_UNSIGNED_INT = 0xFFFFFFFFL;

    private AvroDateConverter() {
        // nothing to do.
    }

    /**
     * @param date an XML Schema date, e.g. {@code 2020-02-29} or {@code 2020-02-29+02:00}
     * @return the number of days from the Unix epoch
     */
    public static int toAvroDate(String date) {
        return (int) parse(date, "date", s -> LocalDate.parse(s, DateTimeFormatter.ISO_DATE)).toEpochDay();
    }

    /**
     * @param days the number of days from the Unix epoch
     * @return the date as {@code yyyy-MM-dd}
     */
    public static String fromAvroDate(int days) {
        return LocalDate.ofEpochDay(days).toString();
    }

    /**
     * @param time an XML Schema time, e.g. {@code 13:20:00.5} or {@code 13:20:00Z}
     * @return the number of milliseconds after midnight
     */
    public static int toAvroTimeMillis(String time) {
        TemporalAccessor t = parse(time, "time",
                s -> DateTimeFormatter.ISO_TIME.parseBest(s, OffsetTime::from, LocalTime::from));
        LocalTime localTime = (t instanceof OffsetTime)
                ? ((OffsetTime) t).withOffsetSameInstant(ZoneOffset.UTC).toLocalTime()
                : (LocalTime) t;
        return (int) (localTime.toNanoOfDay() / 1_000_000L);
    }

    /**
     * @param millis the number of milliseconds after midnight
     * @return the time as {@code HH:mm:ss.SSS}
     */
    public static String fromAvroTimeMillis(int millis) {
        return LocalTime.ofNanoOfDay(millis * 1_000_000L).format(TIME_FORMAT);
    }

    /**
     * @param dateTime an XML Schema dateTime, e.g. {@code 2020-02-29T13:20:00.5+02:00}
     * @return the number of milliseconds from the Unix epoch
     */
    public static long toAvroTimestampMillis(String dateTime) {
        TemporalAccessor t = parse(dateTime, "dateTime",
                s -> DateTimeFormatter.ISO_DATE_TIME.parseBest(s, ZonedDateTime::from, LocalDateTime::from));
        ZonedDateTime zoned = (t instanceof ZonedDateTime)
                ? (ZonedDateTime) t
                : ((LocalDateTime) t).atZone(ZoneOffset.UTC);
        return zoned.toInstant().toEpochMilli();
    }

    /**
     * @param millis the number of milliseconds from the Unix epoch
     * @return the timestamp in UTC as {@code yyyy-MM-ddTHH:mm:ss.SSSZ}
     */
    public static String fromAvroTimestampMillis(long millis) {
        return TIMESTAMP_FORMAT.format(Instant.ofEpochMilli(millis).atOffset(ZoneOffset.UTC));
    }

    /**
     * @param fixedSchema the schema of the duration, a fixed of 12 bytes
     * @param duration an XML Schema duration without sign, e.g. {@code P1Y2M3DT4H5M6.789S}
     * @return the Avro duration
     */
    public static GenericFixed toAvroDuration(Schema fixedSchema, String duration) {
        if (fixedSchema.getFixedSize() != AvroSchemaUtils.AVRO_DURATION_FIXED_SIZE) {
            throw new IllegalArgumentException("A duration must be a fixed of " + AvroSchemaUtils.AVRO_DURATION_FIXED_SIZE
                    + " bytes: " + fixedSchema);
        }
        Period p;
        try {
            p = ISOPeriodFormat.standard().parsePeriod(duration);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid duration: " + duration, e);
        }
        for (int value : p.getValues()) {
            if (value < 0) {
                throw new IllegalArgumentException("Invalid duration: " + duration);
            }
        }
        long months = p.getYears() * 12L + p.getMonths();
        long days = p.getWeeks() * 7L + p.getDays();
        long millis = ((p.getHours() * 60L + p.getMinutes()) * 60L + p.getSeconds()) * 1000L + p.getMillis();
        ByteBuffer bb = ByteBuffer.allocate(AvroSchemaUtils.AVRO_DURATION_FIXED_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        for (long value : new long[] { months, days, millis }) {
            if (value > MAX_UNSIGNED_INT) {
                throw new IllegalArgumentException("Duration out of the Avro range: " + duration);
            }
            bb.putInt((int) value);
        }
        return new GenericData.Fixed(fixedSchema, bb.array());
    }

    /**
     * @param bytes the 12 bytes of an Avro duration
     * @return the duration as an XML Schema duration, e.g. {@code P1Y2M3DT4H5M6.789S}
     */
    public static String fromAvroDuration(byte[] bytes) {
        if (bytes.length != AvroSchemaUtils.AVRO_DURATION_FIXED_SIZE) {
            throw new IllegalArgumentException("A duration must have " + AvroSchemaUtils.AVRO_DURATION_FIXED_SIZE
                    + " bytes, not " + bytes.length);
        }
        ByteBuffer bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        long months = bb.getInt() & MAX_UNSIGNED_INT;
        long days = bb.getInt() & MAX_UNSIGNED_INT;
        long millis = bb.getInt() & MAX_UNSIGNED_INT;

        StringBuilder sb = new StringBuilder("P");
        appendComponent(sb, months / 12, 'Y');
        appendComponent(sb, months % 12, 'M');
        appendComponent(sb, days, 'D');
        if (millis > 0 || sb.length() == 1) {
            sb.append('T');
            appendComponent(sb, millis / 3_600_000L, 'H');
            appendComponent(sb, (millis / 60_000L) % 60, 'M');
            long seconds = (millis / 1000L) % 60;
            long fraction = millis % 1000L;
            if (seconds > 0 || fraction > 0 || sb.length() == 2) {
                sb.append(seconds);
                if (fraction > 0) {
                    String digits = String.format("%03d", fraction);
                    sb.append('.').append(digits.replaceAll("0+$", ""));
                }
                sb.append('S');
            }
        }
        return sb.toString();
    }

    private static void appendComponent(StringBuilder sb, long value, char designator) {
        if (value > 0) {
            sb.append(value).append(designator);
        }
    }

    private static <T> T parse(String text, String what, Function<String, T> parser) {
        try {
            return parser.apply(text);
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("Invalid " + what + ": " + text, e);
        }
    }
}
