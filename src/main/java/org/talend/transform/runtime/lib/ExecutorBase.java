/*
 * Caches one executor configuration per ResourceLocation id and hands out schema and
 * representation caches for executors. setUp builds a configuration through the subclass's
 * createExecutorConfig, and getExecutorConfig, getInConfig and getOutConfig read it back. setUp
 * must therefore run for a location first: before that, getExecutorConfig returns null and
 * getInConfig or getOutConfig throw NullPointerException. The fluent setters return self() so
 * calls chain on the concrete executor type. cleanUp empties all three maps, including the schema
 * and representation maps that each ExecutorCacheProvider from getIOConfigCacheProvider reads and
 * writes.
 */
package org.talend.transform.runtime.lib;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.avro.Schema;
import org.talend.transform.io.GenericSaxReader;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SourceXMLReader;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.runtime.common.CommonExecutor;
import org.talend.transform.runtime.common.LoggingLevel;
import org.talend.transform.runtime.common.ResourceConfigurationException;
import org.talend.transform.runtime.common.ResourceExecutionCommand;
import org.talend.transform.runtime.common.ResourceLocation;
import org.talend.transform.runtime.common.SeverityLevel;

public abstract class ExecutorBase<T extends CommonExecutor,V extends ExecutorConfigBase> implements CommonExecutor
{
    /**
     * Passed by reference to each ExecutorCacheProvider, which builds the keys from the resource
     * id, the element path and, for schemas, the thread id.
     */
    Map<String,Schema> _schemas = new ConcurrentHashMap<String,Schema>();
	Map<String,RepConfiguration> _repConfigs = new ConcurrentHashMap<>();
	/**
	 * Holds one configuration per ResourceLocation id; because setUp uses computeIfAbsent, a
	 * second setUp with the same id keeps the first configuration.
	 */
	private Map<String,V> _configs = new ConcurrentHashMap<>();

    /**
     * Volatile so a threshold set on one thread is seen by executions running on others; defaults
     * to FATAL.
     */
    private volatile SeverityLevel _exceptionThreshold = SeverityLevel.FATAL;

    private static final String VERSION_FILE_NAME = "/version.properties";
    
    public T setUp(ResourceLocation resourceLocation) {
    	// If createExecutorConfig throws, nothing is stored, so the next setUp for that id tries
    	// again.
    	_configs.computeIfAbsent(resourceLocation.getId(),s->setUpFunction(resourceLocation));
    	return self();
    }
    protected abstract T self();
    
    private V setUpFunction(ResourceLocation resourceLocation) throws ResourceConfigurationException
    {
    	// Configuration resources are looked up through the calling thread's context class loader,
    	// not through the loader of this class.
    	ClassLoader cl = Thread.currentThread().getContextClassLoader();
    	return createExecutorConfig(cl,resourceLocation);
    }

    public abstract V createExecutorConfig(ClassLoader cl,ResourceLocation resourceLocation);

	@Override
	public boolean isEclipseRuntime()
	{
		return false;
	}


	@Override
	public T setExceptionThreshold(SeverityLevel threshold)
	{
		_exceptionThreshold = threshold;
		return self();
	}
	
    public SeverityLevel getExceptionThreshold() {
        return _exceptionThreshold;


    }
	@Override
	public T setLoggingLevel(LoggingLevel loggingLevel)
	{
		return self();

	}
	
	@Override
	public T setLoggingLevel(String level) {
	    return setLoggingLevel(LoggingLevel.toLoggingLevel(level));
	}


    public String getVersion() {
        InputStream stream= null;
        try {
            try {
                Properties version= new Properties();
                // The leading '/' makes the path absolute on this class's classpath; an
                // IOException while loading or closing is rethrown unchecked.
                stream = this.getClass().getResourceAsStream(VERSION_FILE_NAME);
                version.load(stream);
                return version.getProperty("version");
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


	public IOConfigCacheProvider getIOConfigCacheProvider(ResourceLocation resourceLocation)
	{
	    return new ExecutorCacheProvider(resourceLocation,_schemas,_repConfigs);
	}

    public SourceXMLReader addErrorHandler(SourceXMLReader reader, ResourceExecutionCommand<?,?> command) 
    {
        reader.setErrorHandler(new ExecutorErrorHandler(command, 217));
        return reader;
    }
    
    public void setReaderParams(ResourceExecutionCommand<?,?> command,SourceXMLReader reader)
    {
    	// Only a GenericSaxReader takes the skip-lines setting; any other reader is returned to
    	// the caller unchanged.
    	if (!(reader instanceof GenericSaxReader)) return;
		GenericSaxReader genSaxReader = (GenericSaxReader)reader;
		genSaxReader.ignoreSkipLines(command.ignoreSkipLines());
    }

	public ClassLoader getFactoryClassLoader()
	{
		return this.getClass().getClassLoader();
	}
	
	@Override
	public void cleanUp() {
		_schemas.clear();
		_repConfigs.clear();
		_configs.clear();
	}
	
    public IOConfig getInConfig(ResourceLocation resourceLocation)
	{
		return getExecutorConfig(resourceLocation).getInConfig();
	}
	public IOConfig getOutConfig(ResourceLocation resourceLocation)
	{
		return getExecutorConfig(resourceLocation).getOutConfig();
	}
	public V getExecutorConfig(ResourceLocation resourceLocation) {
		return _configs.get(resourceLocation.getId());
	}
}
