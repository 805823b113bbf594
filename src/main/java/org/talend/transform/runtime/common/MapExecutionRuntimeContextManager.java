package org.talend.transform.runtime.common;

/**
 * Holds the context of the map running in the current thread.
 */
public class MapExecutionRuntimeContextManager {

    private static final ThreadLocal<MapExecutionRuntimeContext> CONTEXT = new ThreadLocal<>();

    private MapExecutionRuntimeContextManager() {
    }

    public static void set(MapExecutionRuntimeContext context) {
        CONTEXT.set(context);
    }

    public static MapExecutionRuntimeContext get() {
        return CONTEXT.get();
    }

    public static void remove() {
        CONTEXT.remove();
    }
}
