package org.talend.transform.io.csv;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.QuoteMode;

/**
 * The commons-csv formats of a {@link CsvConfiguration}.
 */
public class CsvFormatUtil {

	/** The record separator written when the configuration has none */
	public static final String DEFAULT_RECORD_SEPARATOR = "\r\n";

	private CsvFormatUtil() {
	}

	public static CSVFormat getCSVFormatForWriting(CsvConfiguration config) {
		String recordSeparator = config.getRecordSeparator();
		return getCSVFormatBuilder(config)
				.setRecordSeparator(recordSeparator == null ? DEFAULT_RECORD_SEPARATOR : recordSeparator).build();
	}

	public static CSVFormat getCSVFormatForReading(CsvConfiguration config) {
		// the parser takes any line break as a record separator
		return getCSVFormatBuilder(config).build();
	}

	private static CSVFormat.Builder getCSVFormatBuilder(CsvConfiguration config) {
		return CSVFormat.Builder.create(CSVFormat.DEFAULT)
				.setDelimiter(config.getDelimiter())
				.setQuote(config.getQuoteChar())
				.setQuoteMode(asQuoteMode(config.getQuoteMode()))
				.setEscape(config.getEscape())
				.setCommentMarker(config.isSkipComment() ? config.getCommentStart() : null)
				.setIgnoreSurroundingSpaces(config.isIgnoreSurroundingSpaces())
				.setIgnoreEmptyLines(config.isIgnoreEmptyLines())
				.setNullString(config.getNullString())
				.setAllowMissingColumnNames(config.isAllowMissingColumnNames())
				.setIgnoreHeaderCase(config.isIgnoreHeaderCase())
				.setTrim(config.isTrim())
				.setTrailingDelimiter(config.isTrailingDelimiter());
	}

	/**
	 * @return the commons-csv quote mode, null (the format's own quoting) when the mode is not set
	 */
	private static QuoteMode asQuoteMode(CsvQuoteMode quoteMode) {
		if (quoteMode == null) {
			return null;
		}
		switch (quoteMode) {
		case ALL:
			return QuoteMode.ALL;
		case MINIMAL:
			return QuoteMode.MINIMAL;
		case NON_NUMERIC:
			return QuoteMode.NON_NUMERIC;
		case NEVER:
			return QuoteMode.NONE;
		default:
			return null;
		}
	}
}
