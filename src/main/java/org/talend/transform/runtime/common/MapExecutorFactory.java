package org.talend.transform.runtime.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This factory singleton can be used to obtain a Mapping Executor object, the
 * actual functionality implementing a mapping.
 */
public class MapExecutorFactory extends CommonExecutorFactory<MapExecutor>
{

    private static MapExecutorFactory          _service;

    private static final List<MapExecutor> _osgiRegistered = Collections.synchronizedList(new ArrayList<MapExecutor> ());

    private MapExecutorFactory()
    {
      super(MapExecutor.class, _osgiRegistered);
    }

    /**
     * Get the appropriate MapExecutor
     * @param requiresEclipseRuntime true if the runtime will be used in an eclipse environment
     * @return the map executor
     */
    public static synchronized MapExecutor get(boolean requiresEclipseRuntime)
    {
        if (_service == null)
        {
            _service = new MapExecutorFactory();
        }

        return _service.getExecutor(requiresEclipseRuntime);
    }

    /**
     * Register a Map Executor implementation through OSGI.
     * @param executor
     */
    public static void register(MapExecutor executor)
    {
        _osgiRegistered.add(executor);
    }

    public static void unRegister(MapExecutor executor)
    {
        _osgiRegistered.remove(executor);
    }
}
