package org.beltavex.soap.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.tools.ToolProvider;
import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.encoding.XMLType;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.client.handler.BasicHandler;
import org.beltavex.soap.server.SOAPEngine;
import org.beltavex.soap.server.StandAloneServerTest;
import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.transport.http.StandAloneWebServer;
import org.beltavex.soap.util.FileUtil;
import org.beltavex.soap.util.SOAPUtils;
import org.beltavex.soap.wsdl.wsdl2java.WSDL2Java;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Client programs against the standalone server (started on a free 127.0.0.1 port) with a WSAR of
 * the Calc service below and calc.wsdl.
 */
public class ClientTest {

  /** The service class of the WSAR. */
  public static class Calc {
    public int add(int a, int b) {
      return a + b;
    }

    public int add(int a, int b, int c) {
      return a + b + c;
    }

    public String add(String a, String b) {
      return a + b;
    }

    public int sum(int[] values) {
      int s = 0;
      for (int i = 0; i < values.length; i++)
        s += values[i];
      return s;
    }

    public int fail(int a) {
      throw new IllegalStateException("boom " + a);
    }

    public String attach(DataHandler[] files, String name) throws Exception {
      for (int i = 0; null != files[i]; i++)
        name += ":" + files[i].getContent();
      return name;
    }
  }

  /** Server handler giving the request's header back upper-cased in the response. */
  public static class HeaderEcho extends org.beltavex.soap.server.handler.BasicHandler {
    public void postProcess(org.beltavex.soap.server.MessageContext mc) throws Exception {
      if (null == mc.getRequestMessage().getSOAPHeader())
        return;
      SOAPHeaderElement h = (SOAPHeaderElement) mc.getRequestMessage().getSOAPHeader().examineAllHeaderElements().next();
      mc.getResponseMessage().getSOAPPart().getEnvelope().addHeader().addHeaderElement(h.getElementName())
          .addTextNode(h.getValue().toUpperCase());
    }
  }

  /** The endpoint interface of the dynamic proxy. */
  public interface CalcPort extends Remote {
    int add(int a, int b) throws RemoteException;

    int sum(int[] values) throws RemoteException;
  }

  /** Client handler writing down each call as "name.stage". */
  public static class Recorder extends BasicHandler {
    static List events = new ArrayList();

    public boolean handleRequest(MessageContext mc) {
      return events.add(mHi.getHandlerConfig().get("name") + ".request");
    }

    public boolean handleResponse(MessageContext mc) {
      return events.add(mHi.getHandlerConfig().get("name") + ".response");
    }

    public boolean handleFault(MessageContext mc) {
      return events.add(mHi.getHandlerConfig().get("name") + ".fault");
    }
  }

  private static final String NS = "http://client.example/calc";

  private static final QName PORT = new QName("CalcPort");

  private static File root;

  private static String base;

  @BeforeClass
  public static void start() throws Exception {
    root = Files.createTempDirectory("client").toFile();
    File conf = new File(root, "conf");
    conf.mkdir();
    new File(root, "working").mkdir();
    new File(root, "deploy").mkdir();
    ServerSocket free = new ServerSocket(0);
    base = "http://127.0.0.1:" + free.getLocalPort() + "/services/clientcalc";
    free.close();
    write(new File(conf, "SoapEngine.config"), ("<Configuration><Engine><Name>test</Name></Engine><Deployer>"
        + "<DeployerUpdateInterval>100</DeployerUpdateInterval><DeploySpace>deploy</DeploySpace>"
        + "<WorkSpace>working</WorkSpace></Deployer><HandlerFactory><Handler Type=\"echo\" ClassName=\""
        + HeaderEcho.class.getName() + "\"/></HandlerFactory></Configuration>").getBytes("UTF-8"));
    ByteArrayOutputStream wsar = new ByteArrayOutputStream();
    ZipOutputStream zip = new ZipOutputStream(wsar);
    zip.putNextEntry(new ZipEntry("META-INF/service.xml"));
    zip.write(("<Deployment><Service Name=\"clientcalc\"><WSDL>META-INF/calc.wsdl</WSDL><Transports><Transport Type=\"http\">"
        + "<Parameter Name=\"URLPattern\" Value=\"/clientcalc\"/></Transport></Transports><Provider Type=\"java\">"
        + "<Parameter Name=\"ClassName\" Value=\"" + Calc.class.getName() + "\"/></Provider>"
        + "<Handlers><Handler Type=\"echo\"/></Handlers></Service></Deployment>").getBytes("UTF-8"));
    zip.putNextEntry(new ZipEntry("META-INF/calc.wsdl"));
    ByteArrayOutputStream wsdl = new ByteArrayOutputStream();
    FileUtil.copy(ClientTest.class.getResourceAsStream("calc.wsdl"), wsdl, true, true);
    zip.write(wsdl.toString("UTF-8").replace("http://127.0.0.1:8084/services/calc", base).getBytes("UTF-8"));
    zip.close();
    write(new File(root, "deploy/clientcalc.wsar"), wsar.toByteArray());
    System.setProperty("org.beltavex.soap.server.engine.configfile", new File(conf, "SoapEngine.config").getPath());
    ConfigManager.getInstance().clear();
    // an engine another test started in this JVM is stopped first, so that it starts on this config
    if (SOAPEngine.getInstance().getEngineState() > 0)
      SOAPEngine.getInstance().stop();
    for (Object mbeans : MBeanServerFactory.findMBeanServer(null))
      if (((MBeanServer) mbeans).isRegistered(new ObjectName("ACT:service=ACTSOAPEngine")))
        ((MBeanServer) mbeans).unregisterMBean(new ObjectName("ACT:service=ACTSOAPEngine"));
    StandAloneWebServer.main(new String[] { base.replaceAll(".*:(\\d+)/.*", "$1") });
    for (int i = 0; i < 100 && !served(); i++)
      Thread.sleep(100);
  }

