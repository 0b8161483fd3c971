/*
 * Checks that ConfigManager can write back a configuration it has loaded so that a reload gives
 * the same values and a second save gives the same bytes, with the user and RBAC devices kept
 * either in XML files or in a PostgreSQL database. Each test writes a config into the shared root
 * from SECTIONS, the device elements and KEYINFO. It then goes through fresh(), which clears the
 * singleton before loading, so no values carry over from an earlier load. setUp must run first,
 * because the XML device entries name users.xml and Role.xml in the root's conf directory.
 */
package org.beltavex.soap.server.config;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.beltavex.soap.server.secmanager.UserManagerTest;
import org.beltavex.soap.server.secmanager.TestKeys;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigManagerTest {
	/**
	 * Every section except the user and RBAC devices and KeyInfo; roundTrip puts the device
	 * elements between this and KEYINFO. The CredManager lists a keystore device before an XKMS
	 * device, and saveKeepsTheOrderOfCredDevices expects that order to survive a save.
	 */
	private static final String SECTIONS = "<Engine><Name>engine</Name><Description>first</Description><MaxProcessors>4</MaxProcessors></Engine>"
			+ "<Deployer><DeployerUpdateInterval>5000</DeployerUpdateInterval><DeploySpace>deploy</DeploySpace><WorkSpace>work</WorkSpace></Deployer>"
			+ "<TransportFactory><Transport Type=\"http\" ClassName=\"a.Http\"/></TransportFactory>"
			+ "<ProviderFactory><Provider Type=\"java\" ClassName=\"a.Java\"/></ProviderFactory>"
			+ "<RBACFactory><RBAC Type=\"rbac2\" ClassName=\"a.Rbac\"/></RBACFactory>"
			+ "<HandlerFactory><Handler Type=\"log\" ClassName=\"a.Log\"/></HandlerFactory>"
			+ "<ExceptionHandlerFactory><ExceptionHandler Type=\"java.lang.Exception\" ClassName=\"a.Ex\"/></ExceptionHandlerFactory>"
			+ "<CredManager>" + TestKeys.KEYSTORE_DEVICE + TestKeys.xkmsDevice("http://127.0.0.1:1/xkms") + "</CredManager>";

	private static final String KEYINFO = "<KeyInfo><AuthenKey><AuthenAlias>server</AuthenAlias><AuthenPassword>serverpw</AuthenPassword></AuthenKey>"
			+ "<SignKey><SignAlias>server</SignAlias><SignPassword>serverpw</SignPassword></SignKey></KeyInfo>";

	/**
	 * Clearing before load makes load read the file on disk instead of keeping values from an
	 * earlier test; the caller must have written the config first.
	 */
	private static ConfigManager fresh() throws ConfigException {
		ConfigManager.getInstance().clear();
		ConfigManager cm = ConfigManager.getInstance();
		cm.load();
		return cm;
	}

	private static File root;

	@BeforeClass
	public static void setUp() throws Exception {
		root = TestKeys.makeRoot();
		write(new File(root, "conf/users.xml"), "<Users><User UserID=\"1\" UserName=\"alice\" Password=\"pw\" DN=\"CN=alice\"/></Users>");
		write(new File(root, "conf/Role.xml"), "<Items/>");
		write(new File(root, "conf/GlobalUser.xml"), "<Users/>");
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		TestKeys.forget(root);
	}

	/**
	 * Loads, changes, saves and loads again; a second save then writes the same file.
	 */
	private static String roundTrip(String devices) throws Exception {
		// Only the description and the update interval are changed, so MaxProcessors 4, WorkSpace
		// and the exception handler must come back from the file unchanged, which shows that save
		// keeps the sections it was not asked to touch.
		File config = TestKeys.writeConfig(root, SECTIONS + devices + KEYINFO);
		ConfigManager cm = fresh();
		cm.setEngineDescription("second");
		cm.setDeployerUpdateInterval(7000);
		cm.save();
		String saved = new String(Files.readAllBytes(config.toPath()));
		cm = fresh();
		assertEquals("second", cm.getEngineDescription());
		assertEquals(7000, cm.getDeployerUpdateInterval());
		assertEquals(4, cm.getMaxProcessors());
		// The relative WorkSpace "work" is expected back as an absolute path under root.
		assertEquals(new File(root, "work").getAbsolutePath(), cm.getWorkingPath());
		assertEquals("a.Ex", cm.getExceptionHandlerFactory().get("java.lang.Exception"));
		assertEquals("server", cm.getSignPrivateKeyName());
		assertNotNull(cm.getSignPrivateKey());
		assertNotNull(cm.getAuthenCert());
		// Both the sign key and the authen key use alias server in KEYINFO, so the two
		// certificates must be equal.
		assertEquals(cm.getSignCert(), cm.getAuthenCert());
		assertNotNull(cm.getUserManager());
		assertNotNull(cm.getRBACManager());
		// Saving the reloaded, unchanged config must give exactly the bytes of the first save, so
		// a save followed by a load is stable.
		cm.save();
		assertEquals(saved, new String(Files.readAllBytes(config.toPath())));
		return saved;
	}

	private static void write(File file, String text) throws Exception {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}

	@Test
	public void saveAndLoadXMLDevices() throws Exception {
		String saved = roundTrip("<UserManager><UserDevice Type=\"XML\" ClassName=\"UserManager\"><FileName>users.xml</FileName></UserDevice></UserManager>"
				+ "<RBACManager><RBACDevice Type=\"XML\" ClassName=\"RBACManager\"><FileName>Role.xml</FileName></RBACDevice></RBACManager>");
		// The saved text must still hold the XKMS credential device, not just the keystore one.
		assertTrue(saved, saved.contains("XKMSImpl"));
		// alice has UserID 1 in the users.xml written by setUp, so the reloaded XML user device
		// really reads that file.
		assertEquals(1, ConfigManager.getInstance().getUserManager().getUserID("alice"));
	}

	@Test
	public void saveKeepsTheOrderOfCredDevices() throws Exception {
		// No user or RBAC devices here: the test only checks that the two CredManager devices keep
		// their order.
		File config = TestKeys.writeConfig(root, SECTIONS + KEYINFO);
		fresh().save();
		String saved = new String(Files.readAllBytes(config.toPath()));
		assertTrue(saved, saved.indexOf("KeyStoreImpl") < saved.indexOf("XKMSImpl"));
	}

	@Test
	public void saveAndLoadDatabaseDevices() throws Exception {
		// The database must be prepared first; both devices log in as the JVM's user.name with an
		// empty Password element.
		TestKeys.userDatabase();
		String db = "<Driver>org.postgresql.Driver</Driver><URL>" + UserManagerTest.URL + "</URL><Username>"
				+ System.getProperty("user.name") + "</Username><Password/>";
		roundTrip("<UserManager><UserDevice Type=\"Database\" ClassName=\"UserManager\">" + db + "</UserDevice></UserManager>"
				+ "<RBACManager><RBACDevice Type=\"Database\" ClassName=\"RBACManager\">" + db + "</RBACDevice></RBACManager>");
	}
}
