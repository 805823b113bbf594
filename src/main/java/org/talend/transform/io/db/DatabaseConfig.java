/*
 * Loads a properties file from a class loader resource and throws IOException when the resource is
 * absent.
 */
package org.talend.transform.io.db;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the properties of a database from the classpath.
 */
public class DatabaseConfig {

    private DatabaseConfig() {
    }

    public static Properties getProperties(ClassLoader cl, String resourcePath) throws IOException {
        // ClassLoader resource names have no leading slash, so "/db.properties" is looked up as
        // "db.properties".
        String path = resourcePath.startsWith("/") ? resourcePath.substring(1) : resourcePath;
        try (InputStream is = cl.getResourceAsStream(path)) {
            if (is == null) throw new IOException("Database properties not found: " + resourcePath);
            Properties properties = new Properties();
            // Properties.load on a stream reads ISO-8859-1, so other characters need unicode
            // escapes.
            properties.load(is);
            return properties;
        }
    }
}
