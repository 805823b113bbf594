package org.talend.transform.io.flat;

import java.util.HashMap;
import java.util.Map;

import org.talend.transform.expression.language.interpreter.AvroExprException;
import org.talend.transform.expression.language.interpreter.AvroExprInterpreter;
import org.talend.transform.expression.language.interpreter.AvroOperandResolver;
import org.xml.sax.Locator;

/**
 * Evaluates the expressions of the elements of a flat schema during one reading. The operands are the values of the
 * operand elements ({@code talend.expr.operand}) read so far, by Avro location; the variables are those the util
 * expressions set. An expression that fails stops the reading with its code: 819 (isPresent), 820 (util), 1550 (loop
 * count, offset, length).
 */
public class FlatExprInterpreter implements AvroOperandResolver {

    private final Locator _locator;

    private final Map<String, Object> _operandValues = new HashMap<>();

    private final AvroExprInterpreter _interpreter = new AvroExprInterpreter(new HashMap<String, Object>(), this);

    /** @param locator the reading position, for the errors */
    public FlatExprInterpreter(Locator locator) {
        _locator = locator;
    }

    /** @return a copy of the variables */
    public Map<String, Object> getVariableValues() {
        return new HashMap<>(_interpreter.getVariables());
    }

    /** Puts back variables taken by {@link #getVariableValues()}. */
    public void setVariableValues(Map<String, Object> variables) {
        _interpreter.getVariables().clear();
        _interpreter.getVariables().putAll(variables);
    }

    public boolean evalIsPresent(FlatElemNode delimElem) throws FlatSaxReaderException {
        try {
            return _interpreter.evaluateAsBoolean(delimElem._isPresentExprAsText);
        } catch (AvroExprException e) {
            throw exception(819, "FlatExprInterpreter.IsPresentFailed", delimElem, e);
        }
    }

    /** Runs the util statements of the element, if it has some. */
    public void evalUtilExpression(FlatElemNode delimElem) throws FlatSaxReaderException {
        if (delimElem._utilExprAsText == null) {
            return;
        }
        try {
            _interpreter.execute(delimElem._utilExprAsText);
        } catch (AvroExprException e) {
            throw exception(820, "FlatExprInterpreter.UtilFailed", delimElem, e);
        }
    }

    /** @return the number of occurrences the loop count expression of the element asks for */
    public int evalLoopCount(FlatElemNode delimElem) throws FlatSaxReaderException {
        return evalCount(delimElem, delimElem._loopCountExprAsText, "FlatExprInterpreter.LoopCountFailed");
    }

    /** @return the number of chars to skip before the element, as its offset expression gives it */
    public int evalOffset(FlatElemNode delimElem) throws FlatSaxReaderException {
        return evalCount(delimElem, delimElem._offsetExprAsText, "FlatExprInterpreter.OffsetFailed");
    }

    /** @return the number of chars of the element's value, as its length expression gives it */
    public int evalLength(FlatElemNode delimElem) throws FlatSaxReaderException {
        return evalCount(delimElem, delimElem._lengthExprAsText, "FlatExprInterpreter.LengthFailed");
    }

    private int evalCount(FlatElemNode delimElem, String expr, String msgId) throws FlatSaxReaderException {
        long count;
        try {
            count = _interpreter.evaluateAsInteger(expr);
        } catch (AvroExprException e) {
            throw exception(1550, msgId, delimElem, e);
        }
        if (count < 0 || count > Integer.MAX_VALUE) {
            throw new FlatSaxReaderException(1550, Messages.getMessage("FlatExprInterpreter.InvalidCount",
                    delimElem._identifyingPath, expr, count), _locator);
        }
        return (int) count;
    }

    /** Keeps the value of an operand element: its text from begin. */
    public void recordValue(FlatElemNode delimElem, int begin, String text) {
        if (text != null) {
            _operandValues.put(delimElem._avroLocation, text.substring(Math.min(begin, text.length())));
        }
    }

    @Override
    public Object getOperandValue(String avroLocation) {
        return _operandValues.get(avroLocation);
    }

    private FlatSaxReaderException exception(int code, String msgId, FlatElemNode delimElem, AvroExprException e) {
        // the message of e only: a cause would hide the position from the status
        return new FlatSaxReaderException(code, Messages.getMessage(msgId, delimElem._identifyingPath, e.getMessage()),
                _locator);
    }
}
