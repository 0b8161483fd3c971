/*
 * Runs one set of lookups against UserManager over two stores holding the same two users. One
 * store is an XML file written to a temp file, the other a PostgreSQL table in a database of the
 * tests' own. userDatabase creates that database and its schema as the machine's user with an
 * empty password, and TestKeys reuses it. check expects -1 for an unknown name, null for ID 0 and
 * 0 for an unknown DN.
 */
package org.beltavex.soap.server.secmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.junit.Test;

public class UserManagerTest {

    static final String DRIVER = "org.postgresql.Driver";
    public static final String USER = System.getProperty("user.name");

    /** The tests' own database, so that they leave the product's ACT_XLinker_UserDB alone. */
    static final String DATABASE = "security_tests_userdb";

    /**
     * Its URL. A Database RBACDevice looks users up in ACT_XLinker_UserDB, put after the URL's last ':';
     * the ':' ending this parameter keeps that lookup in the tests' database.
     */
    public static final String URL = "jdbc:postgresql:" + DATABASE + "?ApplicationName=tests:";

    /** Creates the tests' database on the machine's PostgreSQL if missing, and its tables. */
    public static Connection userDatabase() throws Exception {
        // Connects to the maintenance database postgres, because the tests' database may not exist
        // yet and can only be created from another one.
        try (Connection c = DriverManager.getConnection("jdbc:postgresql:postgres", USER, "");
             PreparedStatement ps = c.prepareStatement("SELECT 1 FROM pg_database WHERE datname=?")) {
            ps.setString(1, DATABASE);
            if (!ps.executeQuery().next()) {
                // A database name cannot be bound as a parameter, so the constant is concatenated
                // into CREATE DATABASE.
                c.createStatement().execute("CREATE DATABASE " + DATABASE);
            }
        }
        // The caller owns this connection and must close it: TestKeys.userDatabase closes it at
        // once, and postgresStore closes it through try-with-resources.
        Connection conn = DriverManager.getConnection(URL, USER, "");
        try (InputStream in = UserManagerTest.class.getResourceAsStream("/sql/security-schema.sql");
             Statement st = conn.createStatement()) {
            // Sends the whole schema script from the classpath in a single execute call.
            st.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        return conn;
    }

    private static void check(UserManager um) throws Exception {
        assertEquals(901, um.getUserID("ut_alice"));
        assertEquals(-1, um.getUserID("nobody"));
        assertEquals("ut_bob", um.getUserName(902));
        assertNull(um.getUserName(0));
        assertEquals("alicepw", um.getPassword(901));
        assertEquals(902, um.getIDbyDN("CN=ut_bob,O=Test"));
        assertEquals(0, um.getIDbyDN("CN=nobody"));
    }

    @Test
    public void xmlFileStore() throws Exception {
        File f = File.createTempFile("GlobalUser", ".xml");
        f.deleteOnExit();
        Files.write(f.toPath(), ("<Users>"
                + "<User UserID=\"901\" UserName=\"ut_alice\" Password=\"alicepw\" DN=\"CN=ut_alice,O=Test\"/>"
                + "<User UserID=\"902\" UserName=\"ut_bob\" Password=\"bobpw\" DN=\"CN=ut_bob,O=Test\"/>"
                + "</Users>").getBytes(StandardCharsets.UTF_8));
        check(new UserManager(f.getPath()));
    }

    @Test
    public void postgresStore() throws Exception {
        try (Connection conn = userDatabase();
             PreparedStatement del = conn.prepareStatement("DELETE FROM tbUser WHERE UserID IN (?,?)");
             PreparedStatement ins = conn.prepareStatement("INSERT INTO tbUser VALUES (?,?,?,?)")) {
            // Deleting IDs 901 and 902 first lets the test rerun on the persistent database
            // without the rows from an earlier run getting in the way.
            del.setInt(1, 901);
            del.setInt(2, 902);
            del.executeUpdate();
            // Values follow tbUser's column order, because the INSERT names no columns: ID, name,
            // password, DN.
            Object[][] rows = {{901, "ut_alice", "alicepw", "CN=ut_alice,O=Test"},
                               {902, "ut_bob", "bobpw", "CN=ut_bob,O=Test"}};
            for (Object[] row : rows) {
                for (int i = 0; i < row.length; i++) ins.setObject(i + 1, row[i]);
                ins.executeUpdate();
            }
        }
        // Same data and same expectations as the XML test, reached through the JDBC driver, URL,
        // user and empty password.
        check(new UserManager(DRIVER, URL, USER, ""));
    }
}
