package org.beltavex.soap.server.secmanager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.util.FileUtil;

/**
 * Test helper: an engine root in a temp folder with key stores made by keytool, and a
 * conf/SoapEngine.config naming them. server.jks (store password "storepw") holds the key pair
 * "server" (key password "serverpw", CN=Server) and the trusted certificate "ca"; ts.jks holds
 * "partner" (CN=Partner) signed by ca; partner.cer is that certificate, stranger.cer a self-signed
 * one with the same name.
 */
public class TestKeys {
	public static final String KEYSTORE_DEVICE = "<CredDevice Type=\"KeyStore\" ClassName=\"org.beltavex.soap.server.secmanager.keymanager.KeyStoreImpl\">"
			+ "<DeviceName>main</DeviceName><DeviceConfig><KeyStoreFile>conf/server.jks</KeyStoreFile><KeyStorePassWord>storepw</KeyStorePassWord></DeviceConfig>"
			+ "<SupportedCredTypes><CredType>PrivateKeyName</CredType><CredType>PrivateKey_DN</CredType><CredType>PublicKeyName</CredType>"
			+ "<CredType>X509CertName</CredType><CredType>X509_DN</CredType><CredType>ImportKey</CredType><CredType>VerifyCertificate</CredType></SupportedCredTypes></CredDevice>";

	public static String xkmsDevice(String url) {
		return "<CredDevice Type=\"XKMS\" ClassName=\"org.beltavex.soap.server.secmanager.keymanager.XKMSImpl\"><DeviceName>xkms</DeviceName>"
				+ "<DeviceConfig><KeyStoreFile>" + url + "</KeyStoreFile></DeviceConfig>"
				+ "<SupportedCredTypes><CredType>X509CertName</CredType></SupportedCredTypes></CredDevice>";
	}

	/**
	 * Makes root/conf with the key stores and sets the engine root and config file properties.
	 */
	public static File makeRoot() throws Exception {
		// createTempFile gives a unique name, and the file is deleted so a folder can be made
		// under that name.
		File root = File.createTempFile("engine", "");
		root.delete();
		File conf = new File(root, "conf");
		conf.mkdirs();
		// bc:c marks ca as a certificate authority, so certificates it signs can chain to it.
		keytool(conf, "-genkeypair", "-keyalg", "RSA", "-alias", "ca", "-dname", "CN=CA", "-ext", "bc:c", "-keystore", "ca.jks", "-keypass", "storepw");
		keytool(conf, "-exportcert", "-alias", "ca", "-keystore", "ca.jks", "-file", "ca.cer");
		keytool(conf, "-genkeypair", "-keyalg", "RSA", "-alias", "server", "-dname", "CN=Server", "-keystore", "server.jks", "-keypass", "serverpw");
		// server.jks holds ca, so certificates ca signed validate against it.
		keytool(conf, "-importcert", "-noprompt", "-alias", "ca", "-file", "ca.cer", "-keystore", "server.jks");
		keytool(conf, "-genkeypair", "-keyalg", "RSA", "-alias", "partner", "-dname", "CN=Partner", "-keystore", "other.jks", "-keypass", "storepw");
		// Exported before the request is signed, so stranger.cer is partner's self-signed
		// certificate, with the same key and name as partner.cer but not signed by ca.
		keytool(conf, "-exportcert", "-alias", "partner", "-keystore", "other.jks", "-file", "stranger.cer");
		keytool(conf, "-certreq", "-alias", "partner", "-keystore", "other.jks", "-file", "partner.csr");
		// partner.cer has the same key and name, signed by ca.
		keytool(conf, "-gencert", "-alias", "ca", "-keystore", "ca.jks", "-infile", "partner.csr", "-outfile", "partner.cer");
		// ts.jks is created by this import and holds only partner.
		keytool(conf, "-importcert", "-noprompt", "-alias", "partner", "-file", "partner.cer", "-keystore", "ts.jks");
		// Set only after the stores exist.
		System.setProperty("org.beltavex.soap.server.engine.rootpath", root.getPath());
		System.setProperty("org.beltavex.soap.server.engine.configfile", new File(conf, "SoapEngine.config").getPath());
		return root;
	}

	/**
	 * Deletes the root and leaves no engine properties or configuration behind.
	 */
	public static void forget(File root) throws IOException {
		System.clearProperty("org.beltavex.soap.server.engine.rootpath");
		System.clearProperty("org.beltavex.soap.server.engine.configfile");
		// Clears the shared configuration so the next test class loads its own.
		ConfigManager.getInstance().clear();
		FileUtil.deleteRecursive(root);
	}

	public static File writeConfig(File root, String sections) throws IOException {
		File file = new File(root, "conf/SoapEngine.config");
		FileWriter w = new FileWriter(file);
		w.write("<Configuration>" + sections + "</Configuration>");
		w.close();
		return file;
	}

	/**
	 * Makes the tests' user database with its tables on the local PostgreSQL.
	 */
	public static void userDatabase() throws Exception {
		UserManagerTest.userDatabase().close();
	}

	private static void keytool(File dir, String... args) throws Exception {
		// Five slots beyond args hold the keytool path and the four options appended below; 12
		// args give 17.
		String[] cmd = new String[args.length + 5];
		cmd[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		// Every store is JKS with store password storepw.
		System.arraycopy(new String[] { "-storepass", "storepw", "-storetype", "JKS" }, 0, cmd, args.length + 1, 4);
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		// Output is read to the end before waiting, so keytool can't stall on a full pipe. On
		// failure it becomes the exception message.
		byte[] out = p.getInputStream().readAllBytes();
		if (p.waitFor() != 0)
			throw new IOException(new String(out));
	}
}
