/*
 * Tests CredManager against a configuration with two devices. The first is the JKS device "main"
 * that TestKeys builds. The second is an XKMS device backed by a stub process on loopback. setUp
 * makes the key stores, starts the stub over ts.jks, reads the port it reports and writes the
 * config. It then creates the one CredManager that every test shares, and tearDown stops the
 * process and clears the root and properties.
 */
package org.beltavex.soap.server.secmanager;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CredManagerTest {
	private static File root;

	private static Process xkms;

	private static CredManager cm;

	@BeforeClass
	public static void setUp() throws Exception {
		root = TestKeys.makeRoot();
		// Runs the stub as a Java source file with the running JVM. stderr is merged into stdout,
		// so a startup error becomes the assertion message two lines below.
		xkms = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/XKMSLocateService.java", "0",
				new File(root, "conf/ts.jks").getPath(), "storepw").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(xkms.getInputStream())).readLine();
		assertTrue(line, line.startsWith("XKMS listening on "));
		// The announcement prefix is 18 characters long, so "XKMS listening on 40123" leaves
		// "40123" as the port.
		String url = "http://127.0.0.1:" + line.substring(18) + "/xkms";
		File config = TestKeys.writeConfig(root, "<CredManager>" + TestKeys.KEYSTORE_DEVICE + TestKeys.xkmsDevice(url) + "</CredManager>");
		cm = new CredManager(config.getPath());
	}

	@AfterClass
	public static void tearDown() throws Exception {
		xkms.destroy();
		TestKeys.forget(root);
	}

	private static X509Certificate cert(String name) throws Exception {
		FileInputStream in = new FileInputStream(new File(root, "conf/" + name));
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
	}

	@Test
	public void keysAndCertificatesByAliasAndDN() {
		X509Certificate cert = cm.getX509Cert("server");
		assertEquals("CN=Server", cert.getSubjectX500Principal().getName());
		assertEquals(cert, cm.getX509Cert("CN=Server", "main"));
		assertEquals(cert.getPublicKey(), cm.getPublicKey("server"));
		assertTrue(cm.getPrivateKey("server", "serverpw") instanceof PrivateKey);
		assertTrue(cm.getPrivateKey("CN=Server", "serverpw", "main") instanceof PrivateKey);
		assertNull(cm.getPrivateKey("server", "wrong"));
		assertNull(cm.getX509Cert("nobody"));
	}

	@Test
	public void validatesAgainstTrustStore() throws Exception {
		// partner.cer is signed by ca, which server.jks trusts. stranger.cer is self-signed under
		// the same name, so only its issuer tells the two apart.
		assertTrue(cm.validateCert(cert("partner.cer")));
		assertFalse(cm.validateCert(cert("stranger.cer"), "main"));
	}

	@Test
	public void importsEnumeratesAndRemoves() throws Exception {
		assertTrue(cm.importCertificate("imported", cert("stranger.cer"), "main"));
		assertEquals(cert("stranger.cer"), cm.getX509Cert("imported", "main"));
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		assertTrue(cm.importKeyPair("pair", kpg.generateKeyPair(), cert("partner.cer"), "pairpw", "main"));
		assertNotNull(cm.getPrivateKey("pair", "pairpw", "main"));
		// Four entries are expected: server and ca from server.jks plus the two imported above.
		// Each test removes what it imports, so this count does not depend on test order.
		Vector keys = cm.EnumerationKey();
		assertEquals(4, keys.size());
		assertTrue(cm.removeKey("imported", "main"));
		assertNull(cm.getX509Cert("imported", "main"));
		assertTrue(cm.removeKey("pair", "main"));
		// The xkms device lists only X509CertName among its supported types, and an import into it
		// is expected to return false.
		assertFalse(cm.importCertificate("x", cert("partner.cer"), "xkms"));
		assertEquals(1, cm.EnumerationKeyDevice().size());
	}

	@Test
	public void importsFromTrustService() throws Exception {
		// Fetches partner from the stub's ts.jks through the xkms device and stores it in main
		// under the same alias. A source device of main, or an alias ts.jks lacks, gives false.
		assertTrue(cm.importCertFromTS("partner", "xkms", "main"));
		assertEquals(cert("partner.cer"), cm.getX509Cert("partner", "main"));
		assertFalse(cm.importCertFromTS("nobody", "xkms", "main"));
		assertFalse(cm.importCertFromTS("partner", "main", "main"));
		assertTrue(cm.removeKey("partner", "main"));
	}
}
