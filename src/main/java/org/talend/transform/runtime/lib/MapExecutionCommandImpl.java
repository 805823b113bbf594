/*
 * Map command that holds the map location, named sources and results, and a result callback,
 * alongside the fields of its base class. It runs by passing itself to the executor it was built
 * with. The fields are plain references with no checks. Whatever is set when execute or
 * executeToStream is called is what the executor receives.
 */
package org.talend.transform.runtime.lib;

import java.io.InputStream;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapLocation;

public class MapExecutionCommandImpl extends ResourceExecutionCommandImpl<MapLocation, MapExecutionStatus>
        implements MapExecutionCommand {

    /**
     * Fixed at construction; both run methods delegate to it.
     */
    private final MapExecutorMidImpl _executor;
    private final MapLocation _mapLocation;
    /**
     * Null until set, and stored as passed, without copying.
     */
    private Map<String, Source> _sources;
    private Map<String, Result> _results;
    private ResultCallback _resultCallback;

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
