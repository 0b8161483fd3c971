/*
 * Stores user-to-role assignments as tuples of user ID, WSAR name, WS name and role name, either
 * in an XML document held in memory and rewritten to its file after each change, or in a JDBC
 * table; which constructor is used fixes the backing for the object's whole life. Public methods
 * take dotted role strings, which parseRole splits into the three name parts, and user names,
 * which the paired UserManager turns into numeric IDs. The private item helpers each check
 * useDataBase first and return from the SQL branch, otherwise they scan the document's "Item"
 * elements. After an assignment is added or deleted, the engine's service manager is told to drop
 * the object for the affected WS name. All SQL work shares one lazily opened connection, which
 * close releases.
 */
package org.beltavex.soap.server.secmanager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.beltavex.soap.server.SOAPEngine;
import org.beltavex.soap.server.ServiceManager;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;
import org.beltavex.xdsec.util.DOMWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps user-to-role assignments, each a tuple of user ID, WSAR name, WS name and role name. The
 * tuples live in an XML document that is rewritten to disk on every change or, when the database
 * flag is on, in the table named by JDBC_Database. User names and IDs are
 * resolved through a UserManager that sits next to this store.
 */
public class RBACManager {

    public static final String ADMIN_ROLE_NAME = "admin";

    public static final String EVERYONE_ROLE_NAME = "everyone";

    /**
     * The four ITEM_ names are used as the table's column names in the SQL built below, and
     * getItemValue also maps them case-insensitively onto the XML child element names.
     */
    public static final String ITEM_ROLENAME = "rolename";

    public static final String ITEM_USERID = "userid";

    public static final String ITEM_WSARNAME = "wsarname";

    public static final String ITEM_WSNAME = "wsname";

    /**
     * Table name pasted directly into every SQL statement; only the database branches read it.
     */
    private String JDBC_Database = "tbUserRole";

    private String JDBC_Driver;

    private String JDBC_Password;

    private String JDBC_URL;

    private String JDBC_Username;

    /**
     * Opened by the database constructor, reopened by any data method that finds it null, and set
     * back to null by close, so a closed manager can still be used.
     */
    Connection conn = null;

    private static Log log = LogFactory.getLog(RBACManager.class.getName());

    /**
     * Set only by the file constructor; every XML change truncates and rewrites this whole file.
     */
    String mFilePath;

    /**
     * Set once by the constructor that runs; when true, each data method returns from its SQL
     * branch before reaching the XML code.
     */
    private boolean useDataBase;

    /**
     * Whole assignment document kept in memory; new items are appended to its first child node,
     * and reads and writes never reload it from disk.
     */
    Document userDoc;

    /**
     * Resolves user names to IDs and back; built by each constructor from a location derived from
     * that constructor's own arguments.
     */
    UserManager userManager = null;

    /**
     * Parses the whole role file up front, so a missing or malformed file makes construction
     * throw, then builds a UserManager on the file "GlobalUser.xml" in the same directory.
     */
    public RBACManager(String filePath) throws Exception {
        userDoc = null;
        mFilePath = null;

        useDataBase = false;

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                .newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory
                .newDocumentBuilder();
        userDoc = documentBuilder.parse(new FileInputStream(filePath));
        useDataBase = false;
        mFilePath = filePath;

        // Example: "/etc/app/Role.xml" has its last '/' at index 8, so everything from index 9 is
        // deleted and "GlobalUser.xml" appended, giving "/etc/app/GlobalUser.xml".
        StringBuffer buffer = new StringBuffer(filePath);
        final int indexWin = buffer.lastIndexOf("\\");
        final int indexLin = buffer.lastIndexOf("/");
        // A forward slash wins whenever one exists; only a path with none falls back to the last
        // backslash. With neither separator both indexes are -1, the buffer is emptied from 0, and
        // the result is the bare relative name "GlobalUser.xml".
        if (0 > indexLin) {
            buffer.delete(indexWin + 1, buffer.length());
        } else {
            buffer.delete(indexLin + 1, buffer.length());
        }

        buffer.append("GlobalUser.xml");
        String userFilePath = buffer.toString();
        userManager = new UserManager(userFilePath);
    }

    /**
     * Database mode: keeps the JDBC settings for later reconnects and opens the connection at
     * once, so a bad driver class or URL fails here rather than on first use.
     */
    public RBACManager(String driver, String url, String username,
                       String password) throws Exception {
        userDoc = null;
        mFilePath = null;

        useDataBase = true;

        JDBC_Driver = driver;
        JDBC_URL = url;
        JDBC_Username = username;
        JDBC_Password = password;

        conn = getConnection();
        // 默认用户数据库支持和UserDB在同一个数据库服务中
        StringBuffer sb = new StringBuffer(url);
        // Example: "jdbc:odbc:RoleDB" has its last colon at index 9, so the text after it is
        // replaced, giving "jdbc:odbc:ACT_XLinker_UserDB"; the same driver and credentials are
        // reused for that URL.
        int index = sb.lastIndexOf(":");
        sb.delete(index + 1, sb.length());
        sb.append("ACT_XLinker_UserDB");
        String userDBURL = sb.toString();
        userManager = new UserManager(driver, userDBURL, username, password);
    }