  @AfterClass
  public static void cleanUp() throws Exception {
    StandAloneServerTest.stopEngine(root);
  }

  @Test
  public void callsOperationsOfTheWSDL() throws Exception {
    javax.xml.rpc.Service svc = service();
    javax.xml.rpc.Call add = svc.createCall(PORT, "add");
    assertEquals(5, add.invoke(new Object[] { 2, 3 }));
    assertEquals(7, add.invoke(new Object[] { 3, 4 }));
    assertEquals(List.of(7), add.getOutputValues());
    assertEquals(6, svc.createCall(PORT, "sum").invoke(new Object[] { new int[] { 1, 2, 3 } }));
  }

  @Test
  public void callsWithoutAWSDL() throws Exception {
    javax.xml.rpc.Service svc = new ServiceFactory().createService(new QName(NS, "CalcService"));
    javax.xml.rpc.Call add = svc.createCall();
    add.setTargetEndpointAddress(base);
    add.setOperationName(new QName(NS, "add"));
    add.addParameter("a", XMLType.XSD_STRING, ParameterMode.IN);
    add.addParameter("b", XMLType.XSD_STRING, ParameterMode.IN);
    add.setReturnType(XMLType.XSD_STRING);
    assertEquals("xy", add.invoke(new Object[] { "x", "y" }));
    javax.xml.rpc.Call typed = svc.createCall();
    typed.setTargetEndpointAddress(base);
    typed.setOperationName(new QName(NS, "add"));
    typed.addParameter("a", XMLType.XSD_STRING, String.class, ParameterMode.IN);
    typed.addParameter("b", XMLType.XSD_STRING, String.class, ParameterMode.IN);
    typed.setReturnType(XMLType.XSD_STRING);
    assertEquals("nully", typed.invoke(new Object[] { null, "y" }));

    javax.xml.rpc.Call sum = svc.createCall();
    sum.setTargetEndpointAddress(base);
    sum.setOperationName(new QName(NS, "sum"));
    sum.addParameter("values", XMLType.SOAP_ARRAY, ParameterMode.IN);
    sum.setReturnType(XMLType.XSD_INT, int.class);
    assertEquals(10, sum.invoke(new Object[] { new int[] { 1, 2, 3, 4 } }));

    // an operation the service does not have is a fault
    javax.xml.rpc.Call none = svc.createCall();
    none.setTargetEndpointAddress(base);
    none.setOperationName(new QName(NS, "nosuch"));
    try {
      none.invoke(new Object[0]);
      fail();
    } catch (SOAPFaultException ex) {
      assertEquals("Server", ex.getFaultCode().getLocalPart());
    }
  }

  @Test
  public void dynamicProxyCallsTheService() throws Exception {
    CalcPort port = (CalcPort) service().getPort(CalcPort.class);
    assertEquals(7, port.add(3, 4));
    assertEquals(3, port.sum(new int[] { 1, 2 }));
    // the methods of Object are answered by the proxy itself
    assertTrue(port.equals(port) && !port.equals(service().getPort(CalcPort.class)));
    assertEquals(port.hashCode(), port.hashCode());
  }

