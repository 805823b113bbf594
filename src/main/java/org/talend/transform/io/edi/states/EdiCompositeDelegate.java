/*
 * Collects the fields of one element group into a tree of components and renders that tree as
 * delimited text. startState sorts each field into a record composite, an array resolved by its
 * element type, or a simple element. Each node attaches either to the top node or to the latest
 * composite, depending on the segment state. writeValue stores text on the node added last.
 * getCompositeValue walks the tree depth-first, emitting delimiters for skipped sequence numbers
 * and repetition separators between like-named neighbours, and leaves value text to subclasses. A
 * non-empty render sets the top node to null, so initialize must run again before the next group
 * is collected.
 */
package org.talend.transform.io.edi.states;

import java.util.LinkedList;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.edi.EdiConfiguration;
import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.edi.model.EdiSchemaToModel;
import org.talend.transform.io.edi.model.EdiSimpleElement;
import org.talend.transform.io.edi.states.EdiStates.SegmentState;

abstract public class EdiCompositeDelegate extends EdiStateWriter {

	protected EdiComponent _topComposite;
	protected EdiComponent _topRecordComposite;
	protected EdiComponent _currentComponent;

	/**
	 * A tree node: either a simple element carrying a value, or a record schema whose children are
	 * kept in _composites in arrival order.
	 */
	protected class EdiComponent {
		public EdiSimpleElement _element;
		public String _value;
		public Schema _schema;
		public int _sequenceNo;
		public List<EdiComponent> _composites;
		public EdiComponent _parent;

		public EdiComponent(EdiSimpleElement element, int sequenceNo) {
			_element = element;
			_sequenceNo = sequenceNo;
			_composites = new LinkedList<EdiComponent>();
		}

		/**
		 * Two nodes are repeats when both have elements with equal names. If either element is
		 * absent, their schema names are compared instead, and the result is false when either
		 * schema is missing.
		 */
		boolean isRepeated(EdiComponent component) {
			if (component._element != null && _element != null) {
				return _element.getName().equals(component._element.getName());
			} else if (_schema == null || component._schema == null) {
				return false;
			} else {
				return _schema.getName().equals(component._schema.getName());
			}
		}

		@Override
		public String toString() {
			String originalName = AvroSchemaUtils.getOriginalName(_schema);
			return new StringBuilder("[").append(_sequenceNo).append("]").append(originalName != null ? originalName : _schema.getName()).toString();
		}
	};

	public EdiCompositeDelegate(EdiConfiguration configuration, EdiResultHandler resultHandler) {
		super(configuration, resultHandler);
		initialize();
	}

	public void initialize() {
		// The root uses sequence -1 and has neither element nor schema; only its children are
		// rendered.
		_topComposite = new EdiComponent(null, -1);
		_topComposite._composites = new LinkedList<EdiComponent>();
	}

