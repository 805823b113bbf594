package org.talend.transform.runtime.common;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * One execution of a resource: its source, result, execution properties and status.
 */
public interface ResourceExecutionCommand<L extends ResourceLocation, S extends CommonExecutionStatus> {

    /** @return true when the reader must also read the lines it would skip (a CSV header, say) */
    public boolean ignoreSkipLines();

    public void setIgnoreSkipLines(boolean ignoreSkipLines);

    public S getExecutionStatus();

    public void setExecutionStatus(S status);

    public Map<String, Object> getExecutionProperties();

    public void setExecutionProperties(Map<String, Object> executionProperties);

    public Source getSource();

    public void setSource(Source source);

    public Result getResult();

    public void setResult(Result result);
}
