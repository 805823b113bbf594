/*
 * Base class holding the state that map and structure commands share: execution status, execution
 * properties, a single source and result, and the skip-lines flag. Each field is a plain reference
 * with a getter and setter and no checks. Unset fields stay null, or false for the flag.
 */
package org.talend.transform.runtime.lib;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.talend.transform.runtime.common.CommonExecutionStatus;
import org.talend.transform.runtime.common.ResourceExecutionCommand;
import org.talend.transform.runtime.common.ResourceLocation;

/**
 * What the commands of maps and structure conversions hold.
 */
public abstract class ResourceExecutionCommandImpl<L extends ResourceLocation, S extends CommonExecutionStatus>
        implements ResourceExecutionCommand<L, S> {

    /**
     * ExecutorErrorHandler adds items to this status, so it must be set before a reader that
     * reports to this command starts.
     */
    private S _status;
    private Map<String, Object> _executionProperties;
    private Source _source;
    private Result _result;
    /**
     * Returned by ignoreSkipLines; false unless set.
     */
    private boolean _ignoreSkipLines;

    @Override
    public boolean ignoreSkipLines() {
        return _ignoreSkipLines;
    }

    @Override
    public void setIgnoreSkipLines(boolean ignoreSkipLines) {
        _ignoreSkipLines = ignoreSkipLines;
    }

    @Override
    public S getExecutionStatus() {
        return _status;
    }

    @Override
    public void setExecutionStatus(S status) {
        _status = status;
    }

    @Override
    public Map<String, Object> getExecutionProperties() {
        return _executionProperties;
    }

    @Override
    public void setExecutionProperties(Map<String, Object> executionProperties) {
        _executionProperties = executionProperties;
    }

    @Override
    public Source getSource() {
        return _source;
    }

    @Override
    public void setSource(Source source) {
        _source = source;
    }

    @Override
    public Result getResult() {
        return _result;
    }

    @Override
    public void setResult(Result result) {
        _result = result;
    }
}
