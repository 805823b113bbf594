package org.talend.transform.runtime.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Finds an executor: one registered through OSGi that fits the runtime, else the one the classpath
 * provides as a service (<code>META-INF/services/&lt;executor interface&gt;</code>).
 */
public abstract class CommonExecutorFactory<E extends CommonExecutor> {

    private final Class<E> _executorClass;
    private final List<E> _registered;
    /** The executor the classpath provides, by whether it is one for the eclipse runtime */
    private final Map<Boolean, E> _classpathExecutors = new HashMap<>();

    protected CommonExecutorFactory(Class<E> executorClass, List<E> registered) {
        _executorClass = executorClass;
        _registered = registered;
    }

    public synchronized E getExecutor(boolean requiresEclipseRuntime) {
        synchronized (_registered) {
            for (E executor : _registered) {
                if (executor.isEclipseRuntime() == requiresEclipseRuntime) return executor;
            }
        }
        E classpathExecutor = _classpathExecutors.get(requiresEclipseRuntime);
        if (classpathExecutor == null) {
            for (E executor : ServiceLoader.load(_executorClass, _executorClass.getClassLoader())) {
                if (executor.isEclipseRuntime() == requiresEclipseRuntime) {
                    classpathExecutor = executor;
                    _classpathExecutors.put(requiresEclipseRuntime, executor);
                    break;
                }
            }
        }
        return classpathExecutor;
    }
}
