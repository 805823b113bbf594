/*
 * Turns an Avro schema into a tree of FlatElemNode objects that describe how flat (delimited or
 * positional) data is laid out, then stores the root on the configuration and builds per-record
 * stop lists. build() starts at the root schema and recurses through setUpFromSchema: records
 * become group nodes with one child per field, arrays set occurrence bounds, unions become
 * optional nodes or choices, and other types become leaf nodes with type, format and size. While
 * recursing, schema and field properties add delimiters, offsets, expressions and quote handling.
 * An AvroLocationBuilder is advanced in matched start/end pairs so each node records its location
 * path. A stack of record names and a running ID counter are shared by all steps.
 */
package org.talend.transform.io.flat;

import java.util.List;
import java.util.Stack;

import org.apache.avro.JsonProperties;
import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.avro.Schema.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroLocationBuilder;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.runtime.common.CommonDataFormats;
import org.talend.transform.runtime.common.CommonTypes;
import org.talend.transform.schema.SchemaExpressionConstants;
import org.talend.transform.schema.SchemaExpressionConstants.ExpressionProperty;
import org.talend.transform.schema.SchemaFlatConstants.QuoteHandling;

/**
 * Builds FlatElement tree
 */
public class FlatElemBuilder {
	private static final Logger _log = LoggerFactory.getLogger(FlatElemBuilder.class);

	private final FlatConfiguration _config;

	/** the root schema that is being parsed */
	protected Schema _schema;

	/** full names of the records on the current path, used to detect recursion */
	private Stack<String> _visitedRecords = new Stack<>();

	/** root of the built element tree */
	protected FlatElemNode _rootDelimElem;

	/**
	 * Error list supplied by the caller; it collects recursion errors here and is also handed to
	 * the StopListBuilder.
	 */
	protected List<FlatElemBuilderError> _results;

	/** last assigned element ID */
	private int _lastId;

	/**
	 * Created fresh in each build(); every startX call below is paired with its endX so toString()
	 * gives the current node's path when a node is constructed.
	 */
	private AvroLocationBuilder _avroLocBuilder;

	public FlatElemBuilder(FlatConfiguration config, List<FlatElemBuilderError> results, Schema schema) {
		this._config = config;
		this._results = results;
		this._schema = schema;
	}

	/*
	 * ===========================
	 * FlatElem Creation
	 * ===========================
	 */

	public void build() {
		long startTime = System.currentTimeMillis();
		// With no schema nothing is built and the root stays null.
		if (_schema == null) {
			return;
		}
		_avroLocBuilder = new AvroLocationBuilder();
		_rootDelimElem = buildDelimElems(AvroSchemaUtils.getOriginalName(_schema), _schema);

		// The root is stored on the configuration before the StopListBuilder, which is given that
		// configuration, runs.
		_config.setRootDelimElem(_rootDelimElem);

		// Build per record stop lists
		StopListBuilder slBuilder = new StopListBuilder(_config, _results);
		slBuilder.build();

		if (_log.isDebugEnabled()) {
			_log.debug(getRecordStopLists());
		}

		if (_log.isDebugEnabled()) {
			long endTime = System.currentTimeMillis();
			_log.debug(new StringBuilder().append("Building ").append(_schema.getName()).append(" ended. Duration ").append(endTime - startTime).append("ms").toString());
		}
	}

	public String getRecordStopLists() {
		return _rootDelimElem.getRecordStopLists();
	}

	protected FlatElemNode buildDelimElems(String name, Schema schema) {
		// IDs restart for each root build and are pre-incremented, so the first child gets 1; the
		// root uses a constructor without an ID.
		_lastId = 0;
		String structName = AvroSchemaUtils.getStructureName(schema);
		_avroLocBuilder.startRoot(schema.getName());
		FlatElemNode delimElem = new FlatElemNode(structName, name, _avroLocBuilder.toString());
		setUpFromSchema(delimElem, schema);
		setUpRoot(delimElem);
		_avroLocBuilder.endRoot();
		return delimElem;
	}

