/*
 * Builds a JDBC DataSource from database properties whose values are first interpolated with
 * execution parameters. getDataSource resolves the four connection keys and requires a URL. When a
 * driver class is named, it loads that class through the thread's context class loader. It then
 * wraps the URL and credentials in a small DataSource that opens a new DriverManager connection on
 * each call.
 */
package org.talend.transform.io.db;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.talend.transform.runtime.common.PropertiesInterpolator;

/**
 * Makes a data source from the properties of a database, in the Hibernate style:
 * <code>hibernate.connection.driver_class</code>, <code>hibernate.connection.url</code>,
 * <code>hibernate.connection.username</code>, <code>hibernate.connection.password</code> (and
 * <code>hibernate.dialect</code>). <code>${name}</code> in a value is replaced by the execution property
 * of that name.
 */
public class DataSourceFactory {

    public static final String DRIVER = "hibernate.connection.driver_class";
    public static final String URL = "hibernate.connection.url";
    public static final String USER = "hibernate.connection.username";
    public static final String PASSWORD = "hibernate.connection.password";

    private DataSourceFactory() {
    }

    public static DataSource getDataSource(Properties properties, Map<String, Object> execParms) {
        // Each value goes through the interpolator before the URL check and the driver loading, so
        // placeholders are resolved before either one runs.
        String driver = value(properties, DRIVER, execParms);
        String url = value(properties, URL, execParms);
        String user = value(properties, USER, execParms);
        String password = value(properties, PASSWORD, execParms);
        if (url == null) throw new IllegalArgumentException("No " + URL + " in the database properties");
        // Without a driver class name, DriverManager must find a driver that is already registered
        // or discovered for the URL.
        if (driver != null) {
            try {
                // Initializing the class lets the driver register itself with DriverManager; the
                // class must be visible to the context class loader.
                Class.forName(driver, true, Thread.currentThread().getContextClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("Database driver not found: " + driver, e);
            }
        }
        // No connection is opened here, so a bad URL or bad credentials only show up on the first
        // getConnection.
        return new DriverManagerDataSource(url, user, password);
    }

    private static String value(Properties properties, String key, Map<String, Object> execParms) {
        return PropertiesInterpolator.replace(execParms, properties.getProperty(key));
    }

    /** Connections from the {@link DriverManager}. */
    private static class DriverManagerDataSource implements DataSource {
        private final String _url;
        private final String _user;
        private final String _password;
        private PrintWriter _logWriter;
        private int _loginTimeout;

        DriverManagerDataSource(String url, String user, String password) {
            _url = url;
            _user = user;
            _password = password;
        }

        @Override
        public Connection getConnection() throws SQLException {
            // The no-argument form uses the user and password from the properties; either of them
            // may be null.
            return getConnection(_user, _password);
        }

        @Override
        public Connection getConnection(String username, String password) throws SQLException {
            // Every call opens a new physical connection, and the caller must close it.
            return DriverManager.getConnection(_url, username, password);
        }

        @Override
        public PrintWriter getLogWriter() {
            return _logWriter;
        }

        @Override
        public void setLogWriter(PrintWriter out) {
            _logWriter = out;
        }

        @Override
        public void setLoginTimeout(int seconds) {
            _loginTimeout = seconds;
        }

        @Override
        public int getLoginTimeout() {
            return _loginTimeout;
        }

        @Override
        public Logger getParentLogger() throws SQLFeatureNotSupportedException {
            throw new SQLFeatureNotSupportedException();
        }

        @Override
        public <T> T unwrap(Class<T> iface) throws SQLException {
            // Only this object itself can be unwrapped, since it wraps nothing else.
            if (iface.isInstance(this)) return iface.cast(this);
            throw new SQLException("Not a wrapper of " + iface);
        }

        @Override
        public boolean isWrapperFor(Class<?> iface) {
            return iface.isInstance(this);
        }
    }
}
