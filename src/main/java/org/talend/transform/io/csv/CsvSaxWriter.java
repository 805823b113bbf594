/*
 * Turns a stream of writer events for Avro data into CSV lines. Each root record becomes one line:
 * primitive values and XML attributes are stored in a per-line array at the column index that
 * CsvHeaderFields assigns to the current location. The array is printed and then cleared when the
 * root record ends. On the first root record the header fields are resolved and the header line
 * may be written; each later root record first ends the previous line. startWriter must be called
 * before any record event, and endWriter ends the last line and closes the printer.
 */
package org.talend.transform.io.csv;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.SaxWriterEventInfo;
import org.talend.transform.io.SaxWriterException;
import org.xml.sax.SAXException;

/**
 * Sax writer for the CSV representation.
 * 
 */
public class CsvSaxWriter extends AbstractSaxWriter {

	private static final String ATTRIBUTES = "Attributes";
	private static final String SEP = "/";
	private OutputStream _outputStream;
	private Writer _writer;
	private final CsvConfiguration _config;
	private boolean _multiPart;
	private CSVPrinter printer;
	private CsvHeaderFields _headerFields;
	/**
	 * One slot per column; a slot stays null when the record gives that column no value.
	 */
	private String[] _currentLineValues;
	/**
	 * An all-null array of the same length, copied over the line values to reset them.
	 */
	private String[] _emptyValues;	
	private boolean firstRecord = true;
	
	public CsvSaxWriter(Schema schema, OutputStream outputStream,
			CsvConfiguration config) {
		this(schema,config);
		_outputStream = outputStream;
	}

	public CsvSaxWriter(Schema schema, Writer writer, CsvConfiguration config) {
		this(schema,config);
		_writer = writer;
	}
	
	protected CsvSaxWriter(Schema schema,CsvConfiguration config) {
		super(schema);
		_config = config;
	}
	
	protected CsvHeaderFields getHeaderFields(Schema schema) {
		// Header fields already set on the configuration are reused; otherwise they are derived
		// from the record's schema.
		CsvHeaderFields headerFields = _config.getHeaderFields();
		if (headerFields == null) {
			headerFields = new CsvHeaderFields(schema);
		}
		return headerFields;
	}


	protected boolean writeHeader() {
		// Multi-part output writes neither the header nor the final line break.
		if (_config.isSkipHeaderWriting() || _multiPart) {
			return false;
		}
		return true;
	}

	protected Appendable getAppendable() {
		if (_outputStream != null) {
			// Each call wraps the stream in a new writer that uses the platform default charset.
			return new OutputStreamWriter(_outputStream);
		}
		else {
			return _writer;
		}
	}

	@Override
	public void startWriter() {
		CSVFormat format = CsvFormatUtil.getCSVFormatForWriting(_config);
		try {
			// The printer is created here, so record events before startWriter would fail on a
			// null printer.
			printer = new CSVPrinter(getAppendable(),format);
		} catch (IOException e) {
			throw new SaxWriterException(Messages.getMessage("CsvSaxWriter.StartWriterException"),this,e);
		}
	}
	
