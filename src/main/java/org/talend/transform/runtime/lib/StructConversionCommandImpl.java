package org.talend.transform.runtime.lib;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.talend.transform.runtime.common.StructConversionCommand;
import org.talend.transform.runtime.common.StructConversionStatus;
import org.talend.transform.runtime.common.StructLocation;

public class StructConversionCommandImpl implements StructConversionCommand {

    private final StructConverterImpl _converter;
    private final StructLocation _structLocation;
    private final String _sourceRepName;
    private final String _resultRepName;
    private StructConversionStatus _status;
    private Map<String, Object> _executionProperties;
    private Source _source;
    private Result _result;
    private boolean _ignoreSkipLines;

    public StructConversionCommandImpl(StructConverterImpl converter, StructLocation structLocation,
            String sourceRepName, String resultRepName) {
        _converter = converter;
        _structLocation = structLocation;
        _sourceRepName = sourceRepName;
        _resultRepName = resultRepName;
    }

    @Override
    public StructConversionStatus convert() {
        return _converter.convert(this);
    }

    @Override
    public StructLocation getStructLocation() {
        return _structLocation;
    }

    @Override
    public boolean ignoreSkipLines() {
        return _ignoreSkipLines;
    }

    @Override
    public void setIgnoreSkipLines(boolean ignoreSkipLines) {
        _ignoreSkipLines = ignoreSkipLines;
    }

    @Override
    public StructConversionStatus getExecutionStatus() {
        return _status;
    }

    @Override
    public void setExecutionStatus(StructConversionStatus status) {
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
