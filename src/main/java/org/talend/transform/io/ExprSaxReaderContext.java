package org.talend.transform.io;

import java.util.Map;

import org.talend.transform.expression.language.interpreter.AvroOperandResolver;

/**
 * The state a reader's expressions see: the values of the operand fields read so far, by Avro location, and the
 * variables that util expressions set.
 */
public interface ExprSaxReaderContext extends AvroOperandResolver {

    Map<String, Object> getVariables();
}
