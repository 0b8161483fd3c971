/*
 * Starts a standalone HTTP server on a free port, with a minimal engine config in a temporary
 * directory, and then drives the engine only through the EngineManager MBean in the platform MBean
 * server. Attributes go through setAttribute and getAttribute, and operations go through invoke,
 * which builds the JMX signature from the argument types. The tests check that saved properties
 * survive a reload, and that a service archive built in memory can be deployed once, listed,
 * served and undeployed. They also check that stop and start each refuse a repeat and that auto
 * deploy can be turned off and on. All tests share one running server and engine state, so a test
 * that stops the engine starts it again before it ends.
 */
package org.beltavex.soap.server.management;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.management.Attribute;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.beltavex.soap.server.SOAPEngine;
import org.beltavex.soap.server.StandAloneServerTest;
import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.transport.http.StandAloneWebServer;
import org.beltavex.soap.util.FileUtil;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the engine through the EngineManager MBean of a standalone server started here.
 */
public class EngineManagerTest {
	private static final String[] NONE = new String[0];

	private static File root;

	private static String base;

	private static MBeanServer mbs;

	private static ObjectName name;

	@BeforeClass
	public static void start() throws Exception {
		root = Files.createTempDirectory("engine").toFile();
		new File(root, "conf").mkdir();
		FileWriter w = new FileWriter(new File(root, "conf/SoapEngine.config"));
		w.write("<Configuration><Engine><Name>jmx</Name></Engine><Deployer><DeployerUpdateInterval>100</DeployerUpdateInterval>"
				+ "<DeploySpace>deploy</DeploySpace><WorkSpace>working</WorkSpace></Deployer></Configuration>");
		w.close();
		// The engine finds its config through this system property, so it is set before the config
		// singleton is cleared and the server is started.
		System.setProperty("org.beltavex.soap.server.engine.configfile", new File(root, "conf/SoapEngine.config").getPath());
		ConfigManager.getInstance().clear();
		// EmbededWSServer.init registers the engine in the first MBean server of the JVM
		mbs = ManagementFactory.getPlatformMBeanServer();
		// Binding port 0 picks a free port; the socket is closed again so the server can bind that
		// same port.
		ServerSocket free = new ServerSocket(0);
		base = "http://127.0.0.1:" + free.getLocalPort() + "/services/";
		free.close();
		StandAloneWebServer.main(new String[] { "" + base.split(":")[2].split("/")[0] });
		name = new ObjectName(EngineManagerMBean.OBJECT_NAME);
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		StandAloneServerTest.stopEngine(root);
	}

	/**
	 * JMX looks up an operation by its signature, so the signature is built from each argument's
	 * runtime class name, e.g. java.lang.String for a service name and [B for the archive bytes;
	 * arguments must not be null, since getClass is called on each.
	 */
	private static Object invoke(String op, Object... args) throws Exception {
		String[] sig = new String[args.length];
		for (int i = 0; i < args.length; i++)
			sig[i] = args[i] instanceof byte[] ? "[B" : args[i].getClass().getName();
		return mbs.invoke(name, op, args, sig);
	}

