package org.talend.transform.expression.language.interpreter;

/**
 * Error raised while parsing or evaluating an expression of the RenriBex language (syntax error, unknown variable or
 * Avro location, type mismatch, division by zero...). The message names the expression.
 */
public class AvroExprException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AvroExprException(String message) {
        super(message);
    }

    public AvroExprException(String message, Throwable cause) {
        super(message, cause);
    }
}
