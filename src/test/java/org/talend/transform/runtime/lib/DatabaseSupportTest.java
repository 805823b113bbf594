/*
 * Creates an in-memory H2 database named prices with one row, then runs maps of the dbdemo project
 * against it. Each run gets the database name through the execution property dbname. The first
 * test reads prices, updates one of them and reads again, so its steps must run in that order. The
 * second test names a database that does not exist and checks that the failure is reported in the
 * status.
 */
package org.talend.transform.runtime.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.StatusItem;

/**
 * Database lookups and updates from maps of the project dbdemo, on an in-memory H2 database.
 */
public class DatabaseSupportTest {

    /**
     * Held open for the whole class, together with DB_CLOSE_DELAY=-1, so the in-memory database
     * and its table persist between map runs.
     */
    private static Connection _keepAlive;

    @BeforeClass
    public static void createTable() throws SQLException {
        // The database name prices is the value the runs pass as dbname.
        _keepAlive = DriverManager.getConnection("jdbc:h2:mem:prices;DB_CLOSE_DELAY=-1", "sa", "");
        try (Statement st = _keepAlive.createStatement()) {
            st.execute("create table prices (id int primary key, price decimal(5,2))");
            st.execute("insert into prices values (1, 1.25)");
        }
    }

    /**
     * The one-element array returns the run's status to the caller alongside the output text.
     */
    private static String run(String map, String input, MapExecutionStatus[] status) {
        MapExecutionCommand command = MapExecutorTest.command("dbdemo", map);
        command.setExecutionProperties(Collections.singletonMap("dbname", "prices"));
        StringWriter out = new StringWriter();
        status[0] = MapExecutorTest.run(command, new StreamSource(new StringReader(input)), new StreamResult(out));
        return out.toString();
    }

    @Test
    public void lookupThenUpdateThenLookup() {
        MapExecutionStatus[] status = new MapExecutionStatus[1];
        String orders = "<orders><order><id>1</id></order><order><id>2</id></order></orders>";
        // Order 2 has no row, so its item is empty; the price shows the two decimals of
        // decimal(5,2).
        assertTrue(run("lookup", orders, status).endsWith("<items><item id=\"1\">1.25</item><item id=\"2\"></item></items>"));
        assertTrue(status[0].toString(), status[0].isOK());

        // The update map changes the price of order 1, which the next lookup reads as 9.50.
        run("update", "<orders><order><id>1</id></order></orders>", status);
        assertTrue(status[0].toString(), status[0].isOK());
        assertTrue(run("lookup", orders, status).endsWith("<items><item id=\"1\">9.50</item><item id=\"2\"></item></items>"));
    }

    @Test
    public void unknownDatabaseIsReported() {
        MapExecutionStatus[] status = new MapExecutionStatus[1];
        run("missing", "<orders/>", status);
        // The second item carries code 1101 and names the missing database dbdemo_nodb, both in
        // description 201 and in the exception message.
        StatusItem item = status[0].getStatusItems().get(1);
        assertEquals(1101, item.getCode());
        assertEquals("dbdemo_nodb", item.getDescription(201));
        assertTrue(item.getException().getMessage().contains("dbdemo_nodb"));
    }
}
