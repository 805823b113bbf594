/*
 * Tracks nested EDI envelopes on a stack, ordered by state ordinal. It counts segments for the
 * innermost envelope whose end segment has a count element, and fills in control numbers and
 * counts missing from the input. handleEnvelopeSegment opens envelopes, first closing deeper or
 * same-level ones, and ends them. handleEnvelopeSegmentElement and handleEnvelopeSegmentEnd write
 * control values through writers from the provider. endEnvelopes writes end segments for whatever
 * is still open. A generated control number is derived from the enclosing envelope's number and
 * count.
 */
package org.talend.transform.io.edi.states;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.avro.Schema.Field;
import org.talend.transform.io.edi.states.EdiStates.ControlNumberGenerateFn;
import org.talend.transform.io.edi.states.EdiStates.EdiSegment;
import org.talend.transform.io.edi.states.EdiStates.EnvelopeSegmentInfo;
import org.talend.transform.io.edi.states.EdiStates.EnvelopeState;
import org.talend.transform.io.edi.states.EdiStates.SegmentState;

public class EdiEnvelopeStateHandler {
	/*
	 * Only keeps the envelopes which are not handled completely.
	 */
	Stack<EnvelopeStackElem> _envelopeStack = new Stack<EnvelopeStackElem>();

	/*
	 * Tracks, per envelope state, whether a control number was generated.
	 */
	Map<EnvelopeState, Boolean> _envelopeStateControlStatus;
	
	private EdiStateWriterProvider _writerProvider;

	/**
	 * The written flags make sure each control number and count is written at most once per
	 * envelope.
	 */
	class EnvelopeStackElem {
		EnvelopeState _state;
		String _controlNumber;
		int _controlCount;

		boolean _endSegmentStartCalled = false;
		boolean _startControlNumberWritten = false;
		boolean _endControlNumberWritten = false;
		boolean _controlCountWritten = false;

		public EnvelopeStackElem(EnvelopeState state) {
			_state = state;
			_controlCount = 0;
		}

	}

	public EdiEnvelopeStateHandler(EdiStateWriterProvider writerProvider) {
		_writerProvider = writerProvider;
		_envelopeStateControlStatus = new LinkedHashMap<EnvelopeState, Boolean>();
	}

	private void startEnvelope(EnvelopeState state, Field parentInfo) {
		EnvelopeStackElem newEnvelope = new EnvelopeStackElem(state);

		EnvelopeStackElem topCountingEnvelope = getTopCountingEnvelope();
		// A nested envelope adds its own control segments to the enclosing counting envelope. It
		// adds 2 when its end segment has no count element (position -1), otherwise 1.
		if (topCountingEnvelope != null && state.isInnerState(topCountingEnvelope._state)) {
			EnvelopeSegmentInfo endSegmentInfo = state.getEndSegmentInfo();
			if (endSegmentInfo._envCountElementSeqNo == -1) {
				topCountingEnvelope._controlCount += 2;
			} else {
				topCountingEnvelope._controlCount++;
			}
		}
		
		// Envelopes that count their own control segments start at 2.
		if (state._countControlSegments) {
			newEnvelope._controlCount += 2;
		}

		_envelopeStack.push(newEnvelope);
	}

	public void handleEnvelopeSegment(EnvelopeState envelopeState, EdiSegment segment, Field parentInfo, boolean startState) throws Exception {
		if (startState) {
			closePreviousEnvelopes(envelopeState);
			if (envelopeState.isEnvelopeStart(segment)) {
				// A new start at the same level as the top envelope closes that sibling before the
				// new one is pushed.
				if (!_envelopeStack.isEmpty() && _envelopeStack.peek()._state.getOrdinal() == envelopeState.getOrdinal()) {
					writeEndSegment(_envelopeStack.peek(), null);
					_envelopeStack.pop();
				}
				startEnvelope(envelopeState, parentInfo);
			} else {
				// A start call for the end segment only marks that its tag has been written, so
				// writeEndSegment will not write it again. The stack must not be empty here.
				_envelopeStack.peek()._endSegmentStartCalled = true;
			}
		} else if (envelopeState.isEnvelopeEnd(segment) && !startState) {
			endEnvelope(envelopeState, parentInfo);
		}
	}

	private void closePreviousEnvelopes(EnvelopeState envelopeState) throws Exception {
		if (_envelopeStack.isEmpty()) {
			return;
		}

		EnvelopeStackElem topEnvelope = _envelopeStack.peek();
		// Pops every open envelope deeper than the incoming state, writing each one's end segment.
		while (topEnvelope != null && envelopeState.getOrdinal() < topEnvelope._state.getOrdinal()) {
			writeEndSegment(topEnvelope, null);

			_envelopeStack.pop();
			topEnvelope = _envelopeStack.isEmpty() ? null : _envelopeStack.peek();
		}
	}

