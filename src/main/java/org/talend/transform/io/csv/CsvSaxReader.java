package org.talend.transform.io.csv;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Source;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.talend.transform.avro.AvroLocationBuilder;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.AbstractSaxReader;
import org.talend.transform.io.utils.SourceUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Sax reader for the CSV representation: each line is a root record, whose primitive fields take the
 * columns in {@link CsvHeaderFields} order. The header line is skipped if the configuration says so.
 */
public class CsvSaxReader extends AbstractSaxReader {

	private final CsvConfiguration _config;
	private final CsvHeaderFields _headerFields;
	/** The elements of a record */
	private final CsvElement _rootElement;
	/** The primitive fields met while the elements are built */
	private int _primitiveCount;

	public CsvSaxReader(Schema schema, CsvConfiguration config) {
		_config = config;
		_headerFields = config.getHeaderFields() != null ? config.getHeaderFields() : new CsvHeaderFields(schema);
		AvroLocationBuilder avroLocBuilder = new AvroLocationBuilder();
		avroLocBuilder.startRoot(schema.getName());
		_rootElement = createElement(AvroSchemaUtils.getOriginalName(schema), schema, avroLocBuilder);
		avroLocBuilder.endRoot();
	}

	/**
	 * @return the element of a value of the schema, null if the value has no column
	 */
	private CsvElement createElement(String name, Schema schema, AvroLocationBuilder avroLocBuilder) {
		switch (schema.getType()) {
		case UNION:
			// as in the header, only an optional value has columns
			if (AvroSchemaUtils.isOptional(schema)) {
				return createElement(name, AvroSchemaUtils.getOptionalSchema(schema), avroLocBuilder);
			}
			return null;
		case ARRAY:
			// one item, in the columns of the array
			return createElement(name, schema.getElementType(), avroLocBuilder);
		case MAP:
			return null;
		case RECORD:
			CsvElement record = new CsvElement(name, -1);
			for (Field field : schema.getFields()) {
				avroLocBuilder.startField(field.name());
				CsvElement child = createElement(AvroSchemaUtils.getOriginalName(field), field.schema(), avroLocBuilder);
				if (child != null && !AvroSchemaUtils.isInvisible(field)) {
					record.children.add(child);
				}
				avroLocBuilder.endField();
			}
			return record;
		default:
			if (_primitiveCount++ >= _headerFields.size()) {
				// the terminator: it has no column
				return null;
			}
			return new CsvElement(name, _headerFields.getFieldPosition(avroLocBuilder.get()));
		}
	}

	@Override
	public void parse(Source source) throws IOException, SAXException {
		InputSource inputSource = SourceUtils.toInputSource(source);
		CSVParser parser = new CSVParser(getReader(inputSource), CsvFormatUtil.getCSVFormatForReading(_config));
		// the line breaks read before the record being read
		long lineBreaks = 0;
		try {
			startDocument();
			boolean header = _config.isSkipHeaderReading();
			for (CSVRecord record : parser) {
				lineBreaks = parser.getCurrentLineNumber();
				if (header) {
					header = false;
				}
				else {
					writeElement(_rootElement, record);
				}
			}
			endDocument();
		} catch (IllegalStateException e) {
			// the parser could not read the record that starts on the next line
			SAXParseException error = new SAXParseException(e.getCause() == null ? e.getMessage()
					: e.getCause().getMessage(), null, inputSource.getSystemId(), (int) lineBreaks + 1, -1);
			if (getErrorHandler() != null) {
				getErrorHandler().fatalError(error);
			}
			throw error;
		} finally {
			parser.close();
		}
	}

	protected Reader getReader(InputSource inputSource) throws IOException {
		String charsetName = _config.getCharsetName();
		return SourceUtils.getReader(inputSource,
				charsetName == null ? CsvConfiguration.DEFAULT_CHARSET_NAME : charsetName);
	}

	private void writeElement(CsvElement element, CSVRecord record) throws SAXException {
		if (element.column < 0) {
			startElement(element.name);
			for (CsvElement child : element.children) {
				writeElement(child, record);
			}
			endElement(element.name);
		}
		else if (element.column < record.size()) {
			String value = record.get(element.column);
			if (value == null) {
				// the configured null string
				emitNilElement(element.name);
			}
			else {
				startElement(element.name);
				_contentHandler.characters(value.toCharArray(), 0, value.length());
				endElement(element.name);
			}
		}
	}

	/**
	 * A record element (no column) or the element of a column.
	 */
	private static class CsvElement {
		private final String name;
		private final int column;
		private final List<CsvElement> children = new ArrayList<CsvElement>();

		private CsvElement(String name, int column) {
			this.name = name;
			this.column = column;
		}
	}
}
