/*
 * Holds the options that drive CSV reading and writing: header handling, delimiter, quoting,
 * comments, escaping, whitespace, record separator and charset. Setters return this so calls can
 * be chained. Fixed presets are built once from DEFAULT, and each static getter hands out a fresh
 * copy, so callers can change their instance without touching the shared presets. A third
 * constructor maps a CsvRepConfig onto these fields, turning strings into single characters and
 * its quote mode enum into CsvQuoteMode.
 */
package org.talend.transform.io.csv;

import java.nio.charset.StandardCharsets;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.config.CsvRepConfig;
import org.talend.transform.io.config.QuoteMode;

public class CsvConfiguration implements RepConfiguration {
	public static final String DEFAULT_CHARSET_NAME = StandardCharsets.UTF_8.name();
	public static final String DEFAULT_DELIMITER = ",";
	public static final String DEFAULT_HEADER = "Col";
	public static final String DEFAULT_QUOTE_CHARACTER = "\"";
	public static final char DEFAULT_QUOTE_CHAR = '"';
	public static final int DEFAULT_QUOTE_MODE = CsvQuoteMode.NONE.getCode();

	/**
	 * Base preset: header skipped on read but written on write, ',' delimiter, quote mode NONE,
	 * empty lines ignored, CRLF record separator, UTF-8, and every other flag false or null.
	 */
	private static final CsvConfiguration DEFAULT = new CsvConfiguration(true, false, false, null, ',',
			CsvConstants.DOUBLE_QUOTE_CHAR, CsvQuoteMode.NONE, false, null, null, false, true, "\r\n", null, false, false,
			false, false, DEFAULT_CHARSET_NAME);

	/**
	 * Same values as DEFAULT; it exists as its own preset.
	 */
	private static final CsvConfiguration DEFAULT_READ = new CsvConfiguration(DEFAULT);
	/**
	 * Flips only skipHeaderReading to false, so the first line is read rather than skipped.
	 */
	private static final CsvConfiguration DEFAULT_READ_WITHOUT_HEADER = new CsvConfiguration(DEFAULT_READ)
			.setSkipHeaderReading(false);

	private static final CsvConfiguration DEFAULT_WRITE_WITH_HEADER = new CsvConfiguration(DEFAULT)
			.setSkipHeaderWriting(false);

	/**
	 * Differs from DEFAULT only in skipHeaderWriting, which becomes true;
	 * DEFAULT_WRITE_WITH_HEADER keeps DEFAULT's false.
	 */
	private static final CsvConfiguration DEFAULT_WRITE_WITHOUT_HEADER = new CsvConfiguration(DEFAULT)
			.setSkipHeaderWriting(true);


	private boolean skipHeaderReading;

	private boolean skipHeaderWriting;

	private boolean generateDefaultHeader;

	private String defaultHeader;

	private char delimiter;

	private Character quoteChar;

	private CsvQuoteMode quoteMode;

	private boolean skipComment;

	private Character commentStart;

	private Character escape;

	private boolean ignoreSurroundingSpaces;

	private boolean ignoreEmptyLines;

	private String recordSeparator;

	private String nullString;

	private boolean allowMissingColumnNames;

	private boolean ignoreHeaderCase;

	private boolean trim;

	private boolean trailingDelimiter;

	private String charsetName;

	/**
	 * No constructor sets this, and the copy constructor does not carry it over, so it stays null
	 * until setHeaderFields is called.
	 */
	private CsvHeaderFields headerFields;

	public static CsvConfiguration getDefault() {
		// Copying keeps the shared static preset unchanged when the caller later uses the fluent
		// setters.
		return new CsvConfiguration(DEFAULT);
	}

	public static CsvConfiguration getDefaultRead() {
		return new CsvConfiguration(DEFAULT_READ);
	}

	public static CsvConfiguration getDefaultReadWithoutHeader() {
		return new CsvConfiguration(DEFAULT_READ_WITHOUT_HEADER);
	}

	public static CsvConfiguration getDefaultWriteWithHeader() {
		return new CsvConfiguration(DEFAULT_WRITE_WITH_HEADER);
	}

	public static CsvConfiguration getDefaultWriteWithoutHeader() {
		return new CsvConfiguration(DEFAULT_WRITE_WITHOUT_HEADER);
	}