  @Test
  public void handlersRunAroundTheCallAndHeadersAndAttachmentsTravel() throws Exception {
    Service svc = service();
    // registered under the qualified port name, run for the call on that port
    List chain = svc.getHandlerRegistry().getHandlerChain(new QName(NS, "CalcPort"));
    chain.add(new HandlerInfo(Recorder.class, Collections.singletonMap("name", "h1"), null));
    chain.add(new HandlerInfo(Recorder.class, Collections.singletonMap("name", "h2"), null));
    Recorder.events.clear();
    Call call = (Call) svc.createCall(PORT, "attach");
    SOAPMessage m = SOAPUtils.MESSAGEFACTORY_INSTANCE.createMessage();
    SOAPEnvelope env = m.getSOAPPart().getEnvelope();
    SOAPHeaderElement header = env.addHeader().addHeaderElement(env.createName("trace", "t", "urn:trace"));
    header.addTextNode("abc");
    call.addRequestHeader(header);
    call.addRequestAttachmentPart(m.createAttachmentPart("one", "text/plain"));
    Object[] args = { new DataHandler[] { new DataHandler("two", "text/plain") }, "files" };
    assertEquals("files:one:two", call.invoke(args));
    assertEquals("ABC", call.getResponseHeaders()[0].getValue());
    assertEquals(2, ((DataHandler[]) args[0]).length);
    assertEquals("two", ((DataHandler[]) args[0])[1].getContent());
    assertEquals(List.of("h1.request", "h2.request", "h2.response", "h1.response"), Recorder.events);
    // invoked again, the Call keeps the parts added to it but not the last call's DataHandlers
    args[0] = new DataHandler[] { new DataHandler("three", "text/plain") };
    assertEquals("again:one:three", call.invoke(new Object[] { args[0], "again" }));

    // a fault runs handleFault, last handler first, and comes back as a SOAPFaultException
    Recorder.events.clear();
    try {
      svc.createCall(PORT, "fail").invoke(new Object[] { 7 });
      fail();
    } catch (SOAPFaultException ex) {
      assertEquals("Server", ex.getFaultCode().getLocalPart());
      assertEquals(true, ex.getFaultString().contains("boom 7"));
    }
    assertEquals(List.of("h1.request", "h2.request", "h2.fault", "h1.fault"), Recorder.events);
  }

  @Test
  public void wsdl2JavaWritesAStubThatCallsTheService() throws Exception {
    File out = new File(root, "stub");
    WSDL2Java.main(new String[] { base + "?wsdl", out.getPath() });
    File dir = new File(out, "calc/example/client");
    List args = new ArrayList(List.of("-d", out.getPath(), "-cp", System.getProperty("java.class.path")));
    for (String name : dir.list())
      args.add(new File(dir, name).getPath());
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, (String[]) args.toArray(new String[0])));
    Object stub = new URLClassLoader(new URL[] { out.toURI().toURL() }, getClass().getClassLoader())
        .loadClass("calc.example.client.Calc_Stub").getConstructor().newInstance();
    try {
      stub.getClass().getMethod("fail", int.class).invoke(stub, 7);
      fail();
    } catch (java.lang.reflect.InvocationTargetException ex) {
      // a fault leaves the stub's Call to be recycled for the next operation
    }
    assertEquals(3, stub.getClass().getMethod("sum", int[].class).invoke(stub, new int[] { 1, 2 }));
    assertEquals(9, stub.getClass().getMethod("add", int.class, int.class, int.class).invoke(stub, 2, 3, 4));
    assertEquals("ab", stub.getClass().getMethod("add", String.class, String.class).invoke(stub, "a", "b"));
  }

  @Test
  public void operationIsChosenByArgumentCountAndType() throws Exception {
    javax.xml.rpc.Service svc = service();
    assertEquals(3, svc.createCall(PORT, "add").invoke(new Object[] { 1, 2 }));
    assertEquals(6, svc.createCall(PORT, "add").invoke(new Object[] { 1, 2, 3 }));
    assertEquals("12", svc.createCall(PORT, "add").invoke(new Object[] { "1", "2" }));
    try {
      svc.createCall(PORT, "add").invoke(new Object[] { 1 });
      fail();
    } catch (JAXRPCException ex) {
      // no add takes one argument
    }
  }

  private static Service service() throws Exception {
    return (Service) javax.xml.rpc.ServiceFactory.newInstance().createService(new URL(base + "?wsdl"),
        new QName(NS, "CalcService"));
  }

  private static boolean served() {
    try {
      return 200 == ((java.net.HttpURLConnection) new URL(base + "?wsdl").openConnection()).getResponseCode();
    } catch (java.io.IOException ex) {
      return false;
    }
  }

  private static void write(File f, byte[] bytes) throws Exception {
    FileOutputStream out = new FileOutputStream(f);
    out.write(bytes);
    out.close();
  }
}
