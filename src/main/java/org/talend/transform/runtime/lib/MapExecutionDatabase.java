/*
 * Holds a project's database connection properties keyed by database id and creates DataSources
 * from them on demand. setUp scans the project's Databases folder on the classpath and loads one
 * Properties per file. lookup and update then resolve a DataSource from the id and the execution
 * parameters and pass the SQL to DatabaseLookup. DataSources are cached per id and parameter map.
 * close drops both maps, after which setUp must run again before any lookup.
 */
package org.talend.transform.runtime.lib;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.io.FilenameUtils;
import org.talend.transform.io.db.DataSourceFactory;
import org.talend.transform.io.db.DatabaseConfig;
import org.talend.transform.io.db.DatabaseLookup;
import org.talend.transform.io.utils.ClassPathUtils;
import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.ResourceLocation;
import org.talend.transform.runtime.common.RuntimeSupportDatabase;

public class MapExecutionDatabase {

    private Map<String, Properties> _databasesProperties = new ConcurrentHashMap<String, Properties>();
    private final Map<String, DataSource> _dataSources = new ConcurrentHashMap<>();

    public void setUp(ClassLoader cl, ResourceLocation resourceLocation) {

        try {
            // putAll merges into whatever earlier setUp calls loaded, so a later entry with the
            // same id replaces the earlier one.
            _databasesProperties.putAll(getDatabaseProperties(cl,resourceLocation.getProjectName()));
        } catch (IOException e) {
            throw new MapConfigurationException(
                    Messages.getMessage("MapExecutorImpl.DatabasesConfigFailed", resourceLocation), e);
        }
    }

    public DataSource getDataSource(String databaseId,Map<String,Object> execParms) {
    	// Example: id "proj_db" with null parameters gives key "proj_db". With parameters, the
    	// map's hashCode is appended, so a different parameter map builds and caches a separate
    	// DataSource.
    	String key = databaseId+(execParms==null?"":execParms.hashCode());
        return _dataSources.computeIfAbsent(key,
        		k->{
        			// Throws MapExecutionException for an unknown id, and computeIfAbsent then
        			// stores nothing for the key.
        			Properties dbProps = getDatabaseProperties(databaseId);
        			return DataSourceFactory.getDataSource(dbProps,execParms);
    			});
    }

    public Properties getDatabaseProperties(String databaseId) {
        Properties dbProps = _databasesProperties.get(databaseId);
        if (dbProps == null)
            throw new MapExecutionException(
                    Messages.getMessage("MapExecutorImpl.MissingDatabaseProperties", databaseId));
        return dbProps;
    }


    public String lookup(String databaseId,Map<String, Object> execParms, String sqlSelect, List<String> parms, List<String> parmTypes) {
        DataSource dataSource = getDataSource(databaseId,execParms);
        return DatabaseLookup.lookup(dataSource, sqlSelect, parms, parmTypes);
    }

    public void update(String databaseId,Map<String, Object> execParms, String sqlUpdate, List<String> parms, List<String> parmTypes) {
        DataSource dataSource = getDataSource(databaseId,execParms);
        DatabaseLookup.update(dataSource, sqlUpdate, parms, parmTypes);
    }

    public void close() {
        _dataSources.clear();
        _databasesProperties.clear();
    }

    public Map<String,Properties> getDatabaseProperties(ClassLoader cl,String projectName) throws IOException
    {
    	Map<String,Properties> res = new LinkedHashMap<String,Properties>();
        String projectResourcePath = MapExecutorConfig.getConfigResourcePath(projectName);
        String dbPropertiesFolder = RuntimeSupportDatabase.getDatabasesPropertiesFolder(projectResourcePath);
        // check whether the folder exists
        if (ClassPathUtils.resourceExists(cl, dbPropertiesFolder)) {
            // read database properties
            List<String> fileNames = ClassPathUtils.getFilesFromResourceFolderContent(cl, dbPropertiesFolder);
            for (String fileName : fileNames) {
                // The base name has no '/' or '.', so getDatabaseId adds the project prefix only
                // when the name has no '_'. In project "proj", "orders db.properties" gives
                // "proj_orders%20db", while "my_db.properties" gives "my_db".
                res.put(RuntimeSupportDatabase.getDatabaseId(FilenameUtils.getBaseName(fileName), projectName),
                        DatabaseConfig.getProperties(cl, fileName));
            }
        }  
        // Empty when the Databases folder does not exist; otherwise entries follow the order of
        // the file list.
        return res;    	
    }
}
