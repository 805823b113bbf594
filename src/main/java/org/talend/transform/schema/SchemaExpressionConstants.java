package org.talend.transform.schema;

/**
 * Keys of the schema properties that carry expressions, read by the flat and COBOL readers.
 */
public final class SchemaExpressionConstants {

    public static enum ExpressionProperty {
        /** Representation in which the element is nested, not an expression. */
        IO_READ_NESTED("talend.expr.io.read.nested"),
        IO_READ_URL_REP("talend.expr.io.read.url.rep"),
        IO_WRITE_URL_REP("talend.expr.io.write.url.rep"),
        LOOP_COUNT("talend.expr.loop.count"),
        IS_PRESENT("talend.expr.is.present"),
        UTIL("talend.expr.util"),
        SET_OFFSET("talend.expr.set.offset"),
        SET_LENGTH("talend.expr.set.length")

        ;

        private final String _exprPropKey;

        private ExpressionProperty(String exprPropKey) {
            _exprPropKey = exprPropKey;
        }

        /**
         * @return the name of the schema property that holds this expression.
         */
        public String getExprPropKey() {
            return _exprPropKey;
        }
    }

    public static final String EXPRESSION_IO_READ_URL_REP = ExpressionProperty.IO_READ_URL_REP.getExprPropKey();

    public static final String EXPRESSION_IO_WRITE_URL_REP = ExpressionProperty.IO_WRITE_URL_REP.getExprPropKey();

    public static final String EXPRESSION_SET_OFFSET = ExpressionProperty.SET_OFFSET.getExprPropKey();

    public static final String EXPRESSION_SET_LENGTH = ExpressionProperty.SET_LENGTH.getExprPropKey();

    private SchemaExpressionConstants() {
        // hide constructor
    }
}
