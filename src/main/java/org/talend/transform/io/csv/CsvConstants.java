/*
 * Holds the shared double-quote character; the class is never instantiated.
 */
package org.talend.transform.io.csv;

public class CsvConstants {

	public static final char DOUBLE_QUOTE_CHAR = '"';

	private CsvConstants() {
	}
}
