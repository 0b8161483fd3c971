/*
 * Starts the standalone web server on a temporary engine root and checks it over HTTP with service
 * archives (WSARs) zipped here around the Calc class. start writes the engine config, sets up
 * working copies left from an earlier run, points the engine at the config through a system
 * property and launches the server on a free port. The tests then check the WSDL, RPC overload
 * dispatch, document-style calls with attachments, fault mapping, and the deployer's start-up,
 * redeploy and undeploy behaviour, polling because the deployer runs on its own schedule. cleanUp
 * stops the deployer and deletes the root.
 */
package org.beltavex.soap.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.deploy.DeployManager;
import org.beltavex.soap.server.exception.DefaultExceptionHandler;
import org.beltavex.soap.server.exception.SOAPFaultException;
import org.beltavex.soap.server.transport.http.HTTPTransport;
import org.beltavex.soap.server.transport.http.HTTPTransportContext;
import org.beltavex.soap.server.transport.http.HttpServletResponseImpl;
import org.beltavex.soap.server.transport.http.StandAloneWebServer;
import org.beltavex.soap.util.FileUtil;
import org.beltavex.soap.util.TMConstants;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the standalone server (StandAloneWebServer.main on a free localhost port) on a temporary engine
 * root and drives it over HTTP with WSARs built here.
 */
public class StandAloneServerTest {

  /** The service class of the test WSARs. */
  public static class Calc {
    /**
     * Adds each element of b to a; with a 1 and b {2, 3} it returns 6.
     */
    public int add(int a, int[] b) {
      for (int i = 0; i < b.length; i++)
        a += b[i];
      return a;
    }

    public String echo(String s) {
      return "string:" + s;
    }

    public String echo(int i) {
      return "int:" + i;
    }

    /**
     * Always throws, so the test can see how a service exception becomes a Server fault.
     */
    public int fail(int code) {
      throw new IllegalStateException("boom " + code);
    }

    public SOAPElement[] upper(SOAPElement[] in) throws Exception {
      SOAPElement out = TMConstants.SOAPFACTORY_INSTANCE.createElement("upperResponse");
      out.addTextNode(in[0].getValue().toUpperCase());
      return new SOAPElement[] { out };
    }

    /**
     * Appends the text of the last attachment passed in to the first element, then upper-cases it;
     * with attachments 0 to 9 this yields FILE9.
     */
    public SOAPElement[] files(DataHandler[] files, SOAPElement[] in) throws Exception {
      return upper(new SOAPElement[] { in[0].addTextNode((String) files[files.length - 1].getContent()) });
    }
  }

  /**
   * Typing each int argument with xsi:type lets the server choose echo(int) over echo(String).
   */
  private static final String ENC = " xsi:type=\"xsd:int\"";

  private static File root;

  private static File deploy;

  private static String base;

  @BeforeClass
  public static void start() throws Exception {
    root = Files.createTempDirectory("engine").toFile();
    deploy = new File(root, "deploy");
    deploy.mkdir();
    File working = new File(root, "working");
    working.mkdir();
    File conf = new File(root, "conf");
    conf.mkdir();
    // The deploy and working directories are given relative to the root; an update interval of 100
    // makes the deployer notice archive changes quickly.
    write(new File(conf, "SoapEngine.config"), "<Configuration><Engine><Name>test</Name></Engine><Deployer>"
        + "<DeployerUpdateInterval>100</DeployerUpdateInterval><DeploySpace>deploy</DeploySpace>"
        + "<WorkSpace>working</WorkSpace></Deployer></Configuration>");
    // working copies of an earlier run: calc's archive was replaced while stopped, keep's was not
    FileUtil.inflate(wsar("calc.wsar", "calc", "old"), new File(working, "calc.wsar").getPath());
    new File(working, "calc.wsar").setLastModified(System.currentTimeMillis() - 60000);
    wsar("calc.wsar", "calc", "calc");
    FileUtil.inflate(wsar("keep.wsar", "keep", "keep"), new File(working, "keep.wsar").getPath());
    // Here it is the deployed keep archive that is backdated, leaving its working copy newer, so
    // start-up must keep that copy and the marker file inside it.
    new File(deploy, "keep.wsar").setLastModified(System.currentTimeMillis() - 60000);
    new File(working, "keep.wsar/marker").createNewFile();
    // The engine reads its config file from this property; clearing ConfigManager drops any config
    // already loaded.
    System.setProperty("org.beltavex.soap.server.engine.configfile", new File(conf, "SoapEngine.config").getPath());
    ConfigManager.getInstance().clear();
    // The socket is opened only to learn a free port number, then closed so the server can bind
    // it.
    ServerSocket free = new ServerSocket(0);
    base = "http://127.0.0.1:" + free.getLocalPort();
    free.close();
    StandAloneWebServer.main(new String[] { base.substring(base.lastIndexOf(':') + 1) });
  }

  @AfterClass
  public static void cleanUp() throws Exception {
    stopEngine(root);
  }