	public CsvConfiguration(boolean skipHeaderReading, boolean skipHeaderWriting, boolean generateDefaultHeader,
			String defaultHeader,

			char delimiter, Character quoteChar, CsvQuoteMode quoteMode, boolean skipComment, Character commentStart,
			Character escape, boolean ignoreSurroundingSpaces, boolean ignoreEmptyLines, String recordSeparator,
			String nullString, boolean allowMissingColumnNames, boolean ignoreHeaderCase, boolean trim,
			boolean trailingDelimiter, String charsetName) {
		this.skipHeaderReading = skipHeaderReading;
		this.skipHeaderWriting = skipHeaderWriting;
		this.generateDefaultHeader = generateDefaultHeader;
		this.defaultHeader = defaultHeader;
		this.delimiter = delimiter;
		this.quoteChar = quoteChar;
		this.quoteMode = quoteMode;
		this.skipComment = skipComment;
		this.commentStart = commentStart;
		this.escape = escape;
		this.ignoreSurroundingSpaces = ignoreSurroundingSpaces;
		this.ignoreEmptyLines = ignoreEmptyLines;
		this.recordSeparator = recordSeparator;
		this.nullString = nullString;
		this.allowMissingColumnNames = allowMissingColumnNames;
		this.ignoreHeaderCase = ignoreHeaderCase;
		this.trim = trim;
		this.trailingDelimiter = trailingDelimiter;
		this.charsetName = charsetName;
	}

	/**
	 * Copy constructor
	 */
	public CsvConfiguration(CsvConfiguration config) {
		// Copies every field except headerFields; the copy's headerFields is therefore null.
		this.skipHeaderReading = config.skipHeaderReading;
		this.skipHeaderWriting = config.skipHeaderWriting;
		this.generateDefaultHeader = config.generateDefaultHeader;
		this.defaultHeader = config.defaultHeader;
		this.delimiter = config.delimiter;
		this.quoteChar = config.quoteChar;
		this.quoteMode = config.quoteMode;
		this.skipComment = config.skipComment;
		this.commentStart = config.commentStart;
		this.escape = config.escape;
		this.ignoreSurroundingSpaces = config.ignoreSurroundingSpaces;
		this.ignoreEmptyLines = config.ignoreEmptyLines;
		this.recordSeparator = config.recordSeparator;
		this.nullString = config.nullString;
		this.allowMissingColumnNames = config.allowMissingColumnNames;
		this.ignoreHeaderCase = config.ignoreHeaderCase;
		this.trim = config.trim;
		this.trailingDelimiter = config.trailingDelimiter;
		this.charsetName = config.charsetName;
	}

	public CsvConfiguration(CsvRepConfig csvRepConfig) {
		// Strings from the representation config become single characters, a missing delimiter
		// falls back to ',', and nullString, allowMissingColumnNames, ignoreHeaderCase and
		// trailingDelimiter are fixed at null or false; skipComment is derived from whether a
		// comment start is given.
		this(
				csvRepConfig.getSkipHeaderReading(),
				csvRepConfig.getSkipHeaderWriting(),
				csvRepConfig.getGenerateDefaultHeader(),
				csvRepConfig.getDefaultHeader(),
				asChar(csvRepConfig.getDelimiter()),
				asCharacter(csvRepConfig.getQuoteCharacter()),
				asCsvQuoteMode(csvRepConfig.getQuoteMode()),
				skipComment(csvRepConfig),
				asCharacter(csvRepConfig.getCommentStartCharacter()),
				asCharacter(csvRepConfig.getEscapeCharacter()),
				csvRepConfig.getIgnoreSurroundingSpaces(),
				csvRepConfig.getIgnoreEmptyLines(),
				csvRepConfig.getNewLine(),
				null,
				false,
				false,
				csvRepConfig.getTrim(),
				false,
				csvRepConfig.getEncoding()
				);

	}

	private static boolean skipComment(CsvRepConfig csvRepConfig) {
		// Only a null check decides this, so comment skipping is turned on exactly when a comment
		// start string is supplied.
		if (csvRepConfig.getCommentStartCharacter() != null) {
			return true;
		}
		return false;
	}

	private static char asChar(String value) {
		if (value != null && !value.isEmpty()) {
			// Only the first character is kept, so ";x" yields ';'.
			return value.charAt(0);
		}
		// A null or empty delimiter string yields ',' from DEFAULT_DELIMITER rather than failing.
		return DEFAULT_DELIMITER.charAt(0);
	}

	private static Character asCharacter(String value) {
		if (value != null && !value.isEmpty()) {
			return value.charAt(0);
		}
		// Null here leaves the quote, comment or escape character unset in the resulting
		// configuration.
		return null;
	}

	private static CsvQuoteMode asCsvQuoteMode(QuoteMode quoteMode) {
		if (quoteMode != null) {
			// Each QuoteMode constant maps to the CsvQuoteMode of the same name; NONE, which the
			// presets use, is never produced here.
			switch (quoteMode) {
			case ALL:
				return CsvQuoteMode.ALL;
			case MINIMAL:
				return CsvQuoteMode.MINIMAL;
			case NON_NUMERIC:
				return CsvQuoteMode.NON_NUMERIC;
			case NEVER:
				return CsvQuoteMode.NEVER;
			default:
			}
		}
		// A null quote mode, or one with no case above, gives a null CsvQuoteMode rather than the
		// NONE default.
		return null;
	}

