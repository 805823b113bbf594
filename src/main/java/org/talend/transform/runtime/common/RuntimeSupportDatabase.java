package org.talend.transform.runtime.common;

import java.util.StringTokenizer;

public class RuntimeSupportDatabase {
	
	public static final String DATABASES_FOLDER = "Databases";
    public static final String DATABASE_ID_SEPARATOR = "_";

	public static enum MetadataDialect {
        DB2,
        H2,
        HSQLDB,
        MSSQL,
        MYSQL,
        ORACLE,
        POSTGRESQL
    };
    
    public static MetadataDialect fromHibernateDialect(String hDialect) {
        if (hDialect.contains("DB2")) {
            return MetadataDialect.DB2;
        }
        if (hDialect.contains("H2")) {
            return MetadataDialect.H2;
        }
        if (hDialect.contains("HSQL")) {
            return MetadataDialect.HSQLDB;
        }
        if (hDialect.contains("SQLServer")) {
            return MetadataDialect.MSSQL;
        }
        if (hDialect.contains("MySQL")) {
            return MetadataDialect.MYSQL;
        }
        if (hDialect.contains("Oracle")) {
            return MetadataDialect.ORACLE;
        }
        if (hDialect.contains("Postgre")) {
            return MetadataDialect.POSTGRESQL;
        }
        throw new IllegalArgumentException(Messages.getMessage("RuntimeSupportDatabase_UnrecognizedHibernateDialect", hDialect));
	}
	
    /**
     * Generate Database ID from a path such as
     * /{project_name}/Databases/{database_name}.properties or /{project_name}/{database_name}:
     * the path segments before the first '.' (except the Databases folder) are joined with '_'.
     * If the result contains no '_', it is prefixed with {project_name}_.
     * Spaces are encoded as %20.
     * 
     * @param outputColumn
     * @param projectName
     * @return database Id
     */
    public static String getDatabaseId(String outputColumn, String projectName) {
    	
        StringBuilder sb = new StringBuilder();
        StringTokenizer st = new StringTokenizer(outputColumn, "/.", true);
        
        while(st.hasMoreTokens()) {
            String t = st.nextToken();
            if (".".equals(t)) {
                break;
            }
            
            if ("/".equals(t) || DATABASES_FOLDER.equals(t)) {
                continue;
            }
            
            if(sb.length() > 0) {
                sb.append(DATABASE_ID_SEPARATOR);
            }
            sb.append(t);
        }
        
        String s = sb.toString();
        s = s.contains(DATABASE_ID_SEPARATOR) ? s : projectName + DATABASE_ID_SEPARATOR + s;
        return s.replace(" ", "%20");
    }    

    /**
     * Gets 'Databases' folder path: {projectResourcePath}/Databases
     * 
     * @param projectResourcePath
     * @return path of the Databases folder
     */
    public static String getDatabasesPropertiesFolder(String projectResourcePath) {
        return new StringBuilder(String.valueOf(projectResourcePath))
            .append('/').append(DATABASES_FOLDER)
            .toString();
    }}
