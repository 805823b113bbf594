/*
 * Loads the input and output IOConfig of an executor from classpath resources under a
 * configuration folder and keeps them fixed. The folder constructor reads inprops.json and then
 * outprops.json through getIOProps. Each file is deserialized with the schema in ioconfig.avsc
 * from the same folder, or with IOConfig's own class schema when that file is absent.
 * getConfigResourcePath resolves folder names against __tdm. I/O failures surface as the unchecked
 * ExecutorConfigException.
 */
package org.talend.transform.runtime.lib;

import java.io.IOException;
import java.io.InputStream;

import org.apache.avro.Schema;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigSerDe;

/**
 * Base class for storing executor configuration
 */
public abstract class ExecutorConfigBase {
    public static final String CONFIG_CHARSET = "UTF-8";
    public static final String CONFIG_FOLDER = "__tdm";
    public static final String IO_CONFIG_SCHEMA_FILE_NAME = "ioconfig.avsc";
    public static final String INPUT_PROPERTIES_CONFIG = "inprops.json";
    public static final String OUTPUT_PROPERTIES_CONFIG = "outprops.json";

    /**
     * Flags passed to getIOProps to choose between the input and the output property file.
     */
    public static final boolean INPUT = true;
    public static final boolean OUTPUT = false;

    private final IOConfig _inConfig;
    private final IOConfig _outConfig;

    public ExecutorConfigBase(ClassLoader cl, String folderName) {
        this(
    			getIOProps(cl,folderName, INPUT),
    			getIOProps(cl,folderName, OUTPUT));
    }
    /**
     * Stores the given configurations as they are; this class does not check either for null.
     */
    public ExecutorConfigBase( IOConfig inProps, IOConfig outProps) {
    	_inConfig = inProps;
    	_outConfig = outProps;
    }
    
    public IOConfig getInConfig()
	{
		return _inConfig;
	}
	public IOConfig getOutConfig()
	{
		return _outConfig;
	}

	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		sb.append("Input Configuration Config:\n");
        sb.append("--------------------------------\n");
		sb.append(_inConfig);
		sb.append("--------------------------------\n");
		sb.append("");
		sb.append("Output Configuration Config:\n");
        sb.append("--------------------------------\n");
		sb.append(_outConfig);
		sb.append("--------------------------------\n");
		return sb.toString();
	}
	
	public static IOConfig getIOProps(ClassLoader cl, String folder, boolean input){
	    try {
	        // Example: folder "proj" with input true resolves to "__tdm/proj/inprops.json".
	        String configFileName = getConfigResourcePath(folder,input ? INPUT_PROPERTIES_CONFIG : OUTPUT_PROPERTIES_CONFIG);
	        Schema writeSchema = getConfigSchema(cl,folder);
	        return IOConfigSerDe.deserialize(writeSchema, cl, configFileName);
        } catch (IOException e) {
            throw new ExecutorConfigException(e);
        }
	}
	
    public static Schema getConfigSchema(ClassLoader cl, String folderName) {
        return getConfigSchema(cl, folderName, IO_CONFIG_SCHEMA_FILE_NAME, IOConfig.getClassSchema());
    }
    
    public static Schema getConfigSchema(ClassLoader cl, String folderName, String schemaFileName, Schema defaultSchema) {        
        String schemaFilePath = getConfigResourcePath(folderName, schemaFileName);
        // try-with-resources closes the stream. A missing resource gives null rather than an
        // exception, and that selects the default schema.
        try (InputStream is = cl.getResourceAsStream(schemaFilePath)) {
            if (is == null) {
                return defaultSchema;
            }
            return new Schema.Parser().parse(is);
        } catch(IOException e) {
            throw new ExecutorConfigException(e);
        }        
    }

	public static String getConfigResourcePath(String folder,String name) {
		
		StringBuilder sb = new StringBuilder();
		sb.append(getConfigResourcePath(folder));
		sb.append('/');
		sb.append(name);
		return sb.toString();
	}
	
	/**
	 * A null, empty or blank folder gives "__tdm". A folder starting with '/' is kept unchanged,
	 * so "/cfg" stays "/cfg". Any other folder is nested, so "proj" becomes "__tdm/proj". The
	 * folder is not trimmed when it is kept.
	 */
	public static String getConfigResourcePath(String folder) {
	    StringBuilder sb = new StringBuilder();
        if ((folder == null) || (folder.trim().length() == 0)) {
            sb.append(CONFIG_FOLDER);
        } else {
            if (folder.charAt(0) == '/') {
                sb.append(folder);
            } else {
                sb.append(CONFIG_FOLDER);
                sb.append('/');
                sb.append(folder);
            }
        }
        
        return sb.toString();
	}

}
