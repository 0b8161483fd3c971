package org.beltavex.soap.server.secmanager;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The user store: user ID, user name, clear-text password and certificate subject DN of each
 * user. Real users have IDs from 1; ID 0 is the guest. The store is either an XML file, read once
 * when built:
 * <pre>
 * &lt;Users&gt;
 *   &lt;User UserID="1" UserName="alice" Password="secret" DN="CN=alice, O=Example"/&gt;
 * &lt;/Users&gt;
 * </pre>
 * or the table tbUser with the same columns (sql/security-schema.sql), queried on each call.
 */
public class UserManager {

    private static Log log = LogFactory.getLog(UserManager.class.getName());

    private static final String USERID = "UserID";

    private static final String USERNAME = "UserName";

    private static final String PASSWORD = "Password";

    private static final String DN = "DN";

    /**
     * The XML reader takes these as attribute names, and the SQL queries use them as column names.
     */
    private static final String[] COLUMNS = {USERID, USERNAME, PASSWORD, DN};

    private static final String JDBC_Table = "tbUser";

    /** The users of the XML file, each a map from column name to value. */
    private Vector users = null;

    private Connection conn = null;

    /**
     * Reads every User element in the file once. Later changes to the file are not seen.
     */
    public UserManager(String xmlFilePath) throws Exception {
        FileInputStream in = new FileInputStream(xmlFilePath);
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } finally {
            // The stream is closed even when parsing fails.
            in.close();
        }
        users = new Vector();
        NodeList nl = doc.getElementsByTagName("User");
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            Map user = new HashMap();
            for (int j = 0; j < COLUMNS.length; j++) {
                // An absent attribute is stored as an empty string, not null.
                user.put(COLUMNS[j], e.getAttribute(COLUMNS[j]));
            }
            users.addElement(user);
        }
    }

    /**
     * Opens the connection right away, so a bad driver or URL fails construction.
     */
    public UserManager(String driver, String url, String username,
                       String password) throws Exception {
        Class.forName(driver);
        conn = DriverManager.getConnection(url, username, password);
    }

    /** Returns -1 for an unknown user name. */
    public int getUserID(String userName) throws SQLException {
        String id = lookup(USERID, USERNAME, userName);
        // A missing or non-numeric UserID makes parseInt throw NumberFormatException.
        return id == null ? -1 : Integer.parseInt(id);
    }

    /** Returns null for an unknown ID. */
    public String getUserName(int userID) throws SQLException {
        return lookup(USERNAME, USERID, Integer.valueOf(userID));
    }

    /** Returns the clear-text password, or null for an unknown ID. */
    public String getPassword(int userID) throws SQLException {
        return lookup(PASSWORD, USERID, Integer.valueOf(userID));
    }

    /** Returns 0 (the guest) for a DN that no user has. */
    public int getIDbyDN(String subjectDN) throws SQLException {
        String id = lookup(USERID, DN, subjectDN);
        // The same NumberFormatException applies here when a matching user's ID is not numeric.
        return id == null ? 0 : Integer.parseInt(id);
    }

    /** The column of the first user whose keyColumn equals key, or null. */
    private String lookup(String column, String keyColumn, Object key) throws SQLException {
        // A null key matches nothing in either store and never reaches the database.
        if (key == null) {
            return null;
        }
        // users is null only in JDBC mode; with an XML store the connection is never used.
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                Map user = (Map) users.elementAt(i);
                // Compared as text, so ID 7 matches "7" but not "07". With duplicates, the first
                // user in file order wins.
                if (key.toString().equals(user.get(keyColumn))) {
                    return (String) user.get(column);
                }
            }
            return null;
        }
        // One shared connection; the lock keeps two calls from using it at once.
        synchronized (conn) {
            // Column names come only from the constants above; only the key is bound as a
            // parameter.
            PreparedStatement stmt = conn.prepareStatement("SELECT " + column + " FROM "
                    + JDBC_Table + " WHERE " + keyColumn + "=?");
            try {
                // Binds an Integer for ID lookups and a String for names and DNs.
                stmt.setObject(1, key);
                ResultSet rs = stmt.executeQuery();
                // Only the first row is read. For duplicate keys, the database decides which row
                // comes first.
                return rs.next() ? rs.getString(1) : null;
            } catch (SQLException e) {
                log.debug(e);
                // Logged at debug level, then passed on to the caller.
                throw e;
            } finally {
                // Closing the statement also closes its ResultSet.
                stmt.close();
            }
        }
    }
}
