/*
 * Element-level writer that forwards start and value calls to an optional composite delegate. On
 * terminate it writes an element delimiter followed by the delegate's rendered group. With no
 * delegate set, every call does nothing and terminate writes nothing.
 */
package org.talend.transform.io.edi.states;

import org.apache.avro.Schema.Field;
import org.talend.transform.io.edi.EdiConfiguration;
import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.edi.states.EdiStates.SegmentState;

public class EdiElementStateWriter extends EdiStateWriter {

	private EdiCompositeDelegate _compositeDelegate;

	public EdiElementStateWriter(EdiConfiguration configuration, EdiResultHandler resultHandler) {
		this(configuration, resultHandler, null);
	}

	public EdiElementStateWriter(EdiConfiguration configuration, EdiResultHandler resultHandler, EdiCompositeDelegate compositeDelegate) {
		super(configuration, resultHandler);

		_compositeDelegate = compositeDelegate;
		initialize();
	}

	public void setCompositeDelegate(EdiCompositeDelegate compositeDelegate) {
		_compositeDelegate = compositeDelegate;
	}

	public void initialize() {
		if (_compositeDelegate != null) {
			_compositeDelegate.initialize();
		}
	}

	/**
	 * Called when the segment ends. Rendering consumes the delegate's tree, so nothing is written
	 * if the group is empty or already rendered.
	 */
	public void terminate() throws Exception {
		String compositeValue = (_compositeDelegate != null) ? _compositeDelegate.getCompositeValue() : null;
		if (compositeValue != null) {
			_resultHandler.write(getDelimiter(SegmentState.ELEMENT));
			_resultHandler.write(compositeValue);
		}
	}

	@Override
	public void startState(Field parentInfo, SegmentState state, int sequenceNo) {
		if (_compositeDelegate != null) {
			_compositeDelegate.startState(parentInfo, state, sequenceNo);
		}
	}

	@Override
	public void endState(Field parentInfo, SegmentState state, int sequenceNo) {
	}

	@Override
	public void writeValue(String value) {
		// Null or empty values are dropped, so the current node keeps no value and renders as a
		// gap.
		if (value == null || value.isEmpty()) {
			return;
		}

		if (_compositeDelegate == null) {
			// Composites are not created yet
			return;
		}

		_compositeDelegate.writeValue(value);
	}
}
