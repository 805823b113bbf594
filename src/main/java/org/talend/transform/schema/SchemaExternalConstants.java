/*
 * Holds fixed string names and one enum as shared constants, with no behaviour of their own. Most
 * names are dotted keys under one common prefix, while the DATA_TYPE_ and DATA_FORMAT_ groups are
 * bare tokens without that prefix. Representation lists the structure kinds as enum constants. The
 * class is final with a private constructor, so it is never instantiated or extended and its
 * members are read statically.
 */
package org.talend.transform.schema;

public final class SchemaExternalConstants {

    /**
     * The original and external name keys are separate strings, so a name stored under one is not
     * found under the other.
     */
    public static final String ORIGINAL_NAME = "talend.original.name";

    public static final String EXTERNAL_NAME = "talend.external.name";

    /**
     * The length bound keys use the short "len" spelling in their values, and lookups must use
     * that exact text.
     */
    public static final String MIN_LENGTH = "talend.min.len";

    public static final String MAX_LENGTH = "talend.max.len";

    /**
     * The ENUM_ note keys use plural words, unlike the singular NOTE_ keys further down, so the
     * two sets never collide.
     */
    public static final String ENUM_LABELS = "talend.enum.labels";

    public static final String ENUM_NOTE_PURPOSES = "talend.enum.note.purposes";

    public static final String ENUM_NOTE_COMMENTS = "talend.enum.note.comments";

    public static final String ENUM_NOTE_SEMANTICS = "talend.enum.note.semantics";

    public static final String ENUM_NOTE_USERS = "talend.enum.note.users";

    public static final String ENUM_NOTE_EXAMPLES = "talend.enum.note.examples";

    /**
     * Field keys carry a sequence number and visibility, nullability and omission flags, each as
     * its own key.
     */
    public static final String FIELD_SEQNO = "talend.field.seqno";

    /**
     * Max occurs is declared before min occurs here; the order has no effect on the values.
     */
    public static final String MAX_OCCURS = "talend.max.occurs";

    public static final String MIN_OCCURS = "talend.min.occurs";

    public static final String FIELD_INVISIBLE = "talend.field.invisible";

    public static final String FIELD_NULLABLE = "talend.field.nullable";

    public static final String FIELD_OMITTED = "talend.field.omitted";

    public static final String ROW_ELEMENT = "talend.row.element";

    public static final String ORIGINAL_DESCRIPTION = "talend.original.description";

    public static final String NOTE_PURPOSE = "talend.note.purpose";

    public static final String NOTE_COMMENT = "talend.note.comment";

    public static final String NOTE_SEMANTIC = "talend.note.semantic";

    public static final String NOTE_USER = "talend.note.user";

    public static final String NOTE_EXAMPLE = "talend.note.example";

    public static final String STORE_PATH = "talend.store.path";

    public static final String OVERRIDES_PATH = "talend.overrides.path";

    /**
     * The key for a data type; the DATA_TYPE_ tokens after it are plain lowercase words.
     */
    public static final String DATA_TYPE = "talend.data.type";

    public static final String DATA_TYPE_BYTE = "byte";

    public static final String DATA_TYPE_SHORT = "short";

    public static final String DATA_TYPE_UBYTE = "ubyte";

    public static final String DATA_TYPE_USHORT = "ushort";

    public static final String DATA_TYPE_UINT = "uint";

    public static final String DATA_TYPE_ULONG = "ulong";

    public static final String DATA_TYPE_CHARACTER = "character";

    public static final String DATA_TYPE_DURATION = "duration";

    public static final String DATA_TYPE_DECIMAL = "decimal";

    /**
     * The key for a data format; the format tokens after it are uppercase except the sap tokens at
     * the end.
     */
    public static final String DATA_FORMAT = "talend.data.format";

    public static final String DATA_FORMAT_DATE_CALENDAR = "calendar";

    public static final String DATA_FORMAT_DATE_TIMESTAMP = "timestamp";

    /**
     * Several tokens are prefixes of others, for example "MM" of "MMM", "MMDD" and "MMYY", so only
     * a whole-string comparison tells them apart.
     */
    public static final String DATA_FORMAT_DATE_CCYYMMDD = "CCYYMMDD";

    public static final String DATA_FORMAT_DATE_YYMMDD = "YYMMDD";

    public static final String DATA_FORMAT_DATE_DDMMYY = "DDMMYY";

    public static final String DATA_FORMAT_DATE_MMDDYY = "MMDDYY";

    public static final String DATA_FORMAT_DATE_DDMMCCYY = "DDMMCCYY";

    public static final String DATA_FORMAT_DATE_CCYY_MM = "CCYY_MM";

    public static final String DATA_FORMAT_DATE_CCYY = "CCYY";

    public static final String DATA_FORMAT_DATE_CC = "CC";

    public static final String DATA_FORMAT_DATE_CCYYS = "CCYYS";

    public static final String DATA_FORMAT_DATE_CCYYQ = "CCYYQ";

    public static final String DATA_FORMAT_DATE_CCYYMM = "CCYYMM";

    public static final String DATA_FORMAT_DATE_CCYYMMM = "CCYYMMM";

    public static final String DATA_FORMAT_DATE_CCYYMMB = "CCYYMMB";

    public static final String DATA_FORMAT_DATE_CCYYMMA = "CCYYMMA";

    public static final String DATA_FORMAT_DATE_CCYYMMW = "CCYYMMW";

    public static final String DATA_FORMAT_DATE_CCYYWW = "CCYYWW";

    public static final String DATA_FORMAT_DATE_YY = "YY";

    public static final String DATA_FORMAT_DATE_YYS = "YYS";

