/*
 * Runs the standalone server with a shop archive placed in the deploy directory and sends SOAP
 * envelopes over HTTP to check login and role-based access to the add and echo operations. Each
 * envelope is either plain or secured with a UsernameToken or a signed X.509 token. start writes
 * two configs that differ only in where users and role assignments live: SoapEngine.config uses
 * the XML files GlobalUser.xml and Role.xml, and db.config uses a PostgreSQL database. Each call
 * returns its HTTP status and body, and accessIs checks the whole matrix for alice, bob and the
 * guest. Tests undo their role changes, and storesInPostgreSQL switches back to the XML config in
 * finally, because all tests share one server.
 */
package org.beltavex.soap.server.rbac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.beltavex.soap.server.SOAPEngine;
import org.beltavex.soap.server.StandAloneServerTest;
import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.secmanager.RBACManager;
import org.beltavex.soap.server.secmanager.TestKeys;
import org.beltavex.soap.server.secmanager.UserManagerTest;
import org.beltavex.soap.server.transport.http.StandAloneWebServer;
import org.beltavex.soap.soapsec.SOAPSecurity;
import org.beltavex.soap.soapsec.Signature;
import org.beltavex.soap.soapsec.securitytoken.UsernameToken;
import org.beltavex.soap.soapsec.securitytoken.X509CertToken;
import org.beltavex.soap.util.FileUtil;
import org.beltavex.soap.util.SOAPUtils;
import org.beltavex.soap.util.Constants;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the standalone server with a WSAR whose service.xml runs the SOAPSecHandler, the
 * AuthenHandler (password, X.509 and guest login modules) and an RBAC with a senior role (add)
 * above a junior role (echo), which a DSD set keeps from being active together; alice (also
 * CN=Partner) is senior, bob and the guest are junior.
 */
public class SecuredServiceTest {

  /**
   * a is sent as an int and b as a SOAP-encoded int array with one item; only the senior role is
   * granted add.
   */
  private static final String ADD = "<m:add xmlns:m=\"urn:calc\"><a xsi:type=\"xsd:int\">1</a><b xsi:type="
      + "\"soapenc:Array\" soapenc:arrayType=\"xsd:int[1]\"><item xsi:type=\"xsd:int\">2</item></b></m:add>";

  private static final String ECHO = "<m:echo xmlns:m=\"urn:calc\"><s xsi:type=\"xsd:string\">x</s></m:echo>";

  /**
   * The role name used by the RBACManager joins the shop, shop and senior of the Role.xml items
   * with dots.
   */
  private static final String SENIOR = "shop.shop.senior";

  private static File root;

  private static File conf;

  private static String base;

  @BeforeClass
  public static void start() throws Exception {
    root = TestKeys.makeRoot();
    conf = new File(root, "conf");
    // working and deploy must exist before the server starts, and the archive is put into deploy
    // before then.
    new File(root, "working").mkdir();
    File deploy = new File(root, "deploy");
    deploy.mkdir();
    // The last two arguments finish each device's Type attribute and add its child elements, e.g.
    // XML"><FileName>Role.xml</FileName>, and config closes the element.
    config("SoapEngine.config", "XML\"><FileName>GlobalUser.xml</FileName>", "XML\"><FileName>Role.xml</FileName>");
    // Both database devices log in as UserManagerTest.USER with an empty password.
    String db = "<Driver>org.postgresql.Driver</Driver><URL>" + UserManagerTest.URL + "</URL><Username>"
        + UserManagerTest.USER + "</Username><Password/>";
    config("db.config", "Database\">" + db, "Database\">" + db);
    // UserID 0 is the guest, with no password; alice's DN is CN=Partner, which is what lets the
    // partner certificate log her in; bob has no DN.
    write(new File(conf, "GlobalUser.xml"), "<Users><User UserID=\"0\" UserName=\"guest\"/>"
        + "<User UserID=\"911\" UserName=\"alice\" Password=\"alicepw\" DN=\"CN=Partner\"/>"
        + "<User UserID=\"912\" UserName=\"bob\" Password=\"bobpw\"/></Users>");
    // alice (911) is senior, and bob (912) and the guest (0) are junior.
    write(new File(conf, "Role.xml"), "<UserRoles>" + item(911, "senior") + item(912, "junior")
        + item(0, "junior") + "</UserRoles>");
    wsar(new File(deploy, "shop.wsar"));
    ServerSocket free = new ServerSocket(0);
    base = "http://127.0.0.1:" + free.getLocalPort();
    free.close();
    // Only the port after the last colon is passed to the server.
    StandAloneWebServer.main(new String[] {base.substring(base.lastIndexOf(':') + 1)});
  }