  /** Stops the deployer and removes the engine root (each test class has a JVM of its own). */
  public static void stopEngine(File dir) throws Exception {
    // After stopping the deployer it waits 300 ms before deleting the directories the deployer
    // works on.
    DeployManager.getInstance().stopAutoDeploy();
    Thread.sleep(300);
    FileUtil.deleteRecursive(dir);
  }

  @Test
  public void servesTheDeployedWSDL() throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base + "/services/calc?wsdl").openConnection();
    String wsdl = read(c.getInputStream());
    assertEquals(200, c.getResponseCode());
    assertTrue(wsdl, wsdl.contains("CalcBinding"));
    // The Content-Length header must equal the UTF-8 byte length of the WSDL text.
    assertEquals(wsdl.getBytes("UTF-8").length, c.getContentLength());
  }

  @Test
  public void rpcCallsMatchOverloadsByParameterTypes() throws Exception {
    String add = post("/calc", "<m:add xmlns:m=\"urn:calc\"><a" + ENC + ">1</a><b xsi:type=\"soapenc:Array\""
        + " soapenc:arrayType=\"xsd:int[2]\"><item" + ENC + ">2</item><item" + ENC + ">3</item></b></m:add>", 200);
    // a is 1 and the array holds 2 and 3, so addReturn must be 6.
    assertTrue(add, add.matches("(?s).*<addResponse.*<addReturn[^>]*>6</addReturn>.*"));
    assertTrue(post("/calc", "<m:echo xmlns:m=\"urn:calc\"><i" + ENC + ">5</i></m:echo>", 200).contains("int:5"));
    // a last header whose value ends with ';' is not continued past the blank line
    String echo = envelope("<m:echo xmlns:m=\"urn:calc\"><i" + ENC + ">6</i></m:echo>");
    // A raw HTTP/1.0 request whose last header, Cookie, ends with ';' before the blank line; the
    // server must not treat the body as part of that header, and reading to end of stream works
    // because the server closes the connection.
    try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)))) {
      socket.setSoTimeout(10000);
      socket.getOutputStream().write(("POST /services/calc HTTP/1.0\r\nContent-Type: text/xml; charset=UTF-8\r\n"
          + "Content-Length: " + echo.length() + "\r\nCookie: a=1;\r\n\r\n" + echo).getBytes("UTF-8"));
      assertTrue(read(socket.getInputStream()).contains("int:6"));
    }
    assertTrue(post("/calc", "<m:echo xmlns:m=\"urn:calc\"><s xsi:type=\"xsd:string\">x</s></m:echo>", 200)
        .contains("string:x"));
    // With xsi:nil the string argument arrives as null, which echo prints as string:null.
    assertTrue(post("/calc", "<m:echo xmlns:m=\"urn:calc\"><s xsi:type=\"xsd:string\" xsi:nil=\"true\"/></m:echo>", 200)
        .contains("string:null"));
  }

  @Test
  public void documentCallGetsAndReturnsBodyElements() throws Exception {
    assertTrue(post("/calc", "<upper>abc</upper>", 200).matches("(?s).*<upperResponse[^>]*>ABC</upperResponse>.*"));

    // an operation taking DataHandler[] first gets the first ten attachments
    SOAPMessage msg = MessageFactory.newInstance().createMessage();
    msg.getSOAPBody().addChildElement("files").addTextNode("file");
    // Eleven attachments carry the texts 0 to 10; the service's DataHandler[] parameter gets only
    // the first ten, so its last is 9.
    for (int i = 0; i < 11; i++)
      msg.addAttachmentPart(msg.createAttachmentPart("" + i, "text/plain"));
    ByteArrayOutputStream reply = new ByteArrayOutputStream();
    SOAPConnectionFactory.newInstance().createConnection().call(msg, base + "/services/calc").writeTo(reply);
    assertTrue(reply.toString("UTF-8"), reply.toString("UTF-8").contains(">FILE9</upperResponse>"));
  }

  @Test
  public void failuresComeBackAsFaults() throws Exception {
    String fault = post("/calc", "<m:fail xmlns:m=\"urn:calc\"><code" + ENC + ">7</code></m:fail>", 500);
    // A service exception answers 500 with a Server faultcode, the exception's class and message,
    // and an ExpNo attribute of 2.
    assertTrue(fault, fault.contains(":Server</faultcode>") && fault.contains("ExpNo=\"2\"")
        && fault.contains("java.lang.IllegalStateException") && fault.contains("boom 7"));
    assertTrue(post("/calc", "<m:nosuch xmlns:m=\"urn:calc\"/>", 500).contains("No WSDL operation"));
    assertTrue(post("/nosuch", "<m:add xmlns:m=\"urn:calc\"/>", 500).contains("No service found for /nosuch"));

    // a Client fault is a 400
    MessageContext mc = new MessageContext();
    new DefaultExceptionHandler().process(new SOAPFaultException("bad", null, "Client"), mc);
    HTTPTransportContext ctx = new HTTPTransportContext();
    HttpServletResponseImpl res = new HttpServletResponseImpl();
    ctx.setHttpServletResponse(res);
    new HTTPTransport().postProcess(ctx, mc);
    assertEquals(400, res.getStatus());
  }

  @Test
  public void startDeploysArchivesNewerThanTheirWorkingCopies() throws Exception {
    // /calc comes from the newer archive and /keep from its kept working copy, while the old calc
    // URL /old is not served.
    assertTrue(served("/calc") && served("/keep"));
    assertFalse(served("/old"));
    // keep was not deployed again, which would have replaced its working copy
    assertTrue(new File(root, "working/keep.wsar/marker").exists());
  }

  @Test
  public void autoDeployerDeploysRedeploysAndUndeploys() throws Exception {
    // an archive whose descriptor names another service is refused, an upper-case one does not
    // stop the deployer
    wsar("bad.wsar", "other", "bad");
    wsar("UP.WSAR", "UP", "up");
    File calc2 = wsar("calc2.wsar", "calc2", "calc2");
    waitFor("/calc2", true);
    File failed = new File(deploy, "deploy_failed");
    // Polls for up to 10 s until deploy_failed holds two entries, one for each refused archive.
    for (int i = 0; i < 100 && !(failed.exists() && 2 == failed.list().length); i++)
      Thread.sleep(100);
    assertEquals(2, failed.list().length);
    assertFalse(new File(root, "working/bad.wsar").exists() || served("/bad") || served("/up"));

    // Rewriting calc2.wsar with URL /calc3 is a redeploy, so /calc2 must stop being served.
    wsar("calc2.wsar", "calc2", "calc3");
    waitFor("/calc3", true);
    assertFalse(served("/calc2"));

    // Deleting the archive undeploys the service and removes its working copy.
    calc2.delete();
    waitFor("/calc3", false);
    assertFalse(new File(root, "working/calc2.wsar").exists());
  }

  /**
   * Polls every 100 ms, up to 100 times, until the path's served state matches, then asserts it
   * once more so a timeout fails with the path in the message.
   */
  private static void waitFor(String path, boolean served) throws Exception {
    for (int i = 0; i < 100 && served(path) != served; i++)
      Thread.sleep(100);
    assertEquals(path, served, served(path));
  }

  /**
   * Asks for the WSDL under /x plus the path; a 200 counts as served, and any other status or an
   * IOException counts as not served.
   */
  private static boolean served(String path) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base + "/x" + path + "?wsdl").openConnection();
    try {
      return 200 == c.getResponseCode();
    } catch (java.io.IOException ex) {
      return false;
    }
  }

  /**
   * Wraps the body in an envelope, posts it, asserts the status and reads the error stream when
   * the expected status is not 200, since getInputStream throws for error statuses.
   */
  private static String post(String path, String body, int status) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base + "/services" + path).openConnection();
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
    OutputStream out = c.getOutputStream();
    out.write(envelope(body).getBytes("UTF-8"));
    out.close();
    assertEquals(status, c.getResponseCode());
    return read(status == 200 ? c.getInputStream() : c.getErrorStream());
  }

  /**
   * Declares the soapenv, xsi, xsd and soapenc prefixes the test bodies use in their xsi:type and
   * arrayType attributes.
   */
  private static String envelope(String body) {
    return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
        + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
        + " xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\"><soapenv:Body>" + body
        + "</soapenv:Body></soapenv:Envelope>";
  }

  private static String read(InputStream in) throws Exception {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    FileUtil.copy(in, bos, true, true);
    return bos.toString("UTF-8");
  }

  private static void write(File f, String text) throws Exception {
    FileOutputStream out = new FileOutputStream(f);
    out.write(text.getBytes("UTF-8"));
    out.close();
  }

  /** Drops deploy/&lt;file&gt; for the service name, served at /&lt;url&gt;. */
  private static File wsar(String file, String service, String url) throws Exception {
    File tmp = new File(root, "tmp.zip");
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(tmp));
    zip.putNextEntry(new ZipEntry("META-INF/service.xml"));
    zip.write(("<Deployment><Service Name=\"" + service + "\"><WSDL>META-INF/calc.wsdl</WSDL><Transports>"
        + "<Transport Type=\"http\"><Parameter Name=\"URLPattern\" Value=\"/" + url + "\"/></Transport></Transports>"
        + "<Provider Type=\"java\"><Parameter Name=\"ClassName\" Value=\"" + Calc.class.getName() + "\"/>"
        + "</Provider></Service></Deployment>").getBytes("UTF-8"));
    zip.putNextEntry(new ZipEntry("META-INF/calc.wsdl"));
    InputStream wsdl = StandAloneServerTest.class.getResourceAsStream("calc.wsdl");
    FileUtil.copy(wsdl, zip, true, false);
    zip.close();
    File f = new File(deploy, file);
    tmp.renameTo(f);
    return f;
  }
}
