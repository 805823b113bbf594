package org.talend.transform.runtime.lib;

import org.talend.transform.runtime.common.CommonExecutionStatus;
import org.talend.transform.runtime.common.ResourceExecutionCommand;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reports the warnings and errors of a reader in the status of the command running at that time.
 * A fatal error stops the reading: it is thrown, and the executor reports it.
 */
public class ExecutorErrorHandler implements ErrorHandler {

    private final ResourceExecutionCommand<?, ?> _command;
    private final int _code;

    public ExecutorErrorHandler(ResourceExecutionCommand<?, ?> command, int code) {
        _command = command;
        _code = code;
    }

    @Override
    public void warning(SAXParseException exception) throws SAXException {
        report(SeverityLevel.WARN, exception);
    }

    @Override
    public void error(SAXParseException exception) throws SAXException {
        report(SeverityLevel.ERROR, exception);
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXException {
        throw exception;
    }

    private void report(SeverityLevel level, SAXParseException exception) {
        CommonExecutionStatus status = _command.getExecutionStatus();
        StatusItem si = status.addItem(level, _code, exception);
        si.setLineNumber(exception.getLineNumber());
        si.setColumnNumber(exception.getColumnNumber());
        si.setSystemId(exception.getSystemId());
        si.addDescription(200, exception.getMessage());
    }
}
