package org.talend.transform.io.csv;

/**
 * When the CSV values are quoted; NONE means not set: the quoting of the CSV format applies.
 */
public enum CsvQuoteMode {
	NONE(0), ALL(1), MINIMAL(2), NON_NUMERIC(3), NEVER(4);

	private final int code;

	private CsvQuoteMode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