	protected FlatElemNode buildDelimElems(String name, Schema.Field field, FlatElemNode parent) {
		_avroLocBuilder.startField(field.name());
		FlatElemNode delimElem = new FlatElemNode(++_lastId, name, parent, _avroLocBuilder.toString());
		// Field properties are applied before the schema's, so a flat property set on both is
		// taken from the schema.
		setUpFromField(delimElem, field);
		setUpFromSchema(delimElem, field.schema());
		// an omitted field is not in the data, whatever occurrences its schema allows
		if (AvroSchemaUtils.isOmitted(field)) {
			delimElem._occurMaxTimes = 0;
		}
		_avroLocBuilder.endField();
		return delimElem;
	}

	private FlatElemNode buildDelimElems(String name, Schema altSchema, int alternativeIndex, FlatElemNode parent) {
		_avroLocBuilder.startAlternative(alternativeIndex);
		FlatElemNode delimElem = new FlatElemNode(++_lastId, name, parent, _avroLocBuilder.toString());
		setUpFromSchema(delimElem, altSchema);
		// Each alternative of a choice is optional by itself; at most which branch is present is
		// decided by the parent choice group.
		delimElem._occurMinTimes = 0;
		_avroLocBuilder.endAlternative();
		return delimElem;
	}

	private void setUpRoot(FlatElemNode delimElem) {
		delimElem._occurMinTimes = 0; // the root is optional
	}

	private void setUpFromSchema(FlatElemNode delimElem, Schema schema) {

		// A schema whose read-nested expression is set (and is not "Flat") becomes a leaf: no
		// record, array or union processing and no expressions are read for it.
		if (isNested(schema)) {
			setUpNested(delimElem, schema);
			return;
		}

		switch (schema.getType()) {
		case RECORD:
			setUpRecord(delimElem, schema);
			break;
		case ARRAY:
			// The element type is set up first so the array's own bounds below override whatever
			// the element schema set.
			setUpFromSchema(delimElem, schema.getElementType());
			delimElem._occurMinTimes = AvroSchemaUtils.getMinOccurs(schema);
			delimElem._occurMaxTimes = AvroSchemaUtils.getMaxOccurs(schema);
			delimElem._canIterNotRoot = true;
			break;
		case UNION:
			setUpUnion(delimElem, schema);
			break;
		default:
			setUpPrimitive(delimElem, schema);
			break;
		}

		// Expressions and flat properties run after the type-specific setup; for records this
		// means the children already exist, which setUpTerminateEarly relies on.
		setUpExpressionsFromSchema(delimElem, schema);
		setUpFlatProperties(delimElem, schema);
	}

	private boolean isNested(Schema schema) {
		String expr = AvroSchemaUtils.getExpressionProperty(schema, ExpressionProperty.IO_READ_NESTED);
		if (expr == null) {
			return false;
		}
		// Comparison ignores case, so "flat" or "FLAT" also mean not nested.
		if (expr.equalsIgnoreCase("Flat")) {
			return false;
		}
		return true;
	}

	private void setUpNested(FlatElemNode delimElem, Schema schema) {
		delimElem._groupContainer = false;
		delimElem._groupType = 0;
		delimElem._readNestedOtherRep = true;

		setUpFlatProperties(delimElem, schema);
	}

	private void setUpRecord(FlatElemNode delimElem, Schema schema) {
		String recordFullname = schema.getFullName();
		// A record already on the current path means recursion; an error is recorded and the node
		// is left without children or group flags.
		if (_visitedRecords.contains(recordFullname)) {
			_results.add(new FlatElemBuilderError(822, Messages.getMessage("FlatElemBuilder.UnsupportedRecursiveInheritance", delimElem._identifyingPath))); //$NON-NLS-1$
			return;
		}
		_visitedRecords.push(recordFullname);

		delimElem._groupContainer = true;
		delimElem._groupType = 1;

		for (Field childField : schema.getFields()) {
			String name = AvroSchemaUtils.getOriginalName(childField);
			buildDelimElems(name, childField, delimElem);
		}

		// Popping after the children means the same record may appear in sibling fields; only a
		// record nested inside itself is rejected.
		_visitedRecords.pop();
	}