	protected boolean isRootRecord(SaxWriterEventInfo.ParentInfo parentInfo) {
		if (parentInfo == null) {
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	public void startRecord(Schema schema,SaxWriterEventInfo.ParentInfo parentInfo) {
		if (isRootRecord(parentInfo)) {
			try {
				// The arrays and the header are set up once, using the schema of the first root
				// record.
				if (firstRecord) {
					_headerFields = getHeaderFields(schema);
					_currentLineValues = new String[_headerFields.size()];
					_emptyValues = new String[_currentLineValues.length];
					if (writeHeader()) {
						printer.printRecord(_headerFields.getHeader(_config));
					}
				}
				else {
					// Values are printed without a record separator, so the previous line is ended
					// here, and the last line is ended in endWriter.
					printer.println();
				}
			} catch (IOException e) {
				throw new SaxWriterException(Messages.getMessage("CsvSaxWriter.WriteHeaderException"),this,e);
			}

		}
		// Attributes of a record under an invisible "Attributes" field are keyed as location + "/"
		// + name. A record that owns such a field uses location + "/Attributes/" + name, for
		// example L/Attributes/id.
		if (isAttributesRecord(schema, parentInfo)) {
			writeXmlAttributes(schema);
		}
		else if (hasAttributesField(schema)) {
			writeXmlAttributes(schema,ATTRIBUTES);
		}
	}

	protected void writeXmlAttributes(Schema schema) {
		writeXmlAttributes(schema, null);
	}

	protected void writeXmlAttributes(Schema schema,String attributeParentName) {
		if (getXmlAttributes().size() > 0) {
			String currentLoc = getCurrentLocation();
			String attrParentName;
			if (attributeParentName == null || attributeParentName.trim().isEmpty()) {
				attrParentName = SEP;
			}
			else {
				attrParentName = SEP + attributeParentName + SEP; 
			}
			for (Map.Entry<String, String> entry : getXmlAttributes().entrySet()) {
				String attrAvroLoc = currentLoc + attrParentName + entry.getKey();
				// An attribute whose location is not a header column makes the position lookup
				// throw.
				int attrPos = _headerFields.getFieldPosition(attrAvroLoc); 
				_currentLineValues[attrPos] = entry.getValue();
			}
		}
	}

	protected boolean hasAttributesField(Schema schema) {
		Schema.Field field = schema.getField(ATTRIBUTES);
		if (field != null && AvroSchemaUtils.isInvisible(field)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	protected boolean isAttributesRecord(Schema schema,SaxWriterEventInfo.ParentInfo parentInfo) {
		if (parentInfo == null || parentInfo.getField() == null) {
			return false;
		}
		if  (parentInfo.getField().name().equals(ATTRIBUTES) && AvroSchemaUtils.isInvisible(parentInfo.getField())) {
			return true;
		}
		else {
			return false;
		}
	}	
	
	protected void clearCurrentLineValues() {
		// Resets every slot to null so no value carries over into the next line.
		System.arraycopy(_emptyValues, 0, _currentLineValues, 0, _emptyValues.length);
	}
	
	protected void printLineValues() throws IOException {
		for (String value : _currentLineValues) {
			printer.print(value);
		}
	}

	@Override
	public void endRecord(Schema schema,SaxWriterEventInfo.ParentInfo parentInfo) {
		if (isRootRecord(parentInfo)) {
			// Cleared before printing, so the next root record starts by ending this line.
			firstRecord = false;
			try {
				printLineValues();
				clearCurrentLineValues();
			} catch (IOException e) {
				throw new SaxWriterException(Messages.getMessage("CsvSaxWriter.EndRecordException"),this,e);
			}
		}
	}
	
	@Override
	public void startMap(Schema schema,SaxWriterEventInfo.ParentInfo parentInfo) {
	}

	@Override
	public void endMap(Schema schema,SaxWriterEventInfo.ParentInfo parentInfo) {
	}

	@Override
	public void startDimension(Schema schema,SaxWriterEventInfo.ParentInfo parentInfo) {
	}

	@Override
	public void endDimension(Schema schema,SaxWriterEventInfo.ParentInfo parentInfo) {
	}

	@Override
	public void startPrimitive(Schema schema,SaxWriterEventInfo.ParentInfo parentInfo) {
	}

	@Override
	public void endPrimitive(Schema schema,SaxWriterEventInfo.ParentInfo parentInfo) {
	}

	@Override
	public void writePrimitive(Schema schema,char[] chars, int start, int len,SaxWriterEventInfo.ParentInfo parentInfo) {
		String value = new String(chars,start,len);
		String avroLoc = getCurrentLocation();
		// Repeated values at one location, such as the elements of an array of primitives,
		// overwrite each other and leave the last one.
		int pos =_headerFields.getFieldPosition(avroLoc);
		_currentLineValues[pos] = value;
	}
	
	@Override
	public void endDocument() throws SAXException {
		endWriter();
	}

	@Override
	public void endWriter() {
		try {
			if (!_multiPart) {
				// Ends the final line, since no following record will write its separator.
				printer.println();
			}
			printer.close();
		} catch (IOException e) {
			throw new SaxWriterException(Messages.getMessage("CsvSaxWriter.EndWriterException"),this,e);
		}
	}
	
	@Override
	public boolean acceptsOutOfOrderFields() {
		return false;
	}
	
	public String getOutput() {
		if (_outputStream != null) {
			// This returns the stream's own toString, which holds the written text only for
			// streams such as ByteArrayOutputStream.
			return _outputStream.toString();
		}
		else if (_writer != null) {
			return _writer.toString();
		}
		else {
			throw new IllegalStateException(Messages.getMessage("CsvSaxWriter.OutputException"));
		}
	}

	public boolean isMultiPart() {
		return _multiPart;
	}


	public CsvSaxWriter setMultiPart(boolean multiPart) {
		_multiPart = multiPart;
		return this;
	}

}
