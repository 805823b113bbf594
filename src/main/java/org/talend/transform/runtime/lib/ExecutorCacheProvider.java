package org.talend.transform.runtime.lib;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.RepConfigurationFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigUtils;
import org.talend.transform.runtime.common.ResourceLocation;

public class ExecutorCacheProvider implements IOConfigCacheProvider {
	private final Map<String,Schema> _schemas;
	private final Map<String,RepConfiguration> _repConfigs;
	private final String _keyPrefix;
	public ExecutorCacheProvider(ResourceLocation resourceLocation,
			Map<String, Schema> schemas, Map<String, RepConfiguration> repCOnfigs) {
		_keyPrefix = resourceLocation.getId()+":";
		_schemas = schemas;
		_repConfigs = repCOnfigs;
		
	}

	@Override
	public Schema getSchema(String path,final ElementIOConfig elemIOConfig)
	{	
		String threadId= Long.toString(Thread.currentThread().getId());
		return _schemas.computeIfAbsent(getKey(path,elemIOConfig)+threadId,k->new Schema.Parser().parse(elemIOConfig.getSchemaAsString()));
	}

	@Override
	public RepConfiguration getConfiguration(String elemPath, final ElementIOConfig elemIOConfig)
	{
		return _repConfigs.computeIfAbsent(getKey(elemPath,elemIOConfig),s->getConfigurationFunction(elemPath,elemIOConfig));
	}

	private RepConfiguration getConfigurationFunction(String path, final ElementIOConfig elemIOConfig) {
		Schema schema = getSchema(path,elemIOConfig);
		RepConfigurationFactory factory = IOConfigUtils.getRepConfigurationFactory(elemIOConfig,this.getClass().getClassLoader());
		return factory.getConfiguration(elemIOConfig, schema);
	}
	private String getKey(String path, ElementIOConfig elemIOConfig) {
		// an input and an output element may have the same path
		return _keyPrefix+path+":"+elemIOConfig.getFactoryClassName();
	}

}
