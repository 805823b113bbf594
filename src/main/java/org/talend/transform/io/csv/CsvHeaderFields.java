/*
 * Flattens an Avro schema into an ordered list of leaf locations, one per CSV column, by walking
 * records, optional unions and array element types while an AvroLocationBuilder tracks the current
 * path. Each recorded location is mapped back to its Avro field, so column names can later be read
 * from the schema. A trailing terminator field is dropped before any column index is assigned. The
 * resulting location-to-index map lets a writer place each value in its column. The header is
 * rendered either from the fields' original names or as numbered default names, and can be printed
 * as a single CSV line.
 */
package org.talend.transform.io.csv;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.talend.transform.avro.AvroLocationBuilder;
import org.talend.transform.avro.AvroSchemaUtils;

public class CsvHeaderFields {

	/**
	 * Name of the header field that corresponds to the terminator 
	 * in the Avro schema, and that we don't want to 
	 * write to the CSV header
	 */
	public static final String CSV_TERMINATOR = "__osdtTerminator";
	
	
	/**
	 * Ordered leaf locations; the index of a location in this list is its CSV column index.
	 */
	private List<String> _headerFields;
	/**
	 * Built only when initPositions is true; the static getPrintedHeader path skips it because it
	 * needs names only.
	 */
	private Map<String,Integer> _field2pos;
	private Map<String,Schema.Field> _avroLoc2field;
	private AvroLocationBuilder _avroLocBuilder = new AvroLocationBuilder();
	
	public CsvHeaderFields(Schema schema) {
		this(schema,true);
	}
	
	
	private CsvHeaderFields(Schema schema,boolean initPositions) {
		_headerFields = new ArrayList<String>();
		_avroLoc2field = new HashMap<String, Schema.Field>();
		populateHeaderFields(schema);
		// Runs before positions are computed, so the terminator never receives a column index.
		fixCsvTerminator();
		if (initPositions) {
			_field2pos = computeFieldPositions(_headerFields);
		}
	}
	
	private void populateHeaderFields(Schema schema) {
		// The root is opened before the walk, so every location recorded by populatePrimitiveField
		// is prefixed by the schema name.
		_avroLocBuilder.startRoot(schema.getName());
		populateFields(schema, null);
		_avroLocBuilder.endRoot();
	}
	

	/**
	 * The last field may stand for the CSV terminator; it is not
	 * written to the CSV header
	 */
	private void fixCsvTerminator() {
		if (! _headerFields.isEmpty()) {
			String lastFieldAvroLoc = _headerFields.get(_headerFields.size()-1);
			// Only the last column is checked; a terminator-named field anywhere else stays in the
			// header.
			if (CSV_TERMINATOR.equals(getColumnName(_avroLoc2field.get(lastFieldAvroLoc)))) {
				// we don't want to write the field for the CSV terminator
				// in the CSV header
				_headerFields.remove(lastFieldAvroLoc);
			}
		}
	}
	
	public int size() {
		return _headerFields.size();
	}
	
	private void populateFields(Schema schema, Schema.Field field) {
		Type type = schema.getType();
		switch (type) {
		case UNION:
			populateUnionFields(schema, field);
			break;
		case RECORD:
			populateRecordFields(schema);
			break;
		case ENUM:
			// enums are treated as strings
			if (field != null) { 
				populatePrimitiveField(field);
			}
			break;
		case ARRAY:
			populateArrayFields(schema,field);
			break;
		case MAP:
			// Map values produce no columns.
			break;
		case FIXED:
		case STRING:
		case BYTES:
		case INT:
		case LONG:
		case FLOAT:
		case DOUBLE:
		case BOOLEAN:
			// For a primitive root schema the field is null, so its column maps to a null field.
			populatePrimitiveField(field);
			break;
		default:
			throw new IllegalArgumentException(Messages
					.getMessage("CsvSaxWriter.InvalidAvroSchema"));
		}
	}
	
	private void populateArrayFields(Schema schema, Field field) {
		Schema elementType = schema.getElementType();
		// The element reuses the array's field and adds no location step, so an array of
		// primitives yields one column at the array field's own location.
		populateFields(elementType,field);
	}


	private void populateUnionFields(Schema schema, Field field) {
		// CSV format does not handle union. The only case 
		// that makes sense is when it is used to represent
		// an optional field.
		if (AvroSchemaUtils.isOptional(schema)) {
			Schema optionalSchema = AvroSchemaUtils.getOptionalSchema(schema);
			populateFields(optionalSchema,field);
		}
	}


	private void populatePrimitiveField(Field field) {
		String avroLocField = _avroLocBuilder.get();
		_headerFields.add(avroLocField);
		_avroLoc2field.put(avroLocField, field);
	}

	private void populateRecordFields(Schema schema) {
		for (Schema.Field field : schema.getFields()) {
			// startField and endField bracket the recursion, so nested locations extend this
			// field's path and the path reverts before the next sibling.
			_avroLocBuilder.startField(field.name());
			Schema fieldSchema = field.schema();
			populateFields(fieldSchema,field);
			_avroLocBuilder.endField();
		}
	}

	private Map<String,Integer> computeFieldPositions(List<String> fields) {
		
		Map<String,Integer> positions = new HashMap<String, Integer>();
		populateFieldPositions(fields, positions);
		return positions;
	}
	

	public int getFieldPosition(String avroLoc) {
		// A location that is not in the map unboxes null and throws NullPointerException.
		return _field2pos.get(avroLoc);
	}
	
	private void populateFieldPositions(List<String> fields, Map<String, Integer> field2Pos) {
		int index = 0;
		for (String field : fields) {
			field2Pos.put(field, index++);
		}
		
	}
	

	public List<String> getHeader(CsvConfiguration config) {
		boolean generateDefault = generateDefaultHeader(config);
		List<String> headerAsList = new ArrayList<String>();
		if (generateDefault) {
			String defaultName = config.getDefaultHeader();
			// Numbering starts at 1: with default name "col" and three columns this gives col_1,
			// col_2, col_3.
			for (int i=1; i<= _headerFields.size(); i++) {
				String name = defaultName + "_" + i;
				headerAsList.add(name);
			}
			return headerAsList;
		}
		else {
			// use the original names
			for (String avroLocField : _headerFields) {
				String columnName = getColumnName(_avroLoc2field.get(avroLocField));
				headerAsList.add(columnName);
			}
			return headerAsList;
		}
	}


	protected boolean generateDefaultHeader(CsvConfiguration config) {
		// A blank or whitespace-only default name falls back to the original names even when
		// generation is enabled.
		if (config.isGenerateDefaultHeader() 
				&& (config.getDefaultHeader() != null) && !(config
						.getDefaultHeader().trim().isEmpty())) {
			return true;
		}
		else {
			return false;
		}
	}


	protected String getColumnName(Field field) {
		return AvroSchemaUtils.getOriginalName(field);
	}
	
	public String getPrintedHeader(CsvConfiguration config) {
		try {
			CSVFormat format = CsvFormatUtil.getCSVFormatForWriting(config);
			// no record separator: only the header line itself is returned
			format = format.withRecordSeparator(null);
			StringWriter	sw = new StringWriter();
			CSVPrinter printer = new CSVPrinter(sw, format);
			printer.printRecord(getHeader(config));
			// Closing flushes the printer into the StringWriter before its text is read.
			printer.close();
			return sw.toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static String getPrintedHeader(CsvConfiguration config,Schema schema) {
		return new CsvHeaderFields(schema,false).getPrintedHeader(config);
	}
}