    // RoleName语法为 [wsar].[ws].[role name]

    private void addItem(int vUserID, String vWSARName, String vWSName,
                         String vRoleName)
            throws Exception {
        // The SQL branch inserts without first looking for an equal row, so any duplicate check is
        // left to the table itself.
        if (useDataBase == true) {
            try {
                if (conn == null) {
                    conn = getConnection();
                }

                // No column list is given, so the four values must follow the table's own column
                // order: user ID, WSAR name, WS name, role name.
                String strSQL = new StringBuffer().append("Insert Into ")
                        .append(JDBC_Database).append(" Values (?,?,?,?)")
                        .toString();

                PreparedStatement stmt = conn.prepareStatement(strSQL,
                        ResultSet.TYPE_SCROLL_SENSITIVE,
                        ResultSet.CONCUR_UPDATABLE);
                stmt.setInt(1, vUserID);
                stmt.setString(2, vWSARName);
                stmt.setString(3, vWSName);
                stmt.setString(4, vRoleName);

                // An insert that reports zero affected rows is treated as a failure and goes
                // through the same log-and-rethrow path as a driver error.
                if (stmt.executeUpdate() == 0) {
                    throw new Exception("Not Added.");
                }
                stmt.close();
            } catch (Exception e) {
                log.debug(e);
                log
                        .info(Message
                                .getMessage("The Error occurs when Server is operating RBAC Database..."));
                throw e;
            }
            return;
        }

        // The XML branch first scans every existing item and returns early on a full match, so
        // adding an assignment already present leaves both the document and the file untouched.
        Node textNode = null;
        Element itemEle = null;
        int userID = -1;
        String wsarName = null;
        String wsName = null;
        String roleName = null;
        // getElementsByTagName returns a live list of "Item" elements at any depth below the
        // document, in document order.
        NodeList tmpList = userDoc.getElementsByTagName("Item");
        for (int i = 0; i < tmpList.getLength(); i++) {
            itemEle = (Element) tmpList.item(i);

            NodeList childList = itemEle.getElementsByTagName("UserID");
            // An item that lacks any of the four child elements can never match and is skipped.
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }
            Element userIDEle = (Element) childList.item(0);
            textNode = userIDEle.getFirstChild();
            if (null != textNode) {
                userID = Integer.parseInt(textNode.getNodeValue());
            }
            if (userID != vUserID) continue;

            childList = itemEle.getElementsByTagName("WSARName");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }
            Element wsarNameEle = (Element) childList.item(0);
            textNode = wsarNameEle.getFirstChild();
            if (null != textNode) {
                wsarName = textNode.getNodeValue();
            }
            // The three name fields compare case-insensitively, so "Shop" and "shop" count as the
            // same assignment; the user ID is compared numerically.
            if (!wsarName.equalsIgnoreCase(vWSARName)) continue;