    public static final String DATA_FORMAT_DATE_YYMM = "YYMM";

    public static final String DATA_FORMAT_DATE_YYMMA = "YYMMA";

    public static final String DATA_FORMAT_DATE_YYMMMDD = "YYMMMDD";

    public static final String DATA_FORMAT_DATE_YYWW = "YYWW";

    public static final String DATA_FORMAT_DATE_YYWWD = "YYWWD";

    public static final String DATA_FORMAT_DATE_YYDDD = "YYDDD";

    public static final String DATA_FORMAT_DATE_YDDD = "YDDD";

    public static final String DATA_FORMAT_DATE_MM = "MM";

    public static final String DATA_FORMAT_DATE_MMM = "MMM";

    public static final String DATA_FORMAT_DATE_MMYY = "MMYY";

    public static final String DATA_FORMAT_DATE_MMMCCYY = "MMMCCYY";

    public static final String DATA_FORMAT_DATE_MMDDCCYY = "MMDDCCYY";

    public static final String DATA_FORMAT_DATE_MMDD = "MMDD";

    public static final String DATA_FORMAT_DATE_WW = "WW";

    public static final String DATA_FORMAT_DATE_DD = "DD";

    public static final String DATA_FORMAT_DATE_DDD = "DDD";

    public static final String DATA_FORMAT_TIME_HHMM = "HHMM";

    public static final String DATA_FORMAT_TIME_HHMMSSDD = "HHMMSSDD";

    public static final String DATA_FORMAT_TIME_HHMMSS = "HHMMSS";
    
    /**
     * Sits with the time tokens although it does not start with HH like the others in that group.
     */
    public static final String DATA_FORMAT_TIME_MMMMSS = "MMMMSS";

    public static final String DATA_FORMAT_DATETIME_CCYYMMDDHHMM = "CCYYMMDDHHMM";

    public static final String DATA_FORMAT_DATETIME_CCYYMMDDTHHMM = "CCYYMMDDTHHMM";

    public static final String DATA_FORMAT_DATETIME_CCYYMMDDHHMMSS = "CCYYMMDDHHMMSS";
    public static final String DATA_FORMAT_DATETIME_CCYYMMDDHHMMZHHMM = "CCYYMMDDHHMMZHHMM";

    public static final String DATA_FORMAT_DATETIME_YYMMDDHHMM = "YYMMDDHHMM";

    public static final String DATA_FORMAT_DATETIME_YYMMDDHHMMSS = "YYMMDDHHMMSS";

    public static final String DATA_FORMAT_DATETIME_DDMMYYHHMM = "DDMMYYHHMM";

    public static final String DATA_FORMAT_DATETIME_DDMMCCYYHHMM = "DDMMCCYYHHMM";

    public static final String DATA_FORMAT_DATETIME_MMDDHHMM = "MMDDHHMM";

    public static final String DATA_FORMAT_DATETIME_DDHHMM = "DDHHMM";

    /**
     * Duration tokens follow; several begin with a digit, such as "6MONTH" and "10DAY".
     */
    public static final String DATA_FORMAT_DURATION_ISO8601 = "ISO8601";

    public static final String DATA_FORMAT_DURATION_YEAR = "YEAR";

    public static final String DATA_FORMAT_DURATION_6MONTH = "6MONTH";

    public static final String DATA_FORMAT_DURATION_4MONTH = "4MONTH";

    public static final String DATA_FORMAT_DURATION_3MONTH = "3MONTH";

    public static final String DATA_FORMAT_DURATION_MONTH = "MONTH";

    /**
     * The value keeps the trailing underscore of the name, so "HALF_MONTH" without it is a
     * different string.
     */
    public static final String DATA_FORMAT_DURATION_HALF_MONTH_ = "HALF_MONTH_";

    public static final String DATA_FORMAT_DURATION_10DAY = "10DAY";

    public static final String DATA_FORMAT_DURATION_WEEK = "WEEK";

    public static final String DATA_FORMAT_DURATION_DAY = "DAY";

    public static final String DATA_FORMAT_DURATION_HOUR = "HOUR";

    public static final String DATA_FORMAT_DURATION_MINUTE = "MINUTE";

    public static final String DATA_FORMAT_DURATION_SECOND = "SECOND";

    /**
     * Lowercase tokens with an underscore, unlike the date and time tokens above.
     */
    public static final String DATA_FORMAT_SAP_INT = "sap_int";

    public static final String DATA_FORMAT_SAP_DEC = "sap_dec";

    /**
     * Precision and scale are two separate keys, each read on its own.
     */
    public static final String DECIMAL_PRECISION = "talend.decimal.precision";

    public static final String DECIMAL_SCALE = "talend.decimal.scale";

    public static final String DEFAULT_REP = "talend.default.rep";

    /**
     * A prefix rather than a full name: appending "Foo" gives "__TypeWrapper_Foo".
     */
    public static final String TYPE_WRAPPER_NAME_PREFIX = "__TypeWrapper_";

    public static final String TYPE_WRAPPER_FIELD_NAME = "type";

    /**
     * Fourteen constants; ordinal() and compareTo follow this declaration order, so reordering or
     * inserting changes them, and name() returns the text as written, for example "SAP_IDOC".
     */
    public static enum Representation {
        XML,
        JSON,
        AVRO,
        X12,
        EDIFACT,
        HL7V2,
        COBOL,
        FLAT,
        CSV,
        SAP_IDOC,
        JAVA,
        MAP,
        NCPDP,
        DATABASE

        ;
    }

    /**
     * Private so no instance can be made; the class serves only through its static members.
     */
    private SchemaExternalConstants() {
        // hide constructor
    }
}