	public boolean handleEnvelopeSegmentElement(Field parentInfo, EdiSegment segment, int elementPos, String value) throws Exception {
		EnvelopeStackElem topEnvelope = _envelopeStack.peek();
		if (topEnvelope._state.isEnvelopeStart(segment)) {
			return handleEnvelopeStartSegment(parentInfo, topEnvelope, elementPos, value, false);
		} else if (topEnvelope._state.isEnvelopeEnd(segment)) {
			return handleEnvelopeEndSegment(parentInfo, topEnvelope, elementPos, value, false);
		} else {
			return false;
		}
	}

	/*
	 * Writes the control number and count that the elements of an end segment did not give, before it ends.
	 */
	public void handleEnvelopeSegmentEnd(EdiSegment segment) throws Exception {
		EnvelopeStackElem topEnvelope = _envelopeStack.peek();
		if (topEnvelope._state.isEnvelopeEnd(segment)) {
			EnvelopeSegmentInfo envSegmentInfo = topEnvelope._state.getEndSegmentInfo();
			handleEnvelopeEndSegment(null, topEnvelope, envSegmentInfo._envCountElementSeqNo, "", true);
			handleEnvelopeEndSegment(null, topEnvelope, envSegmentInfo._envControlElementSeqNo, "", true);
		}
	}

	private boolean handleEnvelopeStartSegment(Field parentInfo, EnvelopeStackElem envelopeInfo, int elementPos, String value, boolean forceSegmentWrite) throws Exception {
		int envControlElementPos = envelopeInfo._state.getStartSegmentInfo()._envControlElementSeqNo;
		// Acts once elementPos reaches the control element position. True tells the caller the
		// value has been handled here.
		if (elementPos >= envControlElementPos && !envelopeInfo._startControlNumberWritten) {
			envelopeInfo._controlNumber = getControlNumber(envelopeInfo, value, true);
			return (envelopeInfo._startControlNumberWritten = writeMandatoryValue(parentInfo, SegmentState.ELEMENT, envControlElementPos, envelopeInfo._controlNumber, forceSegmentWrite));
		}

		return false;
	}

	private String getControlNumber(EnvelopeStackElem envelopeInfo, String value, boolean startEnvelope) {
		if (value != null && !value.isEmpty()) {
			// A value from the input is kept. With generateAlways set, the generator still runs,
			// but its result is discarded.
			if (startEnvelope && envelopeInfo._state._controlGenerateFn != null && envelopeInfo._state._controlGenerateFn._generateAlways) {
				generateControlNumber(envelopeInfo);
			}
			
			return value;
		} else {
			// With no value, a start segment always generates a number. An end segment generates
			// one only if no start number was written, and otherwise reuses the start number so
			// the two match.
			if (startEnvelope || !envelopeInfo._startControlNumberWritten) {
				return generateControlNumber(envelopeInfo);
			} else {
				return envelopeInfo._controlNumber;
			}
		}
	}

	private String generateControlNumber(EnvelopeStackElem envelopeInfo) {
		ControlNumberGenerateFn generateFn = envelopeInfo._state._controlGenerateFn;
		if (generateFn == null) {
			return null;
		}

		// The outermost envelope generates from "0" and a count of 0.
		String upperLevelControlNum = "0";
		int upperLevelCount = 0;
		int index = _envelopeStack.indexOf(envelopeInfo);
		if (index > 0) {
			EnvelopeStackElem prevEnvelopeInfo = _envelopeStack.get(index - 1);
			upperLevelControlNum = prevEnvelopeInfo._controlNumber;
			upperLevelCount = prevEnvelopeInfo._controlCount;
		}

		String controlNumber = generateFn.generate(upperLevelControlNum, upperLevelCount);
		// Records, per state, whether generation produced a number.
		_envelopeStateControlStatus.put(envelopeInfo._state, controlNumber != null);
		return controlNumber;
	}

