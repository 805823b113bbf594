/*
 * Holds what is needed to run one map: the input and output IO configs (kept by the base class),
 * the XQuery source text, and an optional next-map config that chains a second map after this one.
 * The folder-based constructor loads all four from class-path resources under one folder through
 * the given class loader. The project/path constructor first turns its arguments into that folder
 * through MapLocation. An IOException while loading is rethrown as ExecutorConfigException.
 */
package org.talend.transform.runtime.lib;

import java.io.IOException;
import java.io.InputStream;

import org.talend.transform.io.config.ConfigSerDe;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.NextMapConfig;
import org.talend.transform.io.utils.ClassPathUtils;
import org.talend.transform.runtime.common.MapLocation;

public class MapExecutorConfig extends ExecutorConfigBase {
    private final String _xquery;

    private final NextMapConfig _nextMapConfig;

    public static final String XQUERY_SOURCE = "transform.xquery";

    public static final String NEXT_MAP_SCHEMA_FILE_NAME = "nextmapconfig.avsc";

    public static final String NEXT_MAP_PROPERTIES_CONFIG = "nextmapprops.json";

    public MapExecutorConfig(ClassLoader cl, String projectName, String relativeMapPath) {
        this(cl, new MapLocation(projectName, relativeMapPath).getResourcePath());
    }

    public MapExecutorConfig(ClassLoader cl, String folderName) {
        // Arguments are evaluated left to right before the canonical constructor runs, so the
        // resources are read in this order; true yields the value passed as inProps and false the
        // value passed as outProps.
        this(getIOProps(cl, folderName, true), getIOProps(cl, folderName, false), getXQuery(cl, folderName),
                getNextMapConfig(cl, folderName));
    }

    public MapExecutorConfig(IOConfig inProps, IOConfig outProps, String xquery, NextMapConfig nextMapConfig) {
        super(inProps, outProps);
        _xquery = xquery;
        _nextMapConfig = nextMapConfig;
    }

    private static String getXQuery(ClassLoader cl, String folderName) {
        try {
            // Reads the whole transform.xquery resource of the folder as one UTF-8 string.
            return ClassPathUtils.getAsString(cl, getConfigResourcePath(folderName, XQUERY_SOURCE), "UTF-8");
        } catch (IOException e) {
            throw new ExecutorConfigException(e);
        }
    }

    private static NextMapConfig getNextMapConfig(ClassLoader cl, String folderName) {
        try {
            String configFileName = getConfigResourcePath(folderName, NEXT_MAP_PROPERTIES_CONFIG);
            // A missing nextmapprops.json gives a null stream, so the next-map config stays null
            // and MapExecutorImpl runs the map as a single step rather than as a chain.
            InputStream is = cl.getResourceAsStream(configFileName);
            // The class schema goes both to getConfigSchema, together with the folder's
            // nextmapconfig.avsc name, and to the deserializer as the target schema;
            // deserializeAndClose also closes the stream.
            return (is == null ? null
                    : (NextMapConfig) ConfigSerDe.deserializeAndClose(NextMapConfig.class, getConfigSchema(cl, folderName,
                            NEXT_MAP_SCHEMA_FILE_NAME, NextMapConfig.getClassSchema()), NextMapConfig.getClassSchema(), is));
        } catch (IOException e) {
            throw new ExecutorConfigException(e);
        }
    }

    public String getXquery() {
        return _xquery;
    }

    public NextMapConfig getNextMapConfig() {
        return _nextMapConfig;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Map executor configuration\n");
        sb.append(super.toString()).append("\n");
        sb.append("XQuery source code\n");
        sb.append("--------------------------------\n");
        // No newline is added after the XQuery text, so the closing dashes follow its last line
        // directly unless the text ends with one.
        sb.append(_xquery);
        sb.append("--------------------------------\n");
        // The chained-map section is printed only when a next map is configured.
        if (_nextMapConfig != null) {
            sb.append("\n");
            sb.append("New map\n");
            sb.append("--------------------------------\n");
            sb.append(_nextMapConfig);
            sb.append("--------------------------------\n");
        }

        return sb.toString();
    }
}