	/**
	 * Returns the status of a WSDL request: 200 while the service is deployed and the engine runs.
	 */
	private static int wsdlStatus(String service) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + service + "?wsdl").openConnection();
		return c.getResponseCode();
	}

	/** A calc service archive (see StandAloneServerTest) served at /jmxcalc. */
	private static byte[] wsar() throws Exception {
		// service.xml maps the Calc class through the java provider to the URL pattern /jmxcalc
		// and points at calc.wsdl, which is copied from the classpath as the archive's second
		// entry.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("META-INF/service.xml"));
		zip.write(("<Deployment><Service Name=\"jmxcalc\"><WSDL>META-INF/calc.wsdl</WSDL><Transports><Transport Type=\"http\">"
				+ "<Parameter Name=\"URLPattern\" Value=\"/jmxcalc\"/></Transport></Transports><Provider Type=\"java\">"
				+ "<Parameter Name=\"ClassName\" Value=\"" + StandAloneServerTest.Calc.class.getName() + "\"/></Provider>"
				+ "</Service></Deployment>").getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("META-INF/calc.wsdl"));
		FileUtil.copy(StandAloneServerTest.class.getResourceAsStream("calc.wsdl"), zip, true, false);
		zip.close();
		return bytes.toByteArray();
	}

	@Test
	public void propertiesAreSavedAndLoadedBack() throws Exception {
		mbs.setAttribute(name, new Attribute("EngineDescription", "managed"));
		// The interval is read back as a Long and MaxProcessors as an Integer, so the boxed types
		// set here must match them.
		mbs.setAttribute(name, new Attribute("DeployerUpdateInterval", 200L));
		mbs.setAttribute(name, new Attribute("MaxProcessors", 3));
		invoke("saveEngineConfig");
		// This change is never saved, so loading must replace it with "managed" from the file.
		mbs.setAttribute(name, new Attribute("EngineDescription", "unsaved"));
		invoke("loadEngineConfig");
		assertEquals("managed", mbs.getAttribute(name, "EngineDescription"));
		assertEquals(200L, mbs.getAttribute(name, "DeployerUpdateInterval"));
		assertEquals(3, mbs.getAttribute(name, "MaxProcessors"));
		assertEquals("jmx", mbs.getAttribute(name, "EngineName"));
		// DeploySpace "deploy" from the config is reported as an absolute path under root.
		assertEquals(new File(root, "deploy").getAbsolutePath(), mbs.getAttribute(name, "DeployDir"));
	}

	@Test
	public void deploysListsAndUndeploys() throws Exception {
		invoke("deploy", "jmxcalc", wsar());
		assertTrue((Boolean) invoke("isWebServiceDeployed", "jmxcalc"));
		assertTrue(((HashMap) mbs.getAttribute(name, "DeployedWebServices")).containsKey("jmxcalc"));
		assertTrue(((List) invoke("getOperations", "jmxcalc")).contains("upper"));
		assertEquals("jmxcalc.wsar", ((org.beltavex.soap.wsdd.Deployment) invoke("getWSDDDeployment", "jmxcalc")).getName());
		assertEquals(200, wsdlStatus("jmxcalc"));
		// Deploying a name that is already deployed must fail, and the failure reaches the caller
		// as an MBeanException.
		try {
			invoke("deploy", "jmxcalc", wsar());
			fail("deployed twice");
		} catch (MBeanException ex) {
		}

		// stopped, the engine serves nothing and can't be stopped again; started, it serves again
		invoke("stopEngine");
		assertEquals(SOAPEngine.SOAPENGINE_STATE_STOPPED, mbs.getAttribute(name, "EngineState"));
		assertNotEquals(200, wsdlStatus("jmxcalc"));
		// A POST to the service while the engine is stopped gets the engine's refusal as the HTTP
		// reason phrase.
		HttpURLConnection call = (HttpURLConnection) new URL(base + "jmxcalc").openConnection();
		call.setDoOutput(true);
		call.getOutputStream().write("<x/>".getBytes());
		assertEquals("The SOAP engine is not running", call.getResponseMessage());
		try {
			invoke("stopEngine");
			fail("stopped twice");
		} catch (MBeanException ex) {
		}
		invoke("startEngine");
		assertEquals(SOAPEngine.SOAPENGINE_STATE_RUNNING, mbs.getAttribute(name, "EngineState"));
		assertEquals(200, wsdlStatus("jmxcalc"));
		try {
			invoke("startEngine");
			fail("started twice");
		} catch (MBeanException ex) {
		}

		// Undeploying removes the service, so its WSDL is no longer served.
		invoke("undeploy", "jmxcalc");
		assertFalse((Boolean) invoke("isWebServiceDeployed", "jmxcalc"));
		assertNotEquals(200, wsdlStatus("jmxcalc"));
	}

	@Test
	public void autoDeployStopsAndStarts() throws Exception {
		// stopAutoDeploy and startAutoDeploy each return true here, and the AutoDeployStart
		// attribute follows each call.
		assertTrue((Boolean) invoke("stopAutoDeploy"));
		assertFalse((Boolean) mbs.getAttribute(name, "AutoDeployStart"));
		assertTrue((Boolean) invoke("startAutoDeploy"));
		assertTrue((Boolean) mbs.getAttribute(name, "AutoDeployStart"));
	}
}
