/*
 * Segment-level writer. Starting a segment writes its tag and resets the element writer. Ending
 * one terminates the element writer, which flushes any composite text, and then ends the segment
 * on the result handler.
 */
package org.talend.transform.io.edi.states;

import org.apache.avro.Schema.Field;
import org.talend.transform.io.edi.EdiConfiguration;
import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.edi.states.EdiStates.SegmentState;

public class EdiSegmentStateWriter extends EdiStateWriter {

	protected EdiElementStateWriter _elementStateDelegate;

	public EdiSegmentStateWriter(EdiConfiguration configuration, EdiResultHandler resultHandler,
			EdiElementStateWriter elementStateDelegate) {
		super(configuration, resultHandler);
		_elementStateDelegate = elementStateDelegate;
	}

	public void setElementStateDelegate(EdiElementStateWriter elementStateWriterDelegate) {
		_elementStateDelegate = elementStateWriterDelegate;
	}
	
	public EdiElementStateWriter getElementStateDelegate() {
		return _elementStateDelegate;
	}

	@Override
	public void initialize() {
	}

	@Override
	public void startState(Field parentInfo, SegmentState state, int sequenceNo) throws Exception {
		// A null field writes no tag and does not reset the element writer.
		if (parentInfo != null) {
			startState(getSegmentName(parentInfo.name()));
		}
	}

	/**
	 * The tag is written before the element writer is reset, so the element text that follows
	 * comes after it.
	 */
	public void startState(String segmentName) throws Exception {
		_resultHandler.write(segmentName);
		_elementStateDelegate.initialize();
	}

	private static String getSegmentName(String segmentName) {
		// Keeps at most the first three characters and stops at the first non-alphanumeric one.
		// For example, "BGM_1" gives "BGM" and "N1_X" gives "N1".
		for (int i = 0; i < (segmentName.length() >= 3 ? 3 : segmentName.length()); i++) {
			char c = segmentName.charAt(i);
			if (!Character.isLetterOrDigit(c)) {// non-alphanumeric
				return segmentName.substring(0, i);
			}
		}

		return segmentName.length() >= 3 ? segmentName.substring(0, 3) : segmentName;
	}

	@Override
	public void endState(Field parentInfo, SegmentState state, int sequenceNo) throws Exception {
		// Terminating first puts the element text before the segment terminator.
		_elementStateDelegate.terminate();
		_resultHandler.endSegment();
	}

	@Override
	public void writeValue(String value) {
		// Segments carry no value of their own
	}
}