	/**
	 * After a non-empty render the top node is null, so this returns false until initialize runs
	 * again.
	 */
	public boolean isActivated() {
		if (_topComposite != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void startState(Field parentInfo, SegmentState state, int sequenceNo) {
		// A null field falls through to addSimple and yields a node with neither element nor
		// schema.
		if (parentInfo != null && AvroSchemaUtils.isRecord(parentInfo.schema(), true)) {
			addComposite(AvroSchemaUtils.getMandatorySchema(parentInfo.schema()), state, sequenceNo);
		} else if (parentInfo != null && AvroSchemaUtils.isArrayOrOptionalArray(parentInfo.schema())) {
			addArray(parentInfo, state, sequenceNo);
		} else {
			addSimple(parentInfo, state, sequenceNo);
		}
	}

	private void addArray(Field parentInfo, SegmentState state, int sequenceNo) {
		Schema schema = AvroSchemaUtils.getSchemaOfArrayElement(parentInfo.schema());
		if (AvroSchemaUtils.isRecord(schema)) {
			addComposite(schema, state, sequenceNo);
		} else {
			addSimple(parentInfo, state, sequenceNo);
		}
	}

	private void addSimple(Field parentInfo, SegmentState state, int sequenceNo) {
		EdiComponent component = null;
		if (parentInfo != null) {
			Schema primitiveSchema = AvroSchemaUtils.getInnerSchema(parentInfo.schema());
			int minOccurs = AvroSchemaUtils.getMinOccurs(primitiveSchema);
			int maxOccurs = AvroSchemaUtils.getMaxOccurs(primitiveSchema);
			// Min and max occurs are read from the inner schema, not from the field's possibly
			// optional schema.
			EdiSimpleElement element = EdiSchemaToModel.asSimpleElement(parentInfo.name(), parentInfo.pos(), null, primitiveSchema, sequenceNo, minOccurs, maxOccurs);
			element.setRef(EdiSchemaToModel.getEDIElemRef(primitiveSchema));
			component = new EdiComponent(element, sequenceNo);
			component._schema = primitiveSchema;
		} else {
			component = new EdiComponent(null, sequenceNo);
		}

		addSimple(component, state);
	}

	private void addComposite(Schema schema, SegmentState state, int sequenceNo) {
		EdiComponent component = new EdiComponent(null, sequenceNo);
		component._schema = AvroSchemaUtils.getMandatorySchema(schema);
		addComposite(component, state);
		// Remembered so that simple fields arriving in a non-ELEMENT state attach under this
		// record.
		_topRecordComposite = component;
	}

	private void addComposite(EdiComponent component, SegmentState state) {
		_currentComponent = component;
		if (SegmentState.ELEMENT.equals(state)) {
			component._parent = _topComposite;
		} else {
			// Precondition: an ELEMENT-level node must already exist, otherwise get(-1) throws.
			component._parent = _topComposite._composites.get(_topComposite._composites.size() - 1);
		}
		component._parent._composites.add(component);
	}

	private void addSimple(EdiComponent component, SegmentState state) {
		_currentComponent = component;
		if (SegmentState.ELEMENT.equals(state)) {
			component._parent = _topComposite;
		} else {
			// Precondition: a record composite must have been added earlier, otherwise _parent is
			// null and the add fails.
			component._parent = _topRecordComposite;
		}
		component._parent._composites.add(component);
	}

	@Override
	public void endState(Field parentInfo, SegmentState state, int sequenceNo) {
	}

	@Override
	public void writeValue(String value) {
		// Replaces any earlier value on the latest node; startState must have been called first.
		_currentComponent._value = value;
	}

	public String getCompositeValue() {
		return getCompositeValue(_topComposite._composites, SegmentState.ELEMENT, false);
	}

	private String getCompositeValue(List<EdiComponent> composites, SegmentState state, boolean isInnerComposite) {
		if (composites == null || composites.isEmpty()) {
			return null;
		}

		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < composites.size(); i++) {
			EdiComponent component = composites.get(i);

			int componentSeqId = component._sequenceNo;

			// Separator for repeating elements
			boolean isRepeating = isRepeating(composites, i);
			if (!isRepeating) {
				// Add separator for gaps using the deduced sequence number and
				// previous one.
				char delimiter = getDelimiter(state);

				// The first node is measured from sequence 1. When a sequence repeats or is -1,
				// the node is treated as the next position. For example, sequences 3 then 3 give
				// gap counts 3-1=2 and then (3+1)-3=1.
				int previousSequenceId = i > 0 ? composites.get(i - 1)._sequenceNo : 1;
				int actualNextSequenceId = (i > 0 && (previousSequenceId == componentSeqId || componentSeqId == -1)) ? previousSequenceId + 1 : componentSeqId;

				String value = getValuesForEmptySequence(delimiter, previousSequenceId, actualNextSequenceId);
				// Composites nested at the same state as their parent get no gap delimiters.
				if (value != null && !isInnerComposite) {
					strBuffer.append(value);
				}
			} else {
				strBuffer.append(getRepetitionSeparator());
			}

			if (!component._composites.isEmpty()) {
				SegmentState innerState = SegmentState.getInnerState(state);
				// The nested list is rendered with the inner state's delimiter. It is flagged as
				// inner when the state does not change.
				String compositeValue = getCompositeValue(component._composites, innerState, innerState.equals(state));
				if (compositeValue != null) {
					strBuffer.append(compositeValue);
				}
			} else {
				String componentValue = getComponentValue(composites, i);
				if (componentValue != null) {
					strBuffer.append(componentValue);
					// The subclass can end the loop after the first value it produces.
					if (areCompositesValueCreated()) {
						break;
					}
				}
			}
		}

		// This runs for nested lists too, so the root is cleared by the first non-empty render at
		// any depth.
		_topComposite = null;
		return strBuffer.toString();
	}

	private static boolean isRepeating(List<EdiComponent> composites, int currentIndex) {
		if (currentIndex == 0) {
			return false;
		}

		EdiComponent previousComponent = composites.get(currentIndex - 1);
		EdiComponent currentComponent = composites.get(currentIndex);
		return previousComponent.isRepeated(currentComponent);
	}

	abstract protected String getComponentValue(List<EdiComponent> composites, int index);

	abstract protected boolean areCompositesValueCreated();

	/**
	 * The count is the sequence difference, so it is zero when positions are adjacent and negative
	 * if they go backwards.
	 */
	protected String getValuesForEmptySequence(char delimiter, int previousSequenceId, int currentSequenceId) {
		return createDelimiters(delimiter, currentSequenceId - previousSequenceId);
	}
}
