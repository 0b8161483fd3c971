/*
 * Runs a standalone web server on a local port over a temporary engine root and checks message
 * security through the client and server SOAPSecHandler pair. start copies conf/, stores the
 * keystore again under a new password and deploys two service archives that differ only in whether
 * the server handler signs and encrypts its responses; cleanUp stops the engine. add builds a
 * dynamic call from the served WSDL, puts the client handler into the port's chain and returns the
 * SOAPSecurity the handler filled from the response, whose parts the tests count. A hand-made
 * signed request edited after signing must come back as a client fault.
 */
package org.beltavex.soap.server.handler;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.handler.HandlerInfo;

import org.beltavex.soap.client.Call;
import org.beltavex.soap.client.handler.HandlerChain;
import org.beltavex.soap.server.StandAloneServerTest;
import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.transport.http.StandAloneWebServer;
import org.beltavex.soap.soapsec.SOAPSecurity;
import org.beltavex.soap.soapsec.SOAPSecurityTest;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Client calls through client.handler.SOAPSecHandler to the standalone server, whose services list
 * server.handler.SOAPSecHandler: "plain" answers in clear, "secured" signs and encrypts its
 * responses. The engine root is a copy of conf/ (config and test keys), its keystore.jks under the
 * password that the services' KeyStorePassword gives.
 */
public class SOAPSecHandlerTest {
	/**
	 * Temporary engine root shared by all tests; stopEngine needs it to shut the engine down.
	 */
	private static File root;