            childList = itemEle.getElementsByTagName("WSName");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }
            Element wsNameEle = (Element) childList.item(0);
            textNode = wsNameEle.getFirstChild();
            if (null != textNode) {
                wsName = textNode.getNodeValue();
            }
            if (!wsName.equalsIgnoreCase(vWSName)) continue;

            childList = itemEle.getElementsByTagName("RoleName");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }
            Element roleNameEle = (Element) childList.item(0);
            textNode = roleNameEle.getFirstChild();
            if (null != textNode) {
                roleName = textNode.getNodeValue();
            }
            if (!roleName.equalsIgnoreCase(vRoleName)) continue;

            // already assigned
            return;
        }

        // Builds the new item with children in the same order as the table columns; readers look
        // children up by tag name, so the order itself is not relied on.
        Element newEle = userDoc.createElement("Item");
        Element tmpEle = userDoc.createElement("UserID");
        newEle.appendChild(tmpEle);
        textNode = userDoc.createTextNode(String.valueOf(vUserID));
        tmpEle.appendChild(textNode);
        tmpEle = userDoc.createElement("WSARName");
        newEle.appendChild(tmpEle);
        textNode = userDoc.createTextNode(vWSARName);
        tmpEle.appendChild(textNode);
        tmpEle = userDoc.createElement("WSName");
        newEle.appendChild(tmpEle);
        textNode = userDoc.createTextNode(vWSName);
        tmpEle.appendChild(textNode);
        tmpEle = userDoc.createElement("RoleName");
        newEle.appendChild(tmpEle);
        textNode = userDoc.createTextNode(vRoleName);
        tmpEle.appendChild(textNode);

        // New items always go under the document's first child node, the same node delItem and
        // setItemValue remove from and replace in.
        userDoc.getFirstChild().appendChild(newEle);

        // A failed write is passed on to the caller. The in-memory document keeps the new item, so
        // memory and disk can differ until the next successful write.
        try {
            // The file is truncated and rewritten in full from DOMWriter's string, encoded with
            // String.getBytes and so the platform default charset.
            FileOutputStream fout = new FileOutputStream(mFilePath);
            fout.write(DOMWriter.nodeToString(userDoc).getBytes());
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    // userName是用户名 非数据库中的索引值
    public void asignUserToRole(String userName, String roleName)
            throws Exception {
        // getUserID returning -1 is treated as an unknown user name, reported before any role
        // parsing happens.
        int vUserID = userManager.getUserID(userName);
        if (vUserID == -1) {
            throw new Exception("No such username ..." + userName);
        }
        this.asignUserToRole(vUserID, roleName);
    }

    /**
     * parseRole must yield three parts; a role such as "admin" with no dots yields one element, so
     * elementAt(1) throws ArrayIndexOutOfBoundsException before anything is stored.
     */
    public void asignUserToRole(int userID, String roleName) throws Exception {
        Vector roleVect = parseRole(roleName);
        String vWSARName = (String) roleVect.elementAt(0);
        String vWSName = (String) roleVect.elementAt(1);
        String vRole = (String) roleVect.elementAt(2);

        // The user must still be known to the UserManager, so an assignment cannot be recorded for
        // an ID that has no user name.
        if (userID == -1 || userManager.getUserName(userID) == null) {
            throw new Exception("No such userID ...." + userID);
        }
        addItem(userID, vWSARName, vWSName, vRole);

        // Runs only after addItem succeeded; the service manager is asked to remove the web
        // service object named by the WS part, and the step is skipped when no engine or service
        // manager exists.
        SOAPEngine soapengine = SOAPEngine.getInstance();
        if (soapengine != null) {
            ServiceManager sm = soapengine.getServiceManager();
            if (sm != null) {
                sm.removeWebServiceObject(vWSName);
            }
        }
    }

    /**
     * Releases only the JDBC connection; errors while closing are logged at debug level and
     * swallowed, and a later data call opens a fresh connection.
     */
    public void close() {
        try {
            if (conn != null) {
                conn.close();
                conn = null;
            }
        } catch (Exception e) {
            log.debug(e);
        }
    }

    private void delItem(int vUserID, String vWSARName, String vWSName,
                         String vRoleName)
            throws Exception {
        // The SQL branch removes every row equal to the four values and throws "Not Deleted." when
        // none matched, whereas the XML branch silently does nothing when no item matches.
        if (useDataBase == true) {
            try {
                if (conn == null) {
                    conn = getConnection();
                }

                String strSQL = new StringBuffer().append("DELETE FROM ")
                        .append(JDBC_Database).append(" WHERE ").append(
                                ITEM_USERID).append("=?").append(
                                " And ").append(ITEM_WSARNAME).append("=?")
                        .append(" And ").append(ITEM_WSNAME)
                        .append("=?").append(" And ").append(
                                ITEM_ROLENAME).append("=?").toString();

                PreparedStatement stmt = conn.prepareStatement(strSQL,
                        ResultSet.TYPE_SCROLL_SENSITIVE,
                        ResultSet.CONCUR_UPDATABLE);
                stmt.setInt(1, vUserID);
                stmt.setString(2, vWSARName);
                stmt.setString(3, vWSName);
                stmt.setString(4, vRoleName);

                if (stmt.executeUpdate() == 0) {
                    throw new Exception("Not Deleted.");
                }
                stmt.close();
            } catch (Exception e) {
                log.debug(e);
                log
                        .info(Message
                                .getMessage("The Error occurs when Server is operating RBAC Database..."));
                throw e;
            }
            return;
        }

        Node textNode = null;
        Element itemEle = null;
        int userID = -1;
        String wsarName = null;
        String wsName = null;
        String roleName = null;
        boolean modified = false;
        // The XML branch removes every matching item in a single pass, so duplicated assignments
        // all disappear together.
        NodeList tmpList = userDoc.getElementsByTagName("Item");
        // Backwards, since removing an item shifts the later ones down in the live list.
        for (int i = tmpList.getLength() - 1; i >= 0; i--) {
            itemEle = (Element) tmpList.item(i);

            NodeList childList = itemEle.getElementsByTagName("UserID");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }

            Element userIDEle = (Element) childList.item(0);
            textNode = userIDEle.getFirstChild();
            if (null != textNode) {
                userID = Integer.parseInt(textNode.getNodeValue());
            }
            if (userID != vUserID) continue;

            childList = itemEle.getElementsByTagName("WSARName");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }

            Element wsarNameEle = (Element) childList.item(0);
            textNode = wsarNameEle.getFirstChild();
            if (null != textNode) {
                wsarName = textNode.getNodeValue();
            }
            if (!wsarName.equalsIgnoreCase(vWSARName)) continue;

            childList = itemEle.getElementsByTagName("WSName");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }
            Element wsNameEle = (Element) childList.item(0);
            textNode = wsNameEle.getFirstChild();
            if (null != textNode) {
                wsName = textNode.getNodeValue();
            }
            if (!wsName.equalsIgnoreCase(vWSName)) continue;

            childList = itemEle.getElementsByTagName("RoleName");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }
            Element roleNameEle = (Element) childList.item(0);
            textNode = roleNameEle.getFirstChild();
            if (null != textNode) {
                roleName = textNode.getNodeValue();
            }
            if (!roleName.equalsIgnoreCase(vRoleName)) continue;

            // Matching items must be direct children of the document's first child node;
            // removeChild throws a DOMException for an Item nested anywhere else.
            userDoc.getFirstChild().removeChild(itemEle);
            modified = true;
        }

        // The file is rewritten only when at least one item was removed, so deleting an absent
        // assignment leaves the file as it was.
        if (modified) {
            try {
                FileOutputStream fout = new FileOutputStream(mFilePath);
                fout.write(DOMWriter.nodeToString(userDoc).getBytes());
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    public void deleteUserToRoleAsignment(String userName, String roleName)
            throws Exception {
        int vUserID = userManager.getUserID(userName);
        if (vUserID == -1) {
            throw new Exception("No such username ..." + userName);
        }
        this.deleteUserToRoleAsignment(vUserID, roleName);
    }

    /**
     * Unlike the assign path, the user ID is not checked against the UserManager, so assignments
     * left for a removed user can still be deleted.
     */
    public void deleteUserToRoleAsignment(int userID, String roleName)
            throws Exception {
        Vector roleVect = parseRole(roleName);
        String vWSARName = (String) roleVect.elementAt(0);
        String vWSName = (String) roleVect.elementAt(1);
        String vRole = (String) roleVect.elementAt(2);
        // The service object is dropped only when delItem returns normally; a failed SQL delete
        // throws before that step.
        delItem(userID, vWSARName, vWSName, vRole);

        SOAPEngine soapengine = SOAPEngine.getInstance();
        if (soapengine != null) {
            ServiceManager sm = soapengine.getServiceManager();
            if (sm != null) {
                sm.removeWebServiceObject(vWSName);
            }
        }
    }

    /**
     * Returns one vector per assignment in field order user ID, WSAR, WS, role. SQL rows hold four
     * Strings, while XML rows hold an Integer ID and three Strings, so callers read the ID through
     * String.valueOf. Any SQL failure returns null rather than throwing.
     */
    private Vector getAllItemValue() {
        Vector result = new Vector();
        if (useDataBase == true) {
            try {
                if (conn == null) {
                    conn = getConnection();
                }
                Statement stmt = conn.createStatement(
                        ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_READ_ONLY);

                // "select *" makes positions 1 to 4 follow the table's column order, which callers
                // take to be user ID, WSAR name, WS name, role name.
                String strSQL = new StringBuffer().append("select * from ")
                        .append(JDBC_Database).toString();

                ResultSet rs = stmt.executeQuery(strSQL);
                while (rs.next()) {
                    Vector rec_vector = new Vector();
                    rec_vector.addElement(rs.getString(1));
                    rec_vector.addElement(rs.getString(2));
                    rec_vector.addElement(rs.getString(3));
                    rec_vector.addElement(rs.getString(4));
                    result.addElement(rec_vector);
                }
                stmt.close();
                return result;
            } catch (Exception e) {
                log.debug(e);
                return null;
            }
        }

        Node textNode = null;
        Element itemEle = null;
        int userID = -1;
        String wsarName = null;
        String wsName = null;
        String roleName = null;
        Vector mVector;
        NodeList tmpList = userDoc.getElementsByTagName("Item");
        for (int i = 0; i < tmpList.getLength(); i++) {
            mVector = new Vector();
            itemEle = (Element) tmpList.item(i);

            NodeList childList = itemEle.getElementsByTagName("UserID");
            // An item missing any child element is left out entirely; an element with no text adds
            // nothing, so that row's vector comes out shorter than four.
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }

            Element userIDEle = (Element) childList.item(0);
            textNode = userIDEle.getFirstChild();
            if (null != textNode) {
                userID = Integer.parseInt(textNode.getNodeValue());
                mVector.addElement(new Integer(userID));
            }

            childList = itemEle.getElementsByTagName("WSARName");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }

            Element wsarNameEle = (Element) childList.item(0);
            textNode = wsarNameEle.getFirstChild();
            if (null != textNode) {
                wsarName = textNode.getNodeValue();
                mVector.addElement(wsarName);
            }

            childList = itemEle.getElementsByTagName("WSName");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }
            Element wsNameEle = (Element) childList.item(0);
            textNode = wsNameEle.getFirstChild();
            if (null != textNode) {
                wsName = textNode.getNodeValue();
                mVector.addElement(wsName);
            }

            childList = itemEle.getElementsByTagName("RoleName");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }

            Element roleNameEle = (Element) childList.item(0);
            textNode = roleNameEle.getFirstChild();
            if (null != textNode) {
                roleName = textNode.getNodeValue();
                mVector.addElement(roleName);
            }
            result.add(mVector);
        }
        return result;
    }

    /**
     * Each output row is user ID as a String, user name or the literal text "null" when the ID is
     * unknown, then WSAR, WS and role. Any exception, including a null list from a failed query,
     * is logged and the rows collected so far are returned, so an error yields a shorter or empty
     * result rather than a throw.
     */
    public Vector getAllUserAndRoles() throws Exception {
        Vector data = new Vector();
        Vector roleData = getAllItemValue();
        try {
            for (int i = 0; i < roleData.size(); i++) {
                Vector dataVect = (Vector) roleData.elementAt(i);
                Vector newVect = new Vector();
                // String.valueOf accepts both the Integer of XML rows and the String of SQL rows;
                // the Integer(String) constructor then parses it, throwing for non-numeric text.
                String userID = String.valueOf(dataVect.elementAt(0));
                newVect.addElement(userID);
                String userName = userManager.getUserName(new Integer(userID));
                if (userName != null) {
                    newVect.addElement(userName);
                }
                else {
                    newVect.addElement("null");
                }
                newVect.addElement((String) dataVect.elementAt(1));
                newVect.addElement((String) dataVect.elementAt(2));
                newVect.addElement((String) dataVect.elementAt(3));
                data.addElement(newVect);
            }
            return data;
        } catch (Exception e) {
            log.debug(e);
        }
        return data;
    }

    /**
     * Loads the driver class by name and opens a new connection on each call; the local variable
     * shadows the field, so callers must store the result themselves.
     */
    private Connection getConnection() throws ClassNotFoundException,
            SQLException {
        Connection conn = null;
        Class.forName(JDBC_Driver);
        conn = DriverManager.getConnection(JDBC_URL, JDBC_Username,
                                           JDBC_Password);
        return conn;
    }

    // 游标方式取数据
    private Vector getItemValue(String vIndex, int vValue) {
        // Returns rows in the same shape as getAllItemValue, restricted to items whose chosen
        // field equals vValue; SQL failures return null.
        Vector result = new Vector();
        if (useDataBase == true) {
            try {
                if (conn == null) {
                    conn = getConnection();
                }
                Statement stmt = conn.createStatement(
                        ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_READ_ONLY);

                // The column name and value are appended straight into the WHERE clause, the value
                // as a plain integer literal, e.g. "select * from tbUserRole Where userid =7".
                String strSQL = new StringBuffer().append("select * from ")
                        .append(JDBC_Database).append(" Where ").append(vIndex)
                        .append(" =").append(vValue).toString();

                ResultSet rs = stmt.executeQuery(strSQL);
                while (rs.next()) {
                    Vector rec_vector = new Vector();
                    rec_vector.addElement(rs.getString(1));
                    rec_vector.addElement(rs.getString(2));
                    rec_vector.addElement(rs.getString(3));
                    rec_vector.addElement(rs.getString(4));
                    result.addElement(rec_vector);
                }
                stmt.close();
                return result;
            } catch (Exception e) {
                log.debug(e);
                return null;
            }
        }
        Node textNode = null;
        Element itemEle = null;
        int indexValue = -1;
        int userID = -1;
        String wsarName = null;
        String wsName = null;
        String roleName = null;
        Vector mVector;
        // Maps the ITEM_ column names onto XML element names, ignoring case; any other name is
        // used unchanged as an element name.
        if (vIndex.equalsIgnoreCase(ITEM_USERID)) {
            vIndex = "UserID";
        } else if (vIndex.equalsIgnoreCase(ITEM_WSARNAME)) {
            vIndex = "WSARName";
        } else if (vIndex.equalsIgnoreCase(ITEM_WSNAME)) {
            vIndex = "WSName";
        } else if (vIndex.equalsIgnoreCase(ITEM_ROLENAME)) {
            vIndex = "RoleName";
        }
        NodeList tmpList = userDoc.getElementsByTagName("Item");
        for (int i = 0; i < tmpList.getLength(); i++) {
            itemEle = (Element) tmpList.item(i);
            mVector = new Vector();
            NodeList childList = itemEle.getElementsByTagName(vIndex);
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }
            Element indexEle = (Element) childList.item(0);
            textNode = indexEle.getFirstChild();
            if (null != textNode) {
                // The chosen element's text is parsed as an int, so only a field with numeric text
                // can be matched; non-numeric text throws NumberFormatException.
                indexValue = Integer.parseInt(textNode.getNodeValue());
            }
            if (indexValue != vValue) continue;

            childList = itemEle.getElementsByTagName("UserID");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }

            Element userIDEle = (Element) childList.item(0);
            textNode = userIDEle.getFirstChild();
            if (null != textNode) {
                userID = Integer.parseInt(textNode.getNodeValue());
                mVector.addElement(new Integer(userID));
            }

            childList = itemEle.getElementsByTagName("WSARName");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }

            Element wsarNameEle = (Element) childList.item(0);
            textNode = wsarNameEle.getFirstChild();
            if (null != textNode) {
                wsarName = textNode.getNodeValue();
                mVector.addElement(wsarName);
            }

            childList = itemEle.getElementsByTagName("WSName");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }

            Element wsNameEle = (Element) childList.item(0);
            textNode = wsNameEle.getFirstChild();
            if (null != textNode) {
                wsName = textNode.getNodeValue();
                mVector.addElement(wsName);
            }

            childList = itemEle.getElementsByTagName("RoleName");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }

            Element roleNameEle = (Element) childList.item(0);
            textNode = roleNameEle.getFirstChild();
            if (null != textNode) {
                roleName = textNode.getNodeValue();
                mVector.addElement(roleName);
            }
            result.add(mVector);
        }
        return result;
    }

    /**
     * Collects the user ID of every assignment equal to the three names; SQL rows give IDs as
     * Strings and XML items give Integers. A failed query returns null, which makes
     * getUserIDsInRole throw NullPointerException when it reads the size.
     */
    private Vector getUserIDITEM(String vWSARName, String vWSName,
                                 String vRoleName) {
        Vector result = new Vector();
        if (useDataBase == true) {
            try {
                if (conn == null) {
                    conn = getConnection();
                }
                String strSQL = new StringBuffer().append("Select userid From ")
                        .append(JDBC_Database).append(" WHERE ").append(
                                ITEM_WSARNAME).append("=?")
                        .append(" And ").append(ITEM_WSNAME).append("=?")
                        .append(" And ").append(ITEM_ROLENAME)
                        .append("=?").toString();
                PreparedStatement stmt = conn.prepareStatement(strSQL,
                        ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_READ_ONLY);
                stmt.setString(1, vWSARName);
                stmt.setString(2, vWSName);
                stmt.setString(3, vRoleName);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    // Repeated assignments give repeated IDs; no duplicates are removed here or by
                    // the callers.
                    result.addElement(rs.getString(1));
                }
                stmt.close();
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        Node textNode = null;
        Element itemEle = null;
        int userID = -1;
        String wsarName = null;
        String wsName = null;
        String roleName = null;
        NodeList tmpList = userDoc.getElementsByTagName("Item");
        for (int i = 0; i < tmpList.getLength(); i++) {
            itemEle = (Element) tmpList.item(i);

            NodeList childList = itemEle.getElementsByTagName("WSARName");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }

            Element wsarNameEle = (Element) childList.item(0);
            textNode = wsarNameEle.getFirstChild();
            if (null != textNode) {
                wsarName = textNode.getNodeValue();
            }
            // Names compare case-insensitively, and the user ID is read last, only for items whose
            // three names all matched.
            if (!wsarName.equalsIgnoreCase(vWSARName)) continue;

            childList = itemEle.getElementsByTagName("WSName");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }

            Element wsNameEle = (Element) childList.item(0);
            textNode = wsNameEle.getFirstChild();
            if (null != textNode) {
                wsName = textNode.getNodeValue();
            }
            if (!wsName.equalsIgnoreCase(vWSName)) continue;

            childList = itemEle.getElementsByTagName("RoleName");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }

            Element roleNameEle = (Element) childList.item(0);
            textNode = roleNameEle.getFirstChild();
            if (null != textNode) {
                roleName = textNode.getNodeValue();
            }
            if (!roleName.equalsIgnoreCase(vRoleName)) continue;

            childList = itemEle.getElementsByTagName("UserID");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }

            Element userIDEle = (Element) childList.item(0);
            textNode = userIDEle.getFirstChild();
            if (null != textNode) {
                userID = Integer.parseInt(textNode.getNodeValue());
            }
            result.add(new Integer(userID));
        }
        return result;
    }

    /**
     * Example: "shop.OrderService.clerk" is split into "shop", "OrderService" and "clerk", and
     * each matching assignment contributes one ID.
     */
    public int[] getUserIDsInRole(String roleName) throws Exception {
        Vector roleVect = parseRole(roleName);
        String vWSARName = (String) roleVect.elementAt(0);
        String vWSName = (String) roleVect.elementAt(1);
        String vRole = (String) roleVect.elementAt(2);

        Vector roleUserID = getUserIDITEM(vWSARName, vWSName, vRole);

        int[] result = new int[roleUserID.size()];
        for (int i = 0; i < result.length; i++) {
            // String.valueOf then parseInt converts either element type, Integer from XML or
            // String from SQL, into an int.
            result[i] = Integer.parseInt(String.valueOf(roleUserID.elementAt(i)));
        }
        return result;
    }

    /**
     * IDs that the UserManager no longer knows are skipped, so the result may hold fewer names
     * than there are assignments.
     */
    public Vector getUserNamesInRole(String roleName) throws Exception {
        int[] userID = getUserIDsInRole(roleName);
        Vector userName = new Vector();
        for (int i = 0; i < userID.length; i++) {
            String s = userManager.getUserName(userID[i]);
            if (s != null) {
                userName.addElement(s);
            }
        }
        return userName;
    }

    /**
     * An unknown user name returns null here, while the assign and delete paths throw for the same
     * input.
     */
    public Vector getUserPlayingRoleNames(String userName) throws Exception {
        int vUserID = userManager.getUserID(userName);
        if (vUserID == -1) {
            return null;
        }
        return this.getUserPlayingRoleNames(vUserID);
    }

    /**
     * Null means either no assignments or a failed SQL lookup; callers cannot tell the two apart.
     */
    public Vector getUserPlayingRoleNames(int userID) throws Exception {
        Vector vect = getItemValue(ITEM_USERID, userID);
        if (vect == null || vect.size() == 0) {
            return null;
        }

        Vector vectRole = new Vector();

        for (int i = 0; i < vect.size(); i++) {
            Vector v = (Vector) vect.elementAt(i);

            // Rejoins positions 1 to 3 with dots, so the row [7, "shop", "OrderService", "clerk"]
            // gives "shop.OrderService.clerk", the same form parseRole splits.
            vectRole.addElement(new StringBuffer().append((String) v
                    .elementAt(1)).append(".").append((String) v.elementAt(2))
                                .append(".").append((String) v.elementAt(3)).
                                toString());
        }

        return vectRole;
    }

    public boolean isUserInRole(String userName, String roleName) throws
            Exception {
        return false;
    }

    public boolean isUserInRole(int userID, String roleName) throws Exception {
        return false;
    }

    /**
     * Splits at the first two dots only, so the third part keeps any further dots: "a.b.c.d" gives
     * ["a", "b", "c.d"], "a.b" gives ["a", "b"], "a..c" gives ["a", "", "c"]. A null argument
     * throws NullPointerException at toCharArray.
     */
    public static Vector parseRole(String vrole) {
        Vector rolename = new Vector();

        char[] chars = vrole.toCharArray();
        int start = 0;
        int number = 0;

        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '.') {
                rolename.addElement(String.copyValueOf(chars, start, i - start));
                start = i + 1;

                // Stopping after the second dot is what leaves the remaining dots inside the role
                // part.
                if (++number == 2) {
                    break;
                }
            }
        }

        // The text after the last split point is always added, so the vector holds one to three
        // elements and never more; "" yields [""].
        rolename.addElement(String.copyValueOf(chars, start,
                                               chars.length - start));

        return rolename;
    }

    public int[] queryUserIDsInRole(String roleName) throws Exception {
        return null;
    }

    public Vector queryUserNamesInRole(String roleName) throws Exception {
        return null;
    }

    public Vector queryUserPlayingRoleNames(String userName) throws Exception {
        return null;
    }

    public Vector queryUserPlayingRoleNames(int userID) throws Exception {
        return null;
    }

    /**
     * Replaces the assignment oldVect with newVect; both must hold exactly four elements, else it
     * returns silently, and element 0 of each must be an Integer or the cast throws
     * ClassCastException.
     */
    private void setItemValue(Vector oldVect, Vector newVect) throws Exception {
        if ((oldVect == null) || (newVect == null) || oldVect.size() != 4
                || newVect.size() != 4) {
            return;
        }
        int vUserID = -1;
        String vWSARName = null;
        String vWSName = null;
        String vRoleName = null;
        if (useDataBase == true) {
            try {
                if (conn == null) {
                    conn = getConnection();
                }

                // One UPDATE with the new values as parameters 1 to 4 and the old tuple as the
                // WHERE parameters 5 to 8; every row equal to the old tuple is changed.
                String strSQL = new StringBuffer().append("Update ").append(
                        JDBC_Database).append(" Set ").append(ITEM_USERID)
                        .append("=?").append(" , ").append(
                                ITEM_WSARNAME).append("=?")
                        .append(" , ").append(ITEM_WSNAME).append("=?").
                        append(" , ").append(ITEM_ROLENAME).
                        append("=?").toString();

                strSQL = new StringBuffer().append(strSQL).append(" Where ")
                        .append(ITEM_USERID).append("=?").append(
                                " AND ").append(ITEM_WSARNAME).append(
                                "=?").append(" AND ").append(
                                ITEM_WSNAME).append("=?").append(
                                " AND ").append(ITEM_ROLENAME).append("=?").
                        toString();

                PreparedStatement stmt = conn.prepareStatement(strSQL,
                        ResultSet.TYPE_SCROLL_SENSITIVE,
                        ResultSet.CONCUR_UPDATABLE);

                vUserID = ((Integer) newVect.elementAt(0)).intValue();
                vWSARName = (String) newVect.elementAt(1);
                vWSName = (String) newVect.elementAt(2);
                vRoleName = (String) newVect.elementAt(3);
                stmt.setInt(1, vUserID);
                stmt.setString(2, vWSARName);
                stmt.setString(3, vWSName);
                stmt.setString(4, vRoleName);

                vUserID = ((Integer) oldVect.elementAt(0)).intValue();
                vWSARName = (String) oldVect.elementAt(1);
                vWSName = (String) oldVect.elementAt(2);
                vRoleName = (String) oldVect.elementAt(3);
                stmt.setInt(5, vUserID);
                stmt.setString(6, vWSARName);
                stmt.setString(7, vWSName);
                stmt.setString(8, vRoleName);

                // Zero updated rows means the old tuple was not found and is reported as an
                // exception.
                if (stmt.executeUpdate() == 0) {
                    throw new Exception("The Error occurs when Server is " +
                                        "operating RBAC Database...");
                }
                stmt.close();
            } catch (Exception e) {
                log.debug(e);
                log
                        .info(Message
                                .getMessage("The Error occurs when Server is operating RBAC Database..."));
                throw e;
            }
            return;
        }

        Node textNode = null;
        Element itemEle = null;
        int userID = -1;
        String wsarName = null;
        String wsName = null;
        String roleName = null;
        NodeList tmpList = userDoc.getElementsByTagName("Item");
        for (int i = 0; i < tmpList.getLength(); i++) {
            itemEle = (Element) tmpList.item(i);

            // The old tuple is reloaded on each pass because a match overwrites these variables
            // with the new values; without this, items after a replaced one would be compared
            // against the new tuple.
            vUserID = ((Integer) oldVect.elementAt(0)).intValue();
            vWSARName = (String) oldVect.elementAt(1);
            vWSName = (String) oldVect.elementAt(2);
            vRoleName = (String) oldVect.elementAt(3);

            NodeList childList = itemEle.getElementsByTagName("UserID");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }
            Element userIDEle = (Element) childList.item(0);
            textNode = userIDEle.getFirstChild();
            if (null != textNode) {
                userID = Integer.parseInt(textNode.getNodeValue());
            }
            if (userID != vUserID) continue;

            childList = itemEle.getElementsByTagName("WSARName");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }

            Element wsarNameEle = (Element) childList.item(0);
            textNode = wsarNameEle.getFirstChild();
            if (null != textNode) {
                wsarName = textNode.getNodeValue();
            }
            if (!wsarName.equalsIgnoreCase(vWSARName)) continue;

            childList = itemEle.getElementsByTagName("WSName");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }
            Element wsNameEle = (Element) childList.item(0);
            textNode = wsNameEle.getFirstChild();
            if (null != textNode) {
                wsName = textNode.getNodeValue();
            }
            if (!wsName.equalsIgnoreCase(vWSName)) continue;

            childList = itemEle.getElementsByTagName("RoleName");
            if (null == childList || 0 == childList.getLength()) {
                continue;
            }
            Element roleNameEle = (Element) childList.item(0);
            textNode = roleNameEle.getFirstChild();
            if (null != textNode) {
                roleName = textNode.getNodeValue();
            }
            if (!roleName.equalsIgnoreCase(vRoleName)) continue;

            // update
            vUserID = ((Integer) newVect.elementAt(0)).intValue();
            vWSARName = (String) newVect.elementAt(1);
            vWSName = (String) newVect.elementAt(2);
            vRoleName = (String) newVect.elementAt(3);
            Element newEle = userDoc.createElement("Item");
            Element tmpEle = userDoc.createElement("UserID");
            newEle.appendChild(tmpEle);
            textNode = userDoc.createTextNode(String.valueOf(vUserID));
            tmpEle.appendChild(textNode);
            tmpEle = userDoc.createElement("WSARName");
            newEle.appendChild(tmpEle);
            textNode = userDoc.createTextNode(vWSARName);
            tmpEle.appendChild(textNode);
            tmpEle = userDoc.createElement("WSName");
            newEle.appendChild(tmpEle);
            textNode = userDoc.createTextNode(vWSName);
            tmpEle.appendChild(textNode);
            tmpEle = userDoc.createElement("RoleName");
            newEle.appendChild(tmpEle);
            textNode = userDoc.createTextNode(vRoleName);
            tmpEle.appendChild(textNode);

            // The new item takes the old one's place; because it is also named "Item", the live
            // list keeps its length and the scan continues with the next item.
            userDoc.getFirstChild().replaceChild(newEle, itemEle);
            // The file is rewritten after every replacement, so N matching items cause N full
            // writes, and a write failure stops the scan with earlier replacements already on
            // disk.
            try {
                FileOutputStream fout = new FileOutputStream(mFilePath);
                fout.write(DOMWriter.nodeToString(userDoc).getBytes());
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
}