	private void setUpUnion(FlatElemNode delimElem, Schema schema) {
		// For an optional union such as ["null","string"], the string is set up and the node gets
		// min 0, max 1; for an optional array the array's max is kept.
		if (AvroSchemaUtils.isOptional(schema)) {
			setUpFromSchema(delimElem, AvroSchemaUtils.getMandatorySchema(schema));
			delimElem._occurMinTimes = 0;
			if (!AvroSchemaUtils.isOptionalArray(schema)) {
				delimElem._occurMaxTimes = 1;
			}
		} else {
			setUpChoice(delimElem, schema);
		}
	}

	private void setUpChoice(FlatElemNode delimElem, Schema schema) {
		delimElem._groupContainer = true;
		delimElem._groupType = 2;

		// Every non-null branch becomes one alternative child; the index passed is the branch's
		// position in the full union, null included, so locations match the Avro branch numbering.
		for (Schema altSchema : schema.getTypes()) {

			if (altSchema.getType() == Type.NULL) {
				continue;
			}

			if (AvroSchemaUtils.isTypeWrapper(altSchema)) {
				Schema unwrappedAltSchema = AvroSchemaUtils.unwrapSchema(altSchema);
				String name = AvroSchemaUtils.getOriginalName(unwrappedAltSchema);

				FlatElemNode altNode = buildDelimElems(name, unwrappedAltSchema, schema.getIndexNamed(altSchema.getFullName()).intValue(), delimElem);
				// Expressions from the wrapper schema are applied after those of the unwrapped
				// schema, so the wrapper's values win.
				setUpExpressionsFromSchema(altNode, altSchema);
			} else {
				String name = AvroSchemaUtils.getOriginalName(altSchema);

				buildDelimElems(name, altSchema, schema.getIndexNamed(altSchema.getFullName()).intValue(), delimElem);
			}
		}

		// A null branch makes the whole choice optional instead of producing a child.
		if (AvroSchemaUtils.hasNullAlternative(schema)) {
			delimElem._occurMinTimes = 0;
		}
	}

	private void setUpPrimitive(FlatElemNode delimElem, Schema schema) {
		delimElem._groupType = 0;
		delimElem._dataType = CommonTypes.toDataType(schema);

		switch (delimElem._dataType) {
		case 3:
			switch (schema.getType()) {
			case FIXED:
				delimElem._minSize = schema.getFixedSize();
				delimElem._maxSize = schema.getFixedSize();
				break;
			case BYTES:
				// Zero minimum lets an empty value be accepted.
				delimElem._minSize = 0; // need to deal with ""
				// Uses -1, the same value the length helpers return when no length is set.
				delimElem._maxSize = -1;
				break;
			}
			break;
		case 22:
			delimElem._decimalPositions = AvroSchemaUtils.getDecimalScale(schema);
			int precision = AvroSchemaUtils.getDecimalPrecision(schema);
			switch (schema.getType()) {
			case FIXED:
				// For fixed-backed decimals the minimum is the precision and the maximum the fixed
				// byte size.
				delimElem._minSize = precision;
				delimElem._maxSize = schema.getFixedSize();
				delimElem._dataFormat = 215;
				break;
			case BYTES:
				delimElem._minSize = precision;
				delimElem._maxSize = precision;
				delimElem._dataFormat = 214;
				break;
			default:
				delimElem._dataFormat = CommonDataFormats.toDataFormat(schema);
				// Formats 0 and 212 leave both sizes at -1; any other format pins min and max to
				// the precision.
				switch (delimElem._dataFormat) {
				case 0:
				case 212:
					delimElem._maxSize = -1;
					delimElem._minSize = -1;
					break;
				default:
					delimElem._minSize = precision;
					delimElem._maxSize = precision;
					break;
				}
			}
			break;
		case 23:
			delimElem._dataFormat = 701;
			break;
		}

		// Explicit min/max length properties override sizes chosen above, but only when they are
		// not -1.
		setUpMinLength(delimElem, schema);
		setUpMaxLength(delimElem, schema);

		// The original type is applied last, so the size logic above used the converted Avro type;
		// for example "ushort" ends as data type 15.
		setOriginalDataType(delimElem, AvroSchemaUtils.getOriginalDataType(schema));
		setOriginalDataFormat(delimElem, AvroSchemaUtils.getOriginalDataFormat(schema));

		delimElem._isOperand = AvroSchemaUtils.isExpressionOperandLocation(schema);
	}

