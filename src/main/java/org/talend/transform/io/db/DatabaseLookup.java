/*
 * Runs parameterized SQL through a DataSource: lookup returns a single string value and update
 * executes a statement. Both bind typed parameters through prepare and setParameter. Each call
 * opens and closes its own connection, and SQL failures are rethrown as IllegalStateException
 * carrying the statement text.
 */
package org.talend.transform.io.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import javax.sql.DataSource;

/**
 * Runs the SQL statements of a map's database functions. The parameters are given as strings, with the
 * name of their type: <code>string</code> (the default), <code>integer</code>, <code>decimal</code>,
 * <code>boolean</code>, <code>date</code> or <code>dateTime</code> (XML Schema forms).
 */
public class DatabaseLookup {

    private DatabaseLookup() {
    }

    /**
     * @return the first column of the first row, or null when there is none
     */
    public static String lookup(DataSource dataSource, String sql, List<String> parms, List<String> parmTypes) {
        try (Connection c = dataSource.getConnection(); PreparedStatement ps = prepare(c, sql, parms, parmTypes);
                ResultSet rs = ps.executeQuery()) {
            // Only the first column of the first row is read; an SQL NULL there also gives null.
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            throw new IllegalStateException("Database lookup failed: " + sql, e);
        }
    }

    public static void update(DataSource dataSource, String sql, List<String> parms, List<String> parmTypes) {
        try (Connection c = dataSource.getConnection(); PreparedStatement ps = prepare(c, sql, parms, parmTypes)) {
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Database update failed: " + sql, e);
        }
    }

    private static PreparedStatement prepare(Connection c, String sql, List<String> parms, List<String> parmTypes)
            throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        // A null parameter list binds nothing, and a missing or null type counts as string.
        for (int i = 0; parms != null && i < parms.size(); i++) {
            String type = parmTypes != null && i < parmTypes.size() ? parmTypes.get(i) : null;
            // JDBC parameter indexes start at 1.
            setParameter(ps, i + 1, parms.get(i), type == null ? "string" : type);
        }
        return ps;
    }

    private static void setParameter(PreparedStatement ps, int index, String value, String type) throws SQLException {
        // Null is bound as VARCHAR whatever the declared type is.
        if (value == null) {
            ps.setNull(index, Types.VARCHAR);
            return;
        }
        switch (type) {
            case "integer":
                // Values are trimmed before parsing; a malformed number or date throws an
                // unchecked parse exception, which the callers' SQLException handler does not
                // wrap.
                ps.setLong(index, Long.parseLong(value.trim()));
                break;
            case "decimal":
                ps.setBigDecimal(index, new BigDecimal(value.trim()));
                break;
            case "boolean":
                // Only "true" or "1" give true; any other text, such as "yes", gives false.
                ps.setBoolean(index, "true".equals(value.trim()) || "1".equals(value.trim()));
                break;
            case "date":
                ps.setDate(index, Date.valueOf(value.trim()));
                break;
            case "dateTime":
                // The XML T separator becomes a space so that Timestamp.valueOf accepts the
                // yyyy-mm-dd hh:mm:ss[.f...] form; a time zone suffix makes it fail.
                ps.setTimestamp(index, Timestamp.valueOf(value.trim().replace('T', ' ')));
                break;
            default:
                // Unknown type names, including differently cased ones, bind the text untrimmed.
                ps.setString(index, value);
        }
    }
}
