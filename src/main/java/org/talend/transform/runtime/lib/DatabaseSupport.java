/*
 * Static functions that a running map calls to query or update a database of its project. Each
 * takes the current map's context from MapExecutionRuntimeContextManager and turns the database
 * name into an id with the map's project name. It converts the parameters to strings and hands the
 * work to the context's database object. A RuntimeException there becomes an ERROR item in the
 * map's status, with the database id and SQL as descriptions, instead of propagating.
 */
package org.talend.transform.runtime.lib;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.runtime.common.MapExecutionRuntimeContextManager;
import org.talend.transform.runtime.common.RuntimeSupportDatabase;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;

/**
 * The database functions a map calls, under the namespace {@link #URI}, on the databases of the map's
 * project (<code>Databases/&lt;database&gt;.properties</code>). A failure is reported in the map's status.
 */
public class DatabaseSupport {

    /**
     * Namespace under which these functions are bound: "java:" followed by the class's full name.
     */
    public static final String URI = "java:" + DatabaseSupport.class.getName();

    private DatabaseSupport() {
    }

    /**
     * @return the first column of the first row the query selects, or nothing
     */
    public static String lookup(String database, String sqlSelect, List<?> parms, List<?> parmTypes) {
        // The cast requires the current context to be the lib context; any other kind throws
        // ClassCastException.
        MapExecutionRuntimeLibContext ec = (MapExecutionRuntimeLibContext) MapExecutionRuntimeContextManager.get();
        String databaseId = getDatabaseId(ec, database);
        try {
            return ec.getMapExecutionDatabase().lookup(databaseId, ec.getExecutionProperties(), sqlSelect,
                    toStrings(parms), toStrings(parmTypes));
        } catch (RuntimeException e) {
            // Code 1101 marks a failed lookup, and the map gets null as the value.
            report(ec, 1101, e, databaseId, sqlSelect);
            return null;
        }
    }

    public static void update(String database, String sqlUpdate, List<?> parms, List<?> parmTypes) {
        MapExecutionRuntimeLibContext ec = (MapExecutionRuntimeLibContext) MapExecutionRuntimeContextManager.get();
        String databaseId = getDatabaseId(ec, database);
        try {
            ec.getMapExecutionDatabase().update(databaseId, ec.getExecutionProperties(), sqlUpdate,
                    toStrings(parms), toStrings(parmTypes));
        } catch (RuntimeException e) {
            // Code 1100 marks a failed update; the function still returns normally.
            report(ec, 1100, e, databaseId, sqlUpdate);
        }
    }

    private static String getDatabaseId(MapExecutionRuntimeLibContext ec, String database) {
        return RuntimeSupportDatabase.getDatabaseId(database, ec.getMapLocation().getProjectName());
    }

    private static void report(MapExecutionRuntimeLibContext ec, int code, RuntimeException e, String databaseId,
            String sql) {
        StatusItem si = ec.addItem(SeverityLevel.ERROR, code, e);
        si.addDescription(201, "database", databaseId);
        si.addDescription(201, "sql", sql);
    }

    /**
     * Null values stay null and others become their toString, so [5, null] gives ["5", null]. A
     * null list throws NullPointerException in the loop.
     */
    private static List<String> toStrings(List<?> values) {
        List<String> strings = new ArrayList<>();
        for (Object value : values) {
            strings.add(value == null ? null : value.toString());
        }
        return strings;
    }
}
