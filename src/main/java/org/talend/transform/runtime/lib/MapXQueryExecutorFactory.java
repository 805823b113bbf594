package org.talend.transform.runtime.lib;

import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.lib.xquery.SaxonXQueryExecutor;
import org.talend.transform.runtime.lib.xquery.SaxonXQueryExecutor.CompileError;
import org.talend.transform.runtime.lib.xquery.SaxonXQueryExecutor.CompileException;
import org.talend.transform.runtime.lib.xquery.XQueryExecutor;

/**
 * Compiles the XQuery of a map into an {@link XQueryExecutor} (Saxon-HE).
 */
public final class MapXQueryExecutorFactory {

    private MapXQueryExecutorFactory() {
    }

    /**
     * Compile <code>config.getXquery()</code>.
     * <p>
     * On a compile error, a FATAL item with code 201 ({@link StatusItem#TRANSFORM_COMPILE_ERROR}) is added to
     * <code>status</code> for each static error (with line and column, when known, and the offending line of
     * the query as generated code text), and a {@link MapConfigurationException} is thrown: callers may discard
     * the status.
     *
     * @throws MapConfigurationException if the query is missing or does not compile
     */
    public static XQueryExecutor get(MapExecutorConfig config, MapExecutionStatus status)
    throws MapConfigurationException {
        String xquery = config.getXquery();
        if (xquery == null || xquery.trim().isEmpty()) {
            String message = "The map has no XQuery text";
            if (status != null) status.addItem(SeverityLevel.FATAL, StatusItem.TRANSFORM_COMPILE_ERROR).addDescription(200, message);
            throw new MapConfigurationException(message);
        }
        try {
            return SaxonXQueryExecutor.compile(xquery);
        } catch (CompileException e) {
            if (status != null) {
                if (e.getErrors().isEmpty()) {
                    status.addItem(SeverityLevel.FATAL, StatusItem.TRANSFORM_COMPILE_ERROR, e).addDescription(200, e.getMessage());
                }
                for (CompileError error : e.getErrors()) {
                    StatusItem si = status.addItem(SeverityLevel.FATAL, StatusItem.TRANSFORM_COMPILE_ERROR, e);
                    if (error.getLineNumber() > 0) si.setLineNumber(error.getLineNumber());
                    if (error.getColumnNumber() > 0) si.setColumnNumber(error.getColumnNumber());
                    si.addDescription(200, error.getCode() == null ? error.getMessage() : error.getCode() + " " + error.getMessage());
                    String line = sourceLine(xquery, error.getLineNumber());
                    if (line != null) si.setGeneratedCodeText(line);
                }
            }
            throw new MapConfigurationException("The map XQuery does not compile: " + e.getMessage(), e);
        }
    }

    /** The 1-based line of the query text, or null. */
    private static String sourceLine(String text, int line) {
        if (line <= 0) return null;
        String[] lines = text.split("\r\n|\r|\n", -1);
        return line <= lines.length ? lines[line - 1].trim() : null;
    }
}
