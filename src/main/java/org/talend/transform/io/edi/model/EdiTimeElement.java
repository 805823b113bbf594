package org.talend.transform.io.edi.model;

/**
 * A time element; its value is an ISO time.
 */
public class EdiTimeElement extends EdiSimpleElement {

    /**
     * The EDI time formats (D: a decimal digit of the seconds), with their pattern
     */
    public enum TimeFormat {
        HHMM("HHmm"), HHMMSS("HHmmss"), HHMMSSD("HHmmssS"), HHMMSSDD("HHmmssSS");

        private final String _pattern;

        TimeFormat(String pattern) {
            _pattern = pattern;
        }

        public String getPattern() {
            return _pattern;
        }

        public static TimeFormat getDefault() {
            return HHMMSS;
        }

        /**
         * @return the format as long as the given format text, the default when there is none
         */
        public static TimeFormat from(int formatLength) {
            for (TimeFormat format : values()) {
                if (format._pattern.length() == formatLength) {
                    return format;
                }
            }
            return getDefault();
        }
    }

    public EdiTimeElement(String name, int sequenceId) {
        super(name, sequenceId);
    }
}
