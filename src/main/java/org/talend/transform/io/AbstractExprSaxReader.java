package org.talend.transform.io;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.expression.language.interpreter.AvroExprException;
import org.talend.transform.expression.language.interpreter.AvroExprInterpreter;
import org.talend.transform.schema.SchemaExpressionConstants.ExpressionProperty;
import org.xml.sax.SAXException;

/**
 * Base of the readers whose schema carries expressions: util statements run before a field is read, is present
 * conditions and loop counts. The expressions see the context's operand values and variables.
 */
public abstract class AbstractExprSaxReader extends AbstractSaxReader {

    /** Runs the util statements of the schema, if any */
    protected void evaluateUtilExpression(ExprSaxReaderContext context, String avroLocation, Schema schema)
            throws SAXException {
        String statements = AvroSchemaUtils.getExpressionProperty(schema, ExpressionProperty.UTIL);
        if (statements == null) {
            return;
        }
        try {
            newInterpreter(context).execute(statements);
        } catch (AvroExprException e) {
            throw expressionException(avroLocation, statements, ExpressionProperty.UTIL, e);
        }
    }

    /** The is present condition of the schema; true when it has none */
    protected boolean evaluateIsPresentExpression(ExprSaxReaderContext context, String avroLocation, Schema schema)
            throws SAXException {
        String expr = getIsPresentExpression(schema);
        return expr == null || evaluateAsBoolean(context, avroLocation, expr, ExpressionProperty.IS_PRESENT);
    }

    protected String getIsPresentExpression(Schema schema) {
        return AvroSchemaUtils.getExpressionProperty(schema, ExpressionProperty.IS_PRESENT);
    }

    protected boolean evaluateAsBoolean(ExprSaxReaderContext context, String avroLocation, String expr,
            ExpressionProperty property) throws SAXException {
        try {
            return newInterpreter(context).evaluateAsBoolean(expr);
        } catch (AvroExprException e) {
            throw expressionException(avroLocation, expr, property, e);
        }
    }

    /**
     * @return the value, or null when it does not fit in an int
     * @throws AvroExprException when the expression can't be evaluated
     */
    protected Integer evaluateAsInteger(ExprSaxReaderContext context, String avroLocation, String expr,
            ExpressionProperty property) {
        long value = newInterpreter(context).evaluateAsInteger(expr);
        return value == (int) value ? Integer.valueOf((int) value) : null;
    }

    /** The interpreter sets the context's variables */
    private AvroExprInterpreter newInterpreter(ExprSaxReaderContext context) {
        return new AvroExprInterpreter(context.getVariables(), context);
    }

    private SAXException expressionException(String avroLocation, String expr, ExpressionProperty property,
            AvroExprException e) {
        return new SAXException(Messages.getMessage("AbstractExprSaxReader.InvalidExpression",
                property.getExprPropKey(), expr, avroLocation, e.getMessage()), e);
    }
}