	private void setOriginalDataType(FlatElemNode delimElem, String originalDataType) {
		if ("byte".equals(originalDataType)) {
			delimElem._dataType = 10;
		} else if ("short".equals(originalDataType)) {
			delimElem._dataType = 11;
		} else if ("ubyte".equals(originalDataType)) {
			delimElem._dataType = 14;
		} else if ("ushort".equals(originalDataType)) {
			delimElem._dataType = 15;
		} else if ("uint".equals(originalDataType)) {
			delimElem._dataType = 16;
		} else if ("character".equals(originalDataType)) {
			delimElem._dataType = 5;
		} else if ("duration".equals(originalDataType)) {
			delimElem._dataType = 23;
		}
	}

	private void setOriginalDataFormat(FlatElemNode delimElem, String originalDataFormat) {
		Integer dataFormat = CommonDataFormats.toOriginalDataFormat(originalDataFormat);
		// Only a recognised original format replaces the one derived earlier; null leaves it
		// unchanged.
		if (dataFormat != null) {
			delimElem._dataFormat = CommonDataFormats.toOriginalDataFormat(originalDataFormat);
		}
	}

	private void setUpFromField(FlatElemNode delimElem, Schema.Field field) {
		// Invisible fields are still built but marked as not reported.
		delimElem._reportElem = !AvroSchemaUtils.isInvisible(field);
		setUpFlatProperties(delimElem, field);
	}

	private void setUpMaxLength(FlatElemNode delimElem, Schema schema) {
		int len = AvroSchemaUtils.getMaxLength(schema);
		if (len != -1) {
			delimElem._maxSize = len;
		}
	}

	private void setUpMinLength(FlatElemNode delimElem, Schema schema) {
		int len = AvroSchemaUtils.getMinLength(schema);
		if (len != -1) {
			delimElem._minSize = len;
		}

	}

	private void setUpExpressionsFromSchema(FlatElemNode delimElem, Schema schema) {
		String loopCountExprAsText = AvroSchemaUtils.getExpressionProperty(schema, ExpressionProperty.LOOP_COUNT);
		if (loopCountExprAsText != null) {
			delimElem._loopCountExprAsText = loopCountExprAsText;
		}

		String isPresentExprAsText = AvroSchemaUtils.getExpressionProperty(schema, ExpressionProperty.IS_PRESENT);
		if (isPresentExprAsText != null) {
			delimElem._isPresentExprAsText = isPresentExprAsText;
		}

		String utilExprAsText = AvroSchemaUtils.getExpressionProperty(schema, ExpressionProperty.UTIL);
		if (utilExprAsText != null) {
			delimElem._utilExprAsText = utilExprAsText;
		}
	}