	/**
	 * Base URL of the server; its port is also the argument given to StandAloneWebServer.main.
	 */
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		root = Files.createTempDirectory("engine").toFile();
		// Port 0 lets the system choose a free port, and the socket is closed at once so the
		// server can bind that port.
		ServerSocket free = new ServerSocket(0);
		base = "http://127.0.0.1:" + free.getLocalPort();
		free.close();
		File conf = new File(root, "conf");
		// The engine root needs conf, deploy and working folders; the service archives go into
		// deploy.
		new File(root, "deploy").mkdirs();
		new File(root, "working").mkdir();
		conf.mkdir();
		for (File f : new File("conf").listFiles())
			Files.copy(f.toPath(), new File(conf, f.getName()).toPath());
		// The keystore is read under its shipped password and written into the copy under
		// other-pw, so the server handler can open it only with the KeyStorePassword parameter
		// each service passes.
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new FileInputStream("conf/keystore.jks"), "123456".toCharArray());
		ks.store(new FileOutputStream(new File(conf, "keystore.jks")), "other-pw".toCharArray());
		// Each pair is a service name and the value given to both SignResponse and
		// EncryptResponse: plain answers in clear, secured signs and encrypts.
		for (String[] s : new String[][] { { "plain", "false" }, { "secured", "true" } }) {
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "deploy/" + s[0] + ".wsar")));
			zip.putNextEntry(new ZipEntry("META-INF/service.xml"));
			// service.xml maps the service to the URL pattern /name, runs the Calc class from
			// StandAloneServerTest, and adds a soapsec handler with the sign, encrypt and keystore
			// password parameters.
			zip.write(("<Deployment><Service Name=\"" + s[0] + "\"><WSDL>META-INF/calc.wsdl</WSDL><Transports>"
					+ "<Transport Type=\"http\"><Parameter Name=\"URLPattern\" Value=\"/" + s[0] + "\"/></Transport></Transports>"
					+ "<Provider Type=\"java\"><Parameter Name=\"ClassName\" Value=\"" + StandAloneServerTest.Calc.class.getName() + "\"/>"
					+ "</Provider><Handlers><Handler Type=\"soapsec\"><Parameter Name=\"SignResponse\" Value=\"" + s[1] + "\"/>"
					+ "<Parameter Name=\"EncryptResponse\" Value=\"" + s[1] + "\"/><Parameter Name=\"KeyStorePassword\" Value=\"other-pw\"/>"
					+ "</Handler></Handlers></Service></Deployment>").getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("META-INF/calc.wsdl"));
			// The shared calc.wsdl names a fixed address; it is rewritten to this server's base
			// and the service's own path so that calls made from it reach this service.
			zip.write(new String(StandAloneServerTest.class.getResourceAsStream("calc.wsdl").readAllBytes(), "UTF-8")
					.replace("http://127.0.0.1:8084/services/calc", base + "/services/" + s[0]).getBytes("UTF-8"));
			zip.close();
		}
		// These properties point the engine at the temporary root and its copied config, and the
		// config manager is cleared so the settings are read from that file.
		System.setProperty("org.beltavex.soap.server.engine.rootpath", root.getPath());
		System.setProperty("org.beltavex.soap.server.engine.configfile", new File(conf, "SoapEngine.config").getPath());
		ConfigManager.getInstance().clear();
		// The port is the text after the last colon of base.
		StandAloneWebServer.main(new String[] { base.substring(base.lastIndexOf(':') + 1) });
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		StandAloneServerTest.stopEngine(root);
	}

	/**
	 * Calls add(a, {2, 3}) twice on the service through one client SOAPSecHandler.
	 * @return the SOAPSecurity the handler read the response into
	 */
	static SOAPSecurity add(String service, boolean sign, boolean encrypt, boolean signFirst, int a) throws Exception {
		// The client opens the original keystore under its shipped password, not the server's
		// re-stored copy.
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new FileInputStream("conf/keystore.jks"), "123456".toCharArray());
		// Handler settings: request signing, encryption and their order, the private key of alias
		// mykey, and a fresh SOAPSecurity under its class name, which is read back from the
		// message context at the end.
		HashMap cfg = new HashMap();
		cfg.put("SignRequest", Boolean.valueOf(sign));
		cfg.put("EncryptRequest", Boolean.valueOf(encrypt));
		cfg.put("SignFirst", Boolean.valueOf(signFirst));
		cfg.put("PrivateKey", ks.getKey("mykey", "123456".toCharArray()));
		cfg.put(SOAPSecurity.class.getName(), new SOAPSecurity());
		// The service is built from the server's own WSDL, so the call's endpoint is the rewritten
		// address.
		javax.xml.rpc.Service svc = ServiceFactory.newInstance().createService(
				new URL(base + "/services/" + service + "?wsdl"), new QName("urn:calc", "calc"));
		// The port QName has an empty namespace; the handler goes into this port's chain before
		// the call is created, so the call runs it.
		QName port = new QName("", "calc");
		((HandlerChain) svc.getHandlerRegistry().getHandlerChain(port)).add(
				new HandlerInfo(org.beltavex.soap.client.handler.SOAPSecHandler.class, cfg, null));
		Call call = (Call) svc.createCall(port, new QName("urn:calc", "add"));
		// Two calls through one Call object must each give a + 5, the sum of a and the array {2,
		// 3}; for example a = 4 gives 9.
		for (int i = 0; i < 2; i++)
			assertEquals(Integer.valueOf(a + 5), call.invoke(new Object[] { Integer.valueOf(a), new int[] { 2, 3 } }));
		// Returns the SOAPSecurity stored under its class name in the call's message context after
		// the second call.
		return (SOAPSecurity) call.getMessageContext().getProperty(SOAPSecurity.class.getName());
	}

	@Test
	public void clientHandlerSignsAndEncryptsRequests() throws Exception {
		add("plain", true, false, false, 1);
		add("plain", false, true, false, 2);
		// plain does not secure its responses, so the client finds no signature in them.
		SOAPSecurity response = add("plain", true, true, false, 3);
		assertEquals(0, response.getSignatures().length);
	}

	@Test
	public void serverHandlerSignsAndEncryptsResponses() throws Exception {
		// secured both signs and encrypts, so the response carries exactly one signature, one
		// encryption and one security token.
		SOAPSecurity response = add("secured", true, true, true, 4);
		assertEquals(1, response.getSignatures().length);
		assertEquals(1, response.getEncryptions().length);
		assertEquals(1, response.getSecurityTokens().length);
	}

	@Test
	public void tamperedRequestComesBackAsFault() throws Exception {
		// The body value is changed after signing, so the digest no longer matches; the request is
		// posted over plain HTTP, bypassing the client handler.
		String tampered = SOAPSecurityTest.secure(true, false).replace("<a>2</a>", "<a>9</a>");
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/services/plain").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(tampered.getBytes("UTF-8"));
		out.close();
		// The fault comes with an error status, so its body is read from the error stream.
		assertTrue(c.getResponseCode() >= 400);
		String fault = new String(c.getErrorStream().readAllBytes(), "ISO-8859-1");
		// The fault code ends in Client and the fault text names the soapsec SOAPException class.
		assertTrue(fault, fault.contains(":Client</faultcode>") && fault.contains("org.beltavex.soap.soapsec.SOAPException"));
	}
}