	private boolean handleEnvelopeEndSegment(Field parentInfo, EnvelopeStackElem envelopeInfo, int elementPos, String value, boolean forceSegmentWrite) throws Exception {
		EnvelopeSegmentInfo endSegment = envelopeInfo._state.getEndSegmentInfo();
		boolean written = false;
		// The returned flag reflects only the last write attempted, so a count write overrides the
		// control result.
		if (elementPos >= endSegment._envControlElementSeqNo && !envelopeInfo._endControlNumberWritten) {
			written = (envelopeInfo._endControlNumberWritten = writeMandatoryValue(parentInfo, SegmentState.ELEMENT, endSegment._envControlElementSeqNo, getControlNumber(envelopeInfo, value, false), forceSegmentWrite));
		}

		if (elementPos >= endSegment._envCountElementSeqNo && !envelopeInfo._controlCountWritten) {
			written = (envelopeInfo._controlCountWritten = writeMandatoryValue(parentInfo, SegmentState.ELEMENT, endSegment._envCountElementSeqNo, 
					(value != null && !value.isEmpty()) ? value : String.valueOf(envelopeInfo._controlCount), forceSegmentWrite));
		}

		return written;
	}

	private boolean writeMandatoryValue(Field parentInfo, SegmentState state, int elementPos, String value, boolean forceSegmentWrite) throws Exception {
		EdiStateWriter stateWriter = _writerProvider.getWriter(state);
		// With no writer, false is returned and the written flag stays unset.
		if (stateWriter == null) {
			return false;
		}

		// Forcing wraps the value in start and end calls at the given position, for values that
		// were absent from the input.
		if (forceSegmentWrite) {
			stateWriter.startState(parentInfo, state, elementPos);
		}

		stateWriter.writeValue(value);

		if (forceSegmentWrite) {
			stateWriter.endState(parentInfo, state, elementPos);
		}

		return true;
	}

	/**
	 * Each ordinary segment raises the count of the innermost counting envelope.
	 */
	public void handleGenericSegment() {
		if (_envelopeStack.isEmpty()) {
			return;
		}

		EnvelopeStackElem topCountingEnvelope = getTopCountingEnvelope();
		if (topCountingEnvelope != null) {
			topCountingEnvelope._controlCount++;
		}
	}

	private EnvelopeStackElem getTopCountingEnvelope() {
		EnvelopeStackElem topCountingEnvelope = null;
		// Searches from the top of the stack. Returns null when no open envelope has a count
		// element.
		for (int i = _envelopeStack.size() - 1; i >= 0; i--) {
			EnvelopeStackElem stackElem = _envelopeStack.get(i);
			EnvelopeSegmentInfo endSegmentInfo = (EnvelopeSegmentInfo) stackElem._state._endSegment.getSegmentInfo();
			if (endSegmentInfo._envCountElementSeqNo != -1) {
				topCountingEnvelope = stackElem;
				break;
			}
		}

		return topCountingEnvelope;
	}

	private void endEnvelope(EnvelopeState state, Field parentInfo) throws Exception {
		EnvelopeStackElem topEnvelope = _envelopeStack.peek();
		// If the end belongs to an outer envelope, the deeper ones are closed first.
		if (!topEnvelope._state.equals(state)) {
			closePreviousEnvelopes(state);
			topEnvelope = _envelopeStack.peek();
		}

		writeEndSegment(topEnvelope, parentInfo);
		_envelopeStack.pop();
	}

	private void writeEndSegment(EnvelopeStackElem topEnvelope, Field parentInfo) throws Exception {
		// Returns early once the end control number has been marked written.
		if (topEnvelope._endControlNumberWritten) {
			return;
		}
		
		EdiSegmentStateWriter segmentStateWriter = (EdiSegmentStateWriter) _writerProvider.getWriter(SegmentState.SEGMENT);
		if (segmentStateWriter != null) {
			// Writes the segment tag unless the input already started the end segment.
			if (!topEnvelope._endSegmentStartCalled) {
				String endSegmentName = topEnvelope._state._endSegment.getSegmentInfo()._name;
				segmentStateWriter.startState(endSegmentName);
			}

			EdiSegment endSegment = topEnvelope._state._endSegment;
			EnvelopeSegmentInfo envSegmentInfo = (EnvelopeSegmentInfo) endSegment.getSegmentInfo();
			// An empty value makes the count fall back to the tracked counter and the control
			// number to a stored or generated one.
			handleEnvelopeEndSegment(parentInfo, topEnvelope, envSegmentInfo._envCountElementSeqNo, "", true);
			handleEnvelopeEndSegment(parentInfo, topEnvelope, envSegmentInfo._envControlElementSeqNo, "", true);
			segmentStateWriter.endState(parentInfo, SegmentState.SEGMENT, 0);
		}
	}

	/**
	 * Closes the remaining envelopes innermost first.
	 */
	public void endEnvelopes() throws Exception {
		while (!_envelopeStack.isEmpty()) {
			EnvelopeStackElem topEnvelope = _envelopeStack.peek();
			writeEndSegment(topEnvelope, null);
			_envelopeStack.pop();
		}
	}
}