	/**
	 * Called with either a Schema or a Field, since both carry JSON properties; properties that
	 * are absent leave the node's values as they were.
	 */
	private void setUpFlatProperties(FlatElemNode delimElem, JsonProperties props) {
		String newLine = _config.getNewLineToUse();

		String initiatorStr = props.getProp("talend.flat.initiator");
		if (initiatorStr != null) {
			// The unescaped text is kept in _origInitiator; with binary encoding only _initiator
			// is re-encoded with the configured or default encoding.
			delimElem._origInitiator = delimElem._initiator = StringEscapeUtils.unescapeInitTerm(initiatorStr, newLine);
			if (_config.isBinaryPhysicalEncoding()) {
				delimElem._initiator = CodecUtils.encodeInitTerm(delimElem._initiator, _config.getEncodingOrDefault());
			}

			// The include flag is read only when an initiator is present.
			String includeInitiatorStr = props.getProp("talend.flat.include.initiator");
			if (includeInitiatorStr != null) {
				delimElem._includeInitiator = Boolean.parseBoolean(includeInitiatorStr);
			}
		}

		String terminatorStr = props.getProp("talend.flat.terminator");
		if (terminatorStr != null) {
			delimElem._origTerminator = delimElem._terminator = StringEscapeUtils.unescapeInitTerm(terminatorStr, newLine);
			if (_config.isBinaryPhysicalEncoding()) {
				delimElem._terminator = CodecUtils.encodeInitTerm(delimElem._terminator, _config.getEncodingOrDefault());
			}

			String includeTerminatorStr = props.getProp("talend.flat.include.terminator");
			if (includeTerminatorStr != null) {
				delimElem._includeTerminator = Boolean.parseBoolean(includeTerminatorStr);
			}

			// For positional, truncatable layouts with a terminator, mandatory leaf children may
			// stop early; this only has effect once children exist.
			if (_config.isPositional() && _config.isTruncatable() && (delimElem.getChildCount() > 0)) {
				setUpTerminateEarly(delimElem._children);
			}
		}

		String offsetExprAsText = props.getProp(SchemaExpressionConstants.EXPRESSION_SET_OFFSET);
		if (offsetExprAsText != null) {
			delimElem._offsetExprAsText = offsetExprAsText;
		}

		String lengthExprAsText = props.getProp(SchemaExpressionConstants.EXPRESSION_SET_LENGTH);
		if (lengthExprAsText != null) {
			delimElem._lengthExprAsText = lengthExprAsText;
		}

		String columnStr = props.getProp("talend.flat.column");
		if (columnStr != null) {
			// A non-numeric value makes Integer.parseInt throw NumberFormatException, which ends
			// the build.
			delimElem._column = Integer.parseInt(columnStr);
		}

		String offsetStr = props.getProp("talend.flat.offset");
		if (offsetStr != null) {
			delimElem._startOffset = Integer.parseInt(offsetStr);
		}

		String release = props.getProp("talend.flat.release");
		if (release != null) {
			delimElem._release = release;
		}

		String quoteHandling = props.getProp("talend.flat.quote.handling");
		if (quoteHandling != null) {
			// The value must be an exact QuoteHandling constant name, otherwise valueOf throws
			// IllegalArgumentException.
			setUpQuoteHandling(delimElem, QuoteHandling.valueOf(quoteHandling));
		}

		String namespaceUri = props.getProp("talend.flat.namespace.uri");
		if (namespaceUri != null) {
			delimElem._namespaceUri = namespaceUri;
			// The qualified name is read only with a namespace URI and may be null.
			delimElem._qName = props.getProp("talend.flat.qname");
		}
		// Row element flag
		String rowElement = props.getProp("talend.row.element");
		if (rowElement != null)
			delimElem._rowElem = Boolean.parseBoolean(rowElement);
	}