	public boolean isSkipHeaderReading() {
		return skipHeaderReading;
	}

	public CsvConfiguration setSkipHeaderReading(boolean skipHeaderReading) {
		this.skipHeaderReading = skipHeaderReading;
		return this;
	}

	public boolean isSkipHeaderWriting() {
		return skipHeaderWriting;
	}

	public CsvConfiguration setSkipHeaderWriting(boolean skipHeaderWriting) {
		this.skipHeaderWriting = skipHeaderWriting;
		return this;
	}

	public boolean isGenerateDefaultHeader() {
		return generateDefaultHeader;
	}

	public CsvConfiguration setGenerateDefaultHeader(boolean generateDefaultHeader) {
		this.generateDefaultHeader = generateDefaultHeader;
		return this;
	}

	public String getDefaultHeader() {
		return defaultHeader;
	}

	public CsvConfiguration setDefaultHeader(String defaultHeader) {
		this.defaultHeader = defaultHeader;
		return this;
	}

	public char getDelimiter() {
		return delimiter;
	}

	public CsvConfiguration setDelimiter(char delimiter) {
		this.delimiter = delimiter;
		return this;
	}

	public Character getQuoteChar() {
		return quoteChar;
	}

	public CsvConfiguration setQuoteChar(Character quoteChar) {
		this.quoteChar = quoteChar;
		return this;
	}

	public CsvQuoteMode getQuoteMode() {
		return quoteMode;
	}

	public CsvConfiguration setQuoteMode(CsvQuoteMode quoteMode) {
		this.quoteMode = quoteMode;
		return this;
	}

	public boolean isSkipComment() {
		return skipComment;
	}

	public CsvConfiguration setSkipComment(boolean skipComment) {
		this.skipComment = skipComment;
		return this;
	}

	public Character getCommentStart() {
		return commentStart;
	}

	public CsvConfiguration setCommentStart(Character commentStart) {
		this.commentStart = commentStart;
		return this;
	}

	public Character getEscape() {
		return escape;
	}

	public CsvConfiguration setEscape(Character escape) {
		this.escape = escape;
		return this;
	}

	public boolean isIgnoreSurroundingSpaces() {
		return ignoreSurroundingSpaces;
	}

	public CsvConfiguration setIgnoreSurroundingSpaces(boolean ignoreSurroundingSpaces) {
		this.ignoreSurroundingSpaces = ignoreSurroundingSpaces;
		return this;
	}

	public boolean isIgnoreEmptyLines() {
		return ignoreEmptyLines;
	}

	public CsvConfiguration setIgnoreEmptyLines(boolean ignoreEmptyLines) {
		this.ignoreEmptyLines = ignoreEmptyLines;
		return this;
	}

	public String getRecordSeparator() {
		return recordSeparator;
	}

	public CsvConfiguration setRecordSeparator(String recordSeparator) {
		this.recordSeparator = recordSeparator;
		return this;
	}

	public String getNullString() {
		return nullString;
	}

	public CsvConfiguration setNullString(String nullString) {
		this.nullString = nullString;
		return this;
	}

	public boolean isAllowMissingColumnNames() {
		return allowMissingColumnNames;
	}

	public CsvConfiguration setAllowMissingColumnNames(boolean allowMissingColumnNames) {
		this.allowMissingColumnNames = allowMissingColumnNames;
		return this;
	}

	public boolean isIgnoreHeaderCase() {
		return ignoreHeaderCase;
	}

	public CsvConfiguration setIgnoreHeaderCase(boolean ignoreHeaderCase) {
		this.ignoreHeaderCase = ignoreHeaderCase;
		return this;
	}

	public boolean isTrim() {
		return trim;
	}

	public CsvConfiguration setTrim(boolean trim) {
		this.trim = trim;
		return this;
	}

	public boolean isTrailingDelimiter() {
		return trailingDelimiter;
	}

	public CsvConfiguration setTrailingDelimiter(boolean trailingDelimiter) {
		this.trailingDelimiter = trailingDelimiter;
		return this;
	}

	public String getCharsetName() {
		return charsetName;
	}

	public CsvConfiguration setCharsetName(String charsetName) {
		this.charsetName = charsetName;
		return this;
	}

	public CsvHeaderFields getHeaderFields() {
		return headerFields;
	}

	public CsvConfiguration setHeaderFields(CsvHeaderFields headerFields) {
		this.headerFields = headerFields;
		return this;
	}

	@Override
	public void setIgnoreSkipLines(boolean ignoreSkipLines) {
		// Only true has an effect, forcing the header line to be read; false leaves
		// skipHeaderReading as it was.
		if (ignoreSkipLines) {
			setSkipHeaderReading(false);
		}
	}

}
