package org.talend.transform.runtime.lib;

import java.io.InputStream;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapLocation;

public class MapExecutionCommandImpl implements MapExecutionCommand {

    private final MapExecutorMidImpl _executor;
    private final MapLocation _mapLocation;
    private MapExecutionStatus _status;
    private Map<String, Object> _executionProperties;
    private Source _source;
    private Result _result;
    private Map<String, Source> _sources;
    private Map<String, Result> _results;
    private ResultCallback _resultCallback;
    private boolean _ignoreSkipLines;

    public MapExecutionCommandImpl(MapExecutorMidImpl executor, MapLocation mapLocation) {
        _executor = executor;
        _mapLocation = mapLocation;
    }

    @Override
    public MapExecutionStatus execute() {
        return _executor.execute(this);
    }

    @Override
    public InputStream executeToStream() {
        return _executor.executeToStream(this);
    }

    @Override
    public MapLocation getMapLocation() {
        return _mapLocation;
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
    public MapExecutionStatus getExecutionStatus() {
        return _status;
    }

    @Override
    public void setExecutionStatus(MapExecutionStatus status) {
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

    @Override
    public Map<String, Source> getSources() {
        return _sources;
    }

    @Override
    public void setSources(Map<String, Source> sources) {
        _sources = sources;
    }

    @Override
    public Map<String, Result> getResults() {
        return _results;
    }

    @Override
    public void setResults(Map<String, Result> results) {
        _results = results;
    }

    @Override
    public ResultCallback getResultCallback() {
        return _resultCallback;
    }

    @Override
    public void setResultCallback(ResultCallback callback) {
        _resultCallback = callback;
    }
}
