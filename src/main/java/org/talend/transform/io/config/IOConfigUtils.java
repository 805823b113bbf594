package org.talend.transform.io.config;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.talend.transform.io.RepConfigurationFactory;

/**
 * Helpers on {@link IOConfig} and {@link ElementIOConfig}.
 */
public class IOConfigUtils {

    private static final ConcurrentHashMap<String, RepConfigurationFactory> FACTORIES =
            new ConcurrentHashMap<String, RepConfigurationFactory>();

    private IOConfigUtils() {
    }

    /**
     * Tells whether the configuration streams: it names the path of the repeated element.
     */
    public static boolean isStreaming(IOConfig ioConfig) {
        return ioConfig.getStreamElemPath() != null;
    }

    public static String getStreamElemPath(IOConfig ioConfig) {
        return ioConfig.getStreamElemPath();
    }

    /**
     * Tells whether the configuration has more than one element.
     */
    public static boolean isMulti(IOConfig ioConfig) {
        List<ElementIOConfig> elems = ioConfig.getElementIOConfigs();
        return elems != null && elems.size() > 1;
    }

    /**
     * Gives the factory named by the element's <code>factoryClassName</code>, loaded through the class
     * loader and created once per class name.
     *
     * @throws IllegalStateException when the class is not named, can't be loaded or instantiated
     */
    public static RepConfigurationFactory getRepConfigurationFactory(ElementIOConfig elemIOConfig, ClassLoader cl) {
        final String className = elemIOConfig.getFactoryClassName();
        if (className == null || className.isEmpty()) {
            throw new IllegalStateException(
                    "No factory class name in the configuration of element '" + elemIOConfig.getPath() + "'");
        }
        RepConfigurationFactory factory = FACTORIES.get(className);
        if (factory == null) {
            factory = newFactory(className, elemIOConfig.getPath(), cl);
            RepConfigurationFactory previous = FACTORIES.putIfAbsent(className, factory);
            if (previous != null) {
                factory = previous;
            }
        }
        return factory;
    }

    private static RepConfigurationFactory newFactory(String className, String elemPath, ClassLoader cl) {
        try {
            Class<?> cls = Class.forName(className, true, cl);
            return (RepConfigurationFactory) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
            throw new IllegalStateException("Cannot create the configuration factory '" + className
                    + "' of element '" + elemPath + "': " + e, e);
        }
    }
}