  @AfterClass
  public static void cleanUp() throws Exception {
    StandAloneServerTest.stopEngine(root);
  }

  @Test
  public void loginByPasswordCertificateOrAsGuest() throws Exception {
    // A digest token and the signed partner certificate both log alice in, which shows in add,
    // since only senior may call it.
    assertEquals("200", call(user("alice", "alicepw", UsernameToken.TYPE_PW_DIGEST), ADD)[0]);
    assertEquals("200", call(signed("partner.cer"), ADD)[0]);
    // a token that no module accepts is refused, not taken for a guest
    fault("LoginFailedException", call(user("alice", "bobpw", UsernameToken.TYPE_PW_DIGEST), ECHO));
    // An unknown user name is refused like a wrong password.
    fault("LoginFailedException", call("nobody", "alicepw", ECHO));
    // stranger.cer is signed with the partner key as well, but it matches no user, so it is
    // refused.
    fault("LoginFailedException", call(signed("stranger.cer"), ECHO));
    // A call with no security header at all runs as the guest, who may call echo.
    assertEquals("200", call(null, null, ECHO)[0]);
  }

  @Test
  public void operationsFollowTheRoleHierarchy() throws Exception {
    // With no changes, bob is only junior, so his add is denied.
    accessIs("500");
  }

  @Test
  public void assignmentsTakeEffectOnTheNextCall() throws Exception {
    RBACManager rm = ConfigManager.getInstance().getRBACManager();
    // Assigning senior to bob through the running RBACManager lets him call add on the very next
    // request.
    rm.asignUserToRole("bob", SENIOR);
    accessIs("200");
    // A new RBACManager read straight from Role.xml sees bob's 912 next to alice's 911, so the
    // assignment was written to the file.
    assertArrayEquals(new int[] {911, 912}, new RBACManager(new File(conf, "Role.xml").getPath())
        .getUserIDsInRole(SENIOR));
    // Taking the assignment back returns bob to junior; it must be undone because Role.xml is
    // shared by the other tests.
    rm.deleteUserToRoleAsignment("bob", SENIOR);
    accessIs("500");
  }

  @Test
  public void storesInPostgreSQL() throws Exception {
    // Deletes any rows for the same IDs, names or WSAR before inserting, and runs again in
    // finally, so leftovers from a run that failed don't clash with the inserts.
    String clean = "DELETE FROM tbUser WHERE UserID IN (911, 912) OR UserName IN ('alice', 'bob');"
        + "DELETE FROM tbUserRole WHERE wsarname='shop';";
    sql(clean + "INSERT INTO tbUser VALUES (911, 'alice', 'alicepw', NULL), (912, 'bob', 'bobpw', NULL);"
        + "INSERT INTO tbUserRole VALUES (911, 'shop', 'shop', 'senior'), (912, 'shop', 'shop', 'junior'),"
        + " (0, 'shop', 'shop', 'junior')");
    // From here on users and role assignments come from the database and not from the XML files.
    useConfig("db.config");
    try {
      // A wrong password is refused against the database users as well.
      fault("LoginFailedException", call("alice", "bobpw", ECHO));
      accessIs("500");
      ConfigManager.getInstance().getRBACManager().asignUserToRole("bob", SENIOR);
      accessIs("200");
      // The assignment made through the RBACManager is read back from the database.
      assertArrayEquals(new int[] {911, 912}, ConfigManager.getInstance().getRBACManager().getUserIDsInRole(SENIOR));
    } finally {
      // The XML config is restored before the rows are removed, so later tests run against the
      // files again.
      useConfig("SoapEngine.config");
      sql(clean);
    }
  }

  private static void sql(String statements) throws Exception {
    Connection c = UserManagerTest.userDatabase();
    // All statements go through one execute call; the PostgreSQL driver accepts several statements
    // separated by semicolons.
    c.createStatement().execute(statements);
    c.close();
  }

