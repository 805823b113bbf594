package org.talend.transform.io.edi.model;

/**
 * A date element; its value is an ISO date.
 */
public class EdiDateElement extends EdiSimpleElement {

    /**
     * The EDI date formats, with their pattern
     */
    public enum DateFormat {
        CCYYMMDD("yyyyMMdd"), YYMMDD("yyMMdd");

        private final String _pattern;

        DateFormat(String pattern) {
            _pattern = pattern;
        }

        public String getPattern() {
            return _pattern;
        }

        public static DateFormat getDefault() {
            return CCYYMMDD;
        }

        /**
         * @return the format as long as the given format text, the default when there is none
         */
        public static DateFormat from(int formatLength) {
            for (DateFormat format : values()) {
                if (format._pattern.length() == formatLength) {
                    return format;
                }
            }
            return getDefault();
        }
    }

    public EdiDateElement(String name, int sequenceId) {
        super(name, sequenceId);
    }
}
