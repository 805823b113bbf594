package org.talend.transform.runtime.common;

/**
 * Runs maps: set a map up once, then execute it through the commands it creates.
 */
public interface MapExecutor extends CommonExecutor {

    public MapExecutor setUp(ResourceLocation mapLocation);

    public MapExecutionCommand createMapExecutionCommand(MapLocation mapLocation);

    public void freeExecutionResources(MapExecutionCommand command);

    public MapExecutor self();

    /** @return a new executor of the same kind */
    public MapExecutor createNew();
}