  /** alice (senior) and the guest (junior) call echo and add; bob's add gets the given status. */
  private static void accessIs(String bobAdd) throws Exception {
    assertEquals("200", call("alice", "alicepw", ADD)[0]);
    assertEquals("200", call("alice", "alicepw", ECHO)[0]);
    assertEquals("200", call("bob", "bobpw", ECHO)[0]);
    // Whether bob may call add is decided by the RBAC; a denial is a fault that names the
    // operation.
    if ("200".equals(bobAdd))
      assertEquals("200", call("bob", "bobpw", ADD)[0]);
    else
      fault("Access denied. Operation = add", call("bob", "bobpw", ADD));
    assertEquals("200", call(null, null, ECHO)[0]);
    // The guest is only junior, so add is denied.
    fault("Access denied. Operation = add", call(null, null, ADD));
  }

  private static void fault(String text, String[] response) {
    // A fault must come back as HTTP 500 with the text in its body; the body is the assertion
    // message, so a mismatch shows what the server returned.
    assertTrue(response[1], "500".equals(response[0]) && response[1].contains(text));
  }

  /** Loads the given configuration and makes the service's RBAC be built again. */
  private static void useConfig(String name) throws Exception {
    // ConfigManager reads its path from this property, so the property is set before clear, and
    // clear comes before load so that load reads the new file.
    System.setProperty(Constants.PROPERTY_NAME_CONFIG_FILE_PATH, new File(conf, name).getPath());
    ConfigManager.getInstance().clear();
    ConfigManager.getInstance().load();
    SOAPEngine.getInstance().getServiceManager().removeWebServiceObject("shop");
  }

  private static SOAPSecurity user(String name, String password, String type) {
    SOAPSecurity sec = new SOAPSecurity();
    sec.addSecurityToken(new UsernameToken(name, password, type));
    return sec;
  }

  /** The given certificate of CN=Partner with a body signature by the partner's key. */
  private static SOAPSecurity signed(String certFile) throws Exception {
    // other.jks, with store and key password storepw, holds the partner's private key; the
    // certificate comes from certFile, so even the stranger certificate is signed with the partner
    // key.
    KeyStore ks = KeyStore.getInstance("JKS");
    ks.load(new FileInputStream(new File(conf, "other.jks")), "storepw".toCharArray());
    X509CertToken token = new X509CertToken((X509Certificate) CertificateFactory
        .getInstance("X.509").generateCertificate(new FileInputStream(new File(conf, certFile))));
    token.setSignKey(ks.getKey("partner", "storepw".toCharArray()));
    token.setSignKeyName("partner");
    SOAPSecurity sec = new SOAPSecurity();
    sec.addSecurityToken(token);
    // The body signature refers to this token, so the server verifies it with the certificate the
    // token carries.
    sec.addSignature(new Signature(token));
    return sec;
  }

  /** Posts the body with a PasswordText UsernameToken when a user is given. */
  private static String[] call(String name, String password, String body) throws Exception {
    // A null name sends the body with no security header at all, which the guest login module
    // accepts.
    return call(null == name ? null : user(name, password, UsernameToken.TYPE_PW_TEXT), body);
  }

  /** Posts the body secured by sec, if any; returns the HTTP status and the response. */
  private static String[] call(SOAPSecurity sec, String body) throws Exception {
    // The envelope declares the xsi, xsd and soapenc prefixes that the ADD and ECHO bodies use.
    String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
        + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
        + " xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\"><soapenv:Header/><soapenv:Body>" + body
        + "</soapenv:Body></soapenv:Envelope>";
    if (null != sec) // secured as the client's SOAPSecHandler does: the message as SAAJ writes it
      envelope = sec.getSoapSecMessage(SOAPUtils.soapMessageToString(SOAPUtils.stringToSOAPMessage(envelope)));
    HttpURLConnection c = (HttpURLConnection) new URL(base + "/services/shop").openConnection();
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
    OutputStream out = c.getOutputStream();
    out.write(envelope.getBytes("UTF-8"));
    out.close();
    int status = c.getResponseCode();
    // An error status carries its body on the error stream; when that stream is null the body is
    // returned as an empty string.
    InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream();
    return new String[] {String.valueOf(status), null == in ? "" : new String(in.readAllBytes(), "UTF-8")};
  }