	private void setUpQuoteHandling(FlatElemNode delimElem, QuoteHandling quoteHandling) {
		FlatElemNode compositeElem = null;
		// OPTIONAL builds a choice of bare value (alternative 0) or quoted group (alternative 1);
		// REQUIRED builds only the quoted group; other values add nothing.
		switch (quoteHandling) {
		case OPTIONAL: {
			_avroLocBuilder.startField("choice");
			compositeElem = new FlatElemNode(++_lastId, "choice", delimElem, _avroLocBuilder.toString());
			compositeElem._groupContainer = true;
			compositeElem._groupType = 2;
			compositeElem._occurMinTimes = 1;
			compositeElem._reportElem = false;
			_avroLocBuilder.startAlternative(0);
			setUpQuoteValue(delimElem, compositeElem);
			_avroLocBuilder.endAlternative();
			_avroLocBuilder.startAlternative(1);
			setUpQuoted(delimElem, compositeElem);
			_avroLocBuilder.endAlternative();
			_avroLocBuilder.endField();
			break;
		}
		case REQUIRED: {
			_avroLocBuilder.startField("quoted");
			compositeElem = setUpQuoted(delimElem, delimElem);
			_avroLocBuilder.endField();
			break;
		}
		default:
			break;
		}

		if (compositeElem != null) {
			// The composite takes the original node's slot in the parent's child list; a node
			// without a parent, such as the root, keeps its place.
			if (delimElem.getParent() != null) {
				int idx = delimElem.getParent()._children.indexOf(delimElem);
				delimElem.getParent()._children.set(idx, compositeElem);
				compositeElem.setParent(delimElem.getParent());
			}

			// Ensures the composite keeps any existing props
			compositeElem._initiator = delimElem._initiator;
			compositeElem._includeInitiator = delimElem._includeInitiator;
			compositeElem._origInitiator = delimElem._origInitiator;

			compositeElem._terminator = delimElem._terminator;
			compositeElem._includeTerminator = delimElem._includeTerminator;
			compositeElem._origTerminator = delimElem._origTerminator;
		}

	}

	private FlatElemNode setUpQuoted(FlatElemNode delimElem, FlatElemNode parent) {

		// The quoted group is a mandatory sequence of open quote, value and close quote, none of
		// them reported.
		FlatElemNode quotedElem = new FlatElemNode(++_lastId, "quoted", parent, _avroLocBuilder.toString());
		quotedElem._groupContainer = true;
		quotedElem._groupType = 1;
		quotedElem._occurMinTimes = 1;
		quotedElem._reportElem = false;

		_avroLocBuilder.startField("quoteOpen");
		FlatElemNode quoteOpenElem = new FlatElemNode(++_lastId, "quoteOpen", quotedElem, _avroLocBuilder.toString());
		quoteOpenElem._initiator = "\"";
		quoteOpenElem._origInitiator = "\"";
		quoteOpenElem._occurMinTimes = 1;
		// Max size 0 means the open quote node holds no content: only its initiator is matched.
		quoteOpenElem._maxSize = 0;
		quoteOpenElem._reportElem = false;
		_avroLocBuilder.endField();

		_avroLocBuilder.startField("value");
		setUpQuoteValue(delimElem, quotedElem);
		_avroLocBuilder.endField();

		_avroLocBuilder.startField("quoteClose");
		FlatElemNode quoteCloseElem = new FlatElemNode(++_lastId, "quoteClose", quotedElem, _avroLocBuilder.toString());
		// The close quote uses the quote character as both its release and its initiator.
		quoteCloseElem._release = "\"";
		quoteCloseElem._initiator = "\"";
		quoteCloseElem._origInitiator = "\"";
		quoteCloseElem._occurMinTimes = 1;
		quoteCloseElem._maxSize = 0;
		quoteCloseElem._reportElem = false;
		_avroLocBuilder.endField();

		return quotedElem;
	}

	private void setUpQuoteValue(FlatElemNode delimElem, FlatElemNode quotedElem) {
		// The value copies local name, type and format from the original node so it is read the
		// same way as the unquoted field.
		FlatElemNode valueElem = new FlatElemNode(++_lastId, "value", quotedElem, _avroLocBuilder.toString());
		valueElem._occurMinTimes = 1;
		valueElem._elemLocalName = delimElem._elemLocalName;
		valueElem._dataType = delimElem._dataType;
		valueElem._dataFormat = delimElem._dataFormat;
	}

	private void setUpTerminateEarly(List<FlatElemNode> children) {
		for (FlatElemNode delimElem : children) {
			// Only mandatory non-group children are marked; groups and optional children are left
			// alone.
			if (!delimElem._groupContainer && (delimElem._occurMinTimes > 0)) {
				delimElem._mayTerminateEarly = true;
			}
		}
	}
}
