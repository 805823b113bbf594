package org.talend.transform.runtime.common;

import java.io.InputStream;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * One execution of a map.
 */
public interface MapExecutionCommand extends ResourceExecutionCommand<MapLocation, MapExecutionStatus> {

    /**
     * Receives the object that a map writes to an {@link javax.xml.transform.Result} holding objects.
     */
    public interface ResultCallback {
        public void setResult(Object result);
    }

    public MapLocation getMapLocation();

    /** @return the results of a map with several outputs, keyed by output element path */
    public Map<String, Result> getResults();

    public void setResults(Map<String, Result> results);

    /** @return the sources of a map with several inputs, keyed by input element path */
    public Map<String, Source> getSources();

    public void setSources(Map<String, Source> sources);

    public ResultCallback getResultCallback();

    public void setResultCallback(ResultCallback callback);

    public MapExecutionStatus execute();

    /** @return the result of the map as a stream, while the map runs */
    public InputStream executeToStream();
}