  /**
   * One Role.xml assignment, always in WSAR shop and service shop.
   */
  private static String item(int userID, String role) {
    return "<Item><UserID>" + userID + "</UserID><WSARName>shop</WSARName><WSName>shop</WSName><RoleName>"
        + role + "</RoleName></Item>";
  }

  /** Writes a configuration whose user and RBAC devices have the given Type and children. */
  private static void config(String name, String userDevice, String rbacDevice) throws Exception {
    // Both devices use the secmanager classes, and the handler types soapsec and authen name the
    // classes that the archive's handlers refer to by type.
    String sm = "ClassName=\"org.beltavex.soap.server.secmanager.";
    write(new File(conf, name), "<Configuration><Engine><Name>test</Name></Engine><Deployer>"
        + "<DeployerUpdateInterval>100</DeployerUpdateInterval><DeploySpace>deploy</DeploySpace>"
        + "<WorkSpace>working</WorkSpace></Deployer><CredManager>" + TestKeys.KEYSTORE_DEVICE + "</CredManager><HandlerFactory>"
        + "<Handler Type=\"soapsec\" ClassName=\"org.beltavex.soap.server.handler.SOAPSecHandler\"/>"
        + "<Handler Type=\"authen\" ClassName=\"org.beltavex.soap.server.handler.AuthenHandler\"/></HandlerFactory>"
        + "<UserManager><UserDevice " + sm + "UserManager\" Type=\"" + userDevice + "</UserDevice></UserManager>"
        + "<RBACManager><RBACDevice " + sm + "RBACManager\" Type=\"" + rbacDevice + "</RBACDevice></RBACManager></Configuration>");
  }

  private static void write(File f, String text) throws Exception {
    FileOutputStream out = new FileOutputStream(f);
    out.write(text.getBytes("UTF-8"));
    out.close();
  }

  private static void wsar(File f) throws Exception {
    // The archive is written under root first and then moved into deploy once the zip has been
    // closed.
    File tmp = new File(root, "tmp.zip");
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(tmp));
    zip.putNextEntry(new ZipEntry("META-INF/service.xml"));
    // %1$s is used twice, so each module name fills both the Name and the class, e.g. Password
    // gives PasswordLoginModule.
    String module = "<LoginModule Name=\"%1$s\" ClassName=\"org.beltavex.soap.authen.%1$sLoginModule\"/>";
    // senior is granted add and lists junior as its immediate descendant, which is how alice also
    // gets echo; junior is granted only echo.
    zip.write(("<Deployment><Service Name=\"shop\"><WSDL>META-INF/calc.wsdl</WSDL><Transports>"
        + "<Transport Type=\"http\"><Parameter Name=\"URLPattern\" Value=\"/shop\"/></Transport></Transports>"
        + "<Provider Type=\"java\"><Parameter Name=\"ClassName\" Value=\"" + StandAloneServerTest.Calc.class.getName()
        + "\"/></Provider><Handlers><Handler Type=\"soapsec\"/><Handler Type=\"authen\"><Parameter Name=\"LoginModules\">"
        + String.format(module, "Password") + String.format(module, "X509Cert") + String.format(module, "Guest")
        + "</Parameter></Handler></Handlers><RBAC Type=\"rbac\"><Parameter Name=\"RBACConfig\"><Roles>"
        + "<Role Name=\"senior\"><GrantedPermissions><Permission OperationName=\"add\"/></GrantedPermissions>"
        + "<ImmediateDescendants><RoleName>junior</RoleName></ImmediateDescendants></Role>"
        + "<Role Name=\"junior\"><GrantedPermissions><Permission OperationName=\"echo\"/></GrantedPermissions></Role>"
        + "</Roles><DynamicSeparationOfDuties><DynamicSeparationOfDuty Name=\"one\" Cardinality=\"2\"><RoleSet>"
        + "<RoleName>senior</RoleName><RoleName>junior</RoleName></RoleSet></DynamicSeparationOfDuty>"
        + "</DynamicSeparationOfDuties></Parameter></RBAC></Service></Deployment>").getBytes("UTF-8"));
    zip.putNextEntry(new ZipEntry("META-INF/calc.wsdl"));
    FileUtil.copy(StandAloneServerTest.class.getResourceAsStream("calc.wsdl"), zip, true, false);
    zip.close();
    tmp.renameTo(f);
  }
}
