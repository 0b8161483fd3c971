/*
 * Boots the engine through ACTSoapServlet.init from the config file property that startEngine
 * sets. The test then deploys the calc service archive by invoking the engine MBean's deploy
 * operation. call drives doPost or doGet with a proxy request and response from ServletObjects and
 * returns what was written to the response. The one test checks a SOAP echo reply, the WSDL
 * returned for the query "wsdl" and an HTML page returned for a plain GET.
 * StandAloneServerTest.stopEngine ends it.
 */
package org.beltavex.soap.server.transport.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.beltavex.soap.server.StandAloneServerTest;
import org.beltavex.soap.server.management.EngineManagerMBean;
import org.beltavex.soap.util.FileUtil;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The servlet boots the engine from the configuration named by the system property and serves a
 * deployed service's calls, WSDL and page through its doPost/doGet.
 */
public class ACTSoapServletTest
{
	private static File root;
	private static ACTSoapServlet servlet;

	/** Starts an engine on a fresh temporary root; the engine MBean is registered after this. */
	public static File startEngine(String name) throws Exception
	{
		// Each run gets a fresh directory, so deploy and working spaces from earlier runs cannot
		// leak in.
		File dir = Files.createTempDirectory("engine").toFile();
		new File(dir, "conf").mkdir();
		FileWriter w = new FileWriter(new File(dir, "conf/SoapEngine.config"));
		w.write("<Configuration><Engine><Name>" + name + "</Name><MaxProcessors>5</MaxProcessors></Engine><Deployer>"
				+ "<DeployerUpdateInterval>100</DeployerUpdateInterval><DeploySpace>deploy</DeploySpace>"
				+ "<WorkSpace>working</WorkSpace></Deployer></Configuration>");
		w.close();
		// Only the config file property is set. The test later expects the engine to have set the
		// root path property to this same directory.
		System.setProperty("org.beltavex.soap.server.engine.configfile",
				new File(dir, "conf/SoapEngine.config").getPath());
		return dir;
	}

	/** A service archive of StandAloneServerTest's calc service, served at /&lt;service&gt;. */
	public static byte[] wsar(String service) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("META-INF/service.xml"));
		// The service name is also its URL pattern, so a request's path info of "/servletcalc"
		// reaches this deployment.
		zip.write(("<Deployment><Service Name=\"" + service + "\"><WSDL>META-INF/calc.wsdl</WSDL><Transports>"
				+ "<Transport Type=\"http\"><Parameter Name=\"URLPattern\" Value=\"/" + service + "\"/></Transport>"
				+ "</Transports><Provider Type=\"java\"><Parameter Name=\"ClassName\" Value=\""
				+ StandAloneServerTest.Calc.class.getName() + "\"/></Provider></Service></Deployment>").getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("META-INF/calc.wsdl"));
		FileUtil.copy(StandAloneServerTest.class.getResourceAsStream("calc.wsdl"), zip, true, false);
		// Closing the zip writes its central directory; without that the bytes are not a readable
		// archive.
		zip.close();
		return bytes.toByteArray();
	}

	@BeforeClass
	public static void start() throws Exception
	{
		root = startEngine("servlet");
		servlet = new ACTSoapServlet();
		servlet.init();
		// Takes the first registered MBean server, which relies on init having registered the
		// engine MBean.
		MBeanServer mbs = (MBeanServer) MBeanServerFactory.findMBeanServer(null).get(0);
		// The signature strings pick the deploy(String, byte[]) operation; "[B" is the JVM's name
		// for byte[].
		mbs.invoke(new ObjectName(EngineManagerMBean.OBJECT_NAME), "deploy",
				new Object[] {"servletcalc", wsar("servletcalc")}, new String[] {"java.lang.String", "[B"});
	}

	@AfterClass
	public static void cleanUp() throws Exception
	{
		StandAloneServerTest.stopEngine(root);
	}

	private static String call(boolean post, String query, byte[] body) throws Exception
	{
		// Values are keyed by method name only, so getHeader returns the content type for any
		// header name. The header-name enumeration can be read through only once per request.
		ServletObjects req = ServletObjects.of("getPathInfo", "/servletcalc", "getQueryString", query,
				"body", body, "getHeaderNames", Collections.enumeration(Collections.singleton("Content-Type")),
				"getHeader", "text/xml; charset=UTF-8");
		ServletObjects res = new ServletObjects();
		if (post)
			servlet.doPost((HttpServletRequest) req.as(HttpServletRequest.class),
					(HttpServletResponse) res.as(HttpServletResponse.class));
		else
			servlet.doGet((HttpServletRequest) req.as(HttpServletRequest.class),
					(HttpServletResponse) res.as(HttpServletResponse.class));
		// The response's output stream writes into res.out, which is decoded here as UTF-8.
		return res.out.toString("UTF-8");
	}

	@Test
	public void servesCallsWsdlAndPageOfTheConfiguredEngine() throws Exception
	{
		assertEquals(root.getPath(), System.getProperty("org.beltavex.soap.server.engine.rootpath"));
		String reply = call(true, null, ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soapenv:Body><m:echo xmlns:m=\"urn:calc\"><s xsi:type=\"xsd:string\">x</s></m:echo></soapenv:Body>"
				+ "</soapenv:Envelope>").getBytes("UTF-8"));
		assertTrue(reply, reply.contains("string:x"));
		assertTrue(call(false, "wsdl", null).contains("CalcBinding"));
		assertTrue(call(false, null, null).contains("<html>"));
	}
}
