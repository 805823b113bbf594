/*
 * Tracks progress through one Avro record schema as a writer state starts its fields: the current
 * field position, the chosen alternative index, and how often each field has occurred against its
 * maximum. setFieldPos records an occurrence and moves the cursor, and lookupFieldFast and
 * getStartableFields then consult those counts so that a field at its limit is no longer offered.
 * Unless out-of-order fields are accepted, only fields at or after the current position can start.
 */
package org.talend.transform.io.context;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.SaxWriterState;

public class RecordContext extends StateContext {

	private final boolean _acceptsOutOfOrderFields;

	private int _fieldPos;

	private int _altIndex;

	/**
	 * Indexed by field position: slot 0 counts occurrences seen so far and slot 1 holds the
	 * allowed maximum, where any value of -1 or below means unbounded, as atMaxOccurs checks.
	 */
	private final int[][] _counts;

	public RecordContext(final Schema schema, final SaxWriterState state, final boolean acceptsOutOfOrderFields,
			final boolean started) {
		super(schema, state, started);
		_acceptsOutOfOrderFields = acceptsOutOfOrderFields;
		// -1 means no field has started yet, so getCurrentField returns null and
		// getStartableFields scans from position 0.
		_fieldPos = -1;
		_counts = new int[schema.getFields().size()][2];
		for (final Field f : schema.getFields()) {
			_counts[f.pos()][0] = 0;
			_counts[f.pos()][1] = AvroSchemaUtils.getMaxOccurs(f);
		}
	}

	public void setFieldPos(final int fieldPos) {
		// The count is what makes atMaxOccurs true later; with a maximum of 1, a field is no
		// longer offered after its first setFieldPos.
		_counts[fieldPos][0]++;
		_fieldPos = fieldPos;
	}

	public void setAlternativeIndex(final int altIndex) {
		_altIndex = altIndex;
	}

	public int getAlternativeIndex() {
		return _altIndex;
	}

	public Field getCurrentField() {
		if (_fieldPos < 0) {
			return null;
		}
		return getSchema().getFields().get(_fieldPos);
	}

	/**
	 * Looks up a field by name, or by position when qualFieldPos is not -1.
	 * Returns null if the field's original name does not match saxName or the
	 * field has reached its maximum occurrences.
	 */
	public Field lookupFieldFast(final String saxName, final int qualFieldPos) {
		Field field = null;
		if (qualFieldPos == -1) {
			field = getSchema().getField(saxName);
		} else if (qualFieldPos < getSchema().getFields().size()) {
			field = getSchema().getFields().get(qualFieldPos);
		}
		if (field != null && saxName.equals(AvroSchemaUtils.getOriginalName(field)) && !atMaxOccurs(field)) {
			return field;
		}
		return null;
	}

	public List<Field> getStartableFields() {
		// The current position is included, so the current field can repeat while its count
		// allows; at position 2 with a maximum of 3 and one occurrence, field 2 is still returned.
		int start = _acceptsOutOfOrderFields ? 0 : _fieldPos == -1 ? 0 : _fieldPos;
		return getSchema().getFields().stream().filter(f -> f.pos() >= start).filter(f -> !atMaxOccurs(f))
				.collect(Collectors.toList());
	}

	private boolean atMaxOccurs(final Field f) {
		if (_counts[f.pos()][1] > -1 && _counts[f.pos()][0] >= _counts[f.pos()][1]) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("RecordContext [");
		builder.append(super.toString());
		builder.append(", ");
		builder.append("_acceptsOutOfOrderFields=");
		builder.append(_acceptsOutOfOrderFields);
		builder.append(", ");
		builder.append("_fieldPos=");
		builder.append(_fieldPos);
		builder.append(", ");
		builder.append("_altIndex=");
		builder.append(_altIndex);
		builder.append("]");
		return builder.toString();
	}

}
