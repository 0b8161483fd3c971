/*
 * Reads an XML configuration, builds one KeyDevice per CredDevice element by reflection, and files
 * each device under every credential type it lists. Key and certificate lookups, imports, removal
 * and certificate checks then go through that index. Methods that take a device name use the first
 * device of that name registered for the needed type, with no fallback; methods without one ask
 * devices in configuration order until one gives a result. All state is built once in the
 * constructor and never reloaded.
 */
package org.beltavex.soap.server.secmanager;

import java.io.File;
import java.security.Key;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.secmanager.keymanager.KeyDevice;
import org.beltavex.soap.server.secmanager.keymanager.KeyStoreImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This class hides the details of interfacing different devices to the user.
 */
public class CredManager {
	public static final String CREDTYPE_PUBLICKEYNAME = "PublicKeyName";

	public static final String CREDTYPE_PRIVATEKEYNAME = "PrivateKeyName";

	public static final String CREDTYPE_PRIVATEKEYDN = "PrivateKey_DN";

	public static final String CREDTYPE_CERTIFICATENAME = "X509CertName";

	public static final String CREDTYPE_IMPORTKEY = "ImportKey";

	public static final String CREDTYPE_VERIFYCERTVALIDATE = "VerifyCertificate";

	public static final String CREDTYPE_SAML = "SAML";

	public final static String CREDTYPE_X509_DN = "X509_DN";

	ConfigManager configManager;

	/**
	 * Maps a credential type string (the text of a CredType element) to a Vector of KeyDevices in
	 * registration order; a type no device lists has no entry, so lookups for it return null,
	 * false or an empty Vector.
	 */
	Hashtable hDeviceWithCapability = null;

	/**
	 * Holds every registered device once, in order of first registration; stays null until init
	 * registers a device.
	 */
	Vector keyDevices = null;

	/**
	 * A parse failure is printed and leaves config null, and so does a document with no
	 * Configuration element, since item(0) then gives null; either way init returns early and the
	 * manager has no devices.
	 */
	public CredManager(String configFile) {
		configManager = ConfigManager.getInstance();
		Element config = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// do not resolve external entities from the configuration file
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();

			File file = new File(configFile);
			Document doc = db.parse(file);
			Element elt = doc.getDocumentElement();
			// The root itself is used when its name is Configuration in any letter case; otherwise
			// the first Configuration element below it is used.
			if (elt.getNodeName().equalsIgnoreCase("Configuration")) {
				config = elt;
			} else {
				config = (Element) elt.getElementsByTagName(
						"Configuration").item(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The map must exist before init runs, because addCredTypeAndDevice reads and fills it.
		hDeviceWithCapability = new Hashtable();
		init(config);
	}

	/**
	 * Only devices registered for VerifyCertificate are asked; their Vectors are concatenated in
	 * device order, and a device answering null is skipped, so no devices gives an empty Vector
	 * rather than null.
	 */
	public Vector EnumerationKey() {
		Vector keyInfo = new Vector();
		Vector devices = (Vector) hDeviceWithCapability
				.get(CREDTYPE_VERIFYCERTVALIDATE);
		if (devices == null) {
			return keyInfo;
		} // end if
		for (int i = 0; i < devices.size(); i++) {
			KeyDevice device = (KeyDevice) devices.elementAt(i);
			Vector item = device.EnumerationKey();
			if (item == null) {
				continue;
			}
			for (int j = 0; j < item.size(); j++) {
				keyInfo.addElement(item.elementAt(j));
			}// end for
		}// end for
		return keyInfo;
	}

	/**
	 * Returns null when no device was ever registered; otherwise one two-element Vector of name
	 * and "KeyStore" for each device whose class is KeyStoreImpl. Example: devices A
	 * (KeyStoreImpl) and B (XKMSImpl) give [[A, "KeyStore"]], because B's item has only one
	 * element.
	 */
	public Vector EnumerationKeyDevice() {
		Vector data = null;
		if(keyDevices==null){
			return data;
		}//end if
		data = new Vector();
		for(int i=0;i<keyDevices.size();i++){
			KeyDevice kd = (KeyDevice)keyDevices.elementAt(i);
			Vector item = new Vector();
			item.addElement(kd.getDeviceName());
			if(kd.getClass().getName().equalsIgnoreCase("org.beltavex.soap.server.secmanager.keymanager.KeyStoreImpl")){
				item.addElement("KeyStore");
			}//end if
			if(item.size()==2){
				data.addElement(item);
			}//end if
		}//end for
		return data;
	}

	/**
	 * A device listed under two types is stored once in keyDevices but appears in both type
	 * Vectors; a type repeated for the same device adds nothing.
	 */
	private void addCredTypeAndDevice(String sCredType,
			KeyDevice device) {
		if(keyDevices == null){
			keyDevices = new Vector();
		}
		if(!keyDevices.contains(device)){
			keyDevices.addElement(device);
		}//end if
		
		Vector devices = (Vector) hDeviceWithCapability.get(sCredType);
		if (devices == null) {
			devices = new Vector();
			devices.add(device);
			hDeviceWithCapability.put(sCredType, devices);
		} else if (!devices.contains(device)) {
			devices.add(device);
		}
	}

	/**
	 * The class named in the configuration must have an accessible no-argument constructor and be
	 * a KeyDevice.
	 */
	private KeyDevice createKeyDevice(String deviceType, String deviceClass,
			String deviceName, String keyStorePath, String keyStorePwd) {
		KeyDevice credDevice = null;
		try {
			// The ClassName attribute names the implementation, e.g. KeyStoreImpl or XKMSImpl.
			credDevice = (KeyDevice) Class.forName(deviceClass).getDeclaredConstructor().newInstance();
			credDevice.setType(deviceType);

			credDevice.setDeviceName(deviceName);
			credDevice.setClassName(deviceClass);
			credDevice.setKeyStoreFile(keyStorePath);
			credDevice.setKeyStorePassWord(keyStorePwd);
		} catch (Exception ex) {
			// If a setter throws, the partly configured device is still returned and registered;
			// a class that can't be built gives null and no device.
			ex.printStackTrace();
		}
		return credDevice;
	}

	/**
	 * The first device registered for credType whose name matches keydevice, ignoring case,
	 * answers even if it returns null; no other device is tried, and a null keydevice never
	 * matches.
	 */
	public Object getCredential(String credType, String[] keyTag,
			String keydevice) {
		Object cred = null;

		Vector devices = (Vector) hDeviceWithCapability.get(credType);
		if (devices == null) {
			return cred;
		}

		for (int i = 0; i < devices.size(); i++) {
			KeyDevice device = (KeyDevice) devices.elementAt(i);
			if(device.getDeviceName().equalsIgnoreCase(keydevice)){
				cred = device.getCredential(credType, keyTag);
				return cred;
			}//end if
		} // end for
		return cred;
	}

	/**
	 * Devices are asked in registration order and the first non-null answer wins. Example: device
	 * A answers null and device B a key, so B's key is returned.
	 */
	public Object getCredential(String credType, String[] keyTags) {
		Object cred = null;

		Vector devices = (Vector) hDeviceWithCapability.get(credType);
		if (devices == null) {
			return cred;
		} // end if

		for (int i = 0; i < devices.size(); i++) {
			KeyDevice device = (KeyDevice) devices.elementAt(i);
			cred = device.getCredential(credType, keyTags);
			if (cred != null) {
				return cred;
			}// end if
		} // end for
		return cred;
	}

	/**
	 * Wraps the raw bytes as a secret key for the named algorithm without consulting any device;
	 * SecretKeySpec rejects a null or empty byte array.
	 */
	public static Key getKey(byte[] key, String AlgName) {
		Key mykey = null;

		mykey = new SecretKeySpec(key, AlgName);
		return mykey;
	}

	public Key getPrivateKey(String alias, String password, String keydevice) {
		Key key;
		// Tags are alias first, then password.
		String[] keyTags = { alias, password };
		key = getPrivateKey(keyTags, keydevice);
		return key;
	}

	/**
	 * The same tags are tried first as a PrivateKeyName and then as a PrivateKey_DN on the named
	 * device; an answer that is not a Key counts as not found.
	 */
	public Key getPrivateKey(String[] keyTags, String keydevice) {
		Object cred = this.getCredential(CREDTYPE_PRIVATEKEYNAME, keyTags,
				keydevice);
		if (cred instanceof Key) {
			return (Key) cred;
		}
		cred = this.getCredential(CREDTYPE_PRIVATEKEYDN, keyTags, keydevice);
		if (cred instanceof Key) {
			return (Key) cred;
		}// end if
		return null;
	}

	public Key getPrivateKey(String alias, String password) {
		Key key;
		String[] keyTags = { alias, password };
		key = getPrivateKey(keyTags);
		return key;
	}

	/**
	 * The name search covers all devices before the DN search starts, so a name match on a later
	 * device beats a DN match on an earlier one.
	 */
	public Key getPrivateKey(String[] keyTags) {
		Object cred = this.getCredential(CREDTYPE_PRIVATEKEYNAME, keyTags);
		if (cred instanceof Key) {
			return (Key) cred;
		}
		cred = this.getCredential(CREDTYPE_PRIVATEKEYDN, keyTags);
		if (cred instanceof Key) {
			return (Key) cred;
		}// end if
		return null;
	}

	/**
	 * Public keys are looked up only by PublicKeyName, with a single tag and no DN fallback.
	 */
	public Key getPublicKey(String keyTag, String keydevice) {
		String[] keyTags = new String[1];
		keyTags[0] = keyTag;
		Object cred = this.getCredential(CREDTYPE_PUBLICKEYNAME, keyTags,
				keydevice);
		if (cred instanceof Key) {
			return (Key) cred;
		} else {
			return null;
		}// end if
	}

	public Key getPublicKey(String keyTag) {
		String[] keyTags = new String[1];
		keyTags[0] = keyTag;
		Object cred = this.getCredential(CREDTYPE_PUBLICKEYNAME, keyTags);
		if (cred instanceof Key) {
			return (Key) cred;
		} else {
			return null;
		}// end if
	}

	/**
	 * Tries the tag as a certificate name, then as an X509 DN, on the named device.
	 */
	public X509Certificate getX509Cert(String keyTag, String keydevice) {
		String[] keyTags = new String[1];
		keyTags[0] = keyTag;
		Object cred = this.getCredential(CREDTYPE_CERTIFICATENAME, keyTags,
				keydevice);
		if (cred instanceof X509Certificate) {
			return (X509Certificate) cred;
		}
		cred = this.getCredential(CREDTYPE_X509_DN, keyTags, keydevice);
		if (cred instanceof X509Certificate) {
			return (X509Certificate) cred;
		}
		return null;
	}

	/**
	 * Both searches run across all devices; a name match anywhere takes precedence over a DN
	 * match.
	 */
	public X509Certificate getX509Cert(String keyTag) {
		String[] keyTags = new String[1];
		keyTags[0] = keyTag;
		Object cred = this.getCredential(CREDTYPE_CERTIFICATENAME, keyTags);
		if (cred instanceof X509Certificate) {
			return (X509Certificate) cred;
		}
		cred = this.getCredential(CREDTYPE_X509_DN, keyTags);
		if (cred instanceof X509Certificate) {
			return (X509Certificate) cred;
		}
		return null;
	}

	/**
	 * Proceeds only when xkms names an XKMSImpl device and keystore names a KeyStoreImpl device;
	 * the certificate is fetched from the first under keyname and stored in the second under the
	 * same alias. The XKMS device must also be registered for X509CertName or X509_DN, and the
	 * keystore device for ImportKey, or the steps below fail and false is returned.
	 */
	public boolean importCertFromTS(String keyname, String xkms, String keystore) {
		boolean issuccess = false;
		X509Certificate cert;
		boolean isxkms = false;
		boolean iskeystore = false;
		for(int i=0;i<this.keyDevices.size();i++){
			KeyDevice kd = (KeyDevice)keyDevices.elementAt(i);
			// A device with the right name but another class does not stop the search; a later
			// device with the same name and the right class still matches.
			if(kd.getDeviceName().equalsIgnoreCase(xkms)){
				if(kd.getClass().getName().equalsIgnoreCase("org.beltavex.soap.server.secmanager.keymanager.XKMSImpl")){
					isxkms = true;
					break;
				}//end if
			}//end if
		}//end for
		for(int i=0;i<this.keyDevices.size();i++){
			KeyDevice kd = (KeyDevice)keyDevices.elementAt(i);
			if(kd.getDeviceName().equalsIgnoreCase(keystore)){
				if(kd.getClass().getName().equalsIgnoreCase("org.beltavex.soap.server.secmanager.keymanager.KeyStoreImpl")){
					iskeystore = true;
					break;
				}//end if
			}//end if
		}//end for
		if (isxkms&&iskeystore) {
			cert = getX509Cert(keyname, xkms);
			if(cert==null){
				return false;
			}//end if
			issuccess = importCertificate(keyname, cert, keystore);
		}//end if
		return issuccess;
	}

	/**
	 * Only devices registered for ImportKey are considered; the first with the given name decides
	 * the result, and no match gives false.
	 */
	public boolean importCertificate(String alias, X509Certificate cert,
			String keydevice) {
		boolean issuccess = false;
		Vector devices = (Vector) hDeviceWithCapability.get(CREDTYPE_IMPORTKEY);
		if (devices == null) {
			return issuccess;
		} // end if
		for (int i = 0; i < devices.size(); i++) {
			KeyDevice device = (KeyDevice) devices.elementAt(i);
			if(device.getDeviceName().equalsIgnoreCase(keydevice)){
				issuccess = device.importCertificate(alias, cert);
				return issuccess;
			}//end if
		} // end for
		return issuccess;
	}

	/**
	 * Same selection as importCertificate; the alias, key pair, certificate and password go to the
	 * device unchanged.
	 */
	public boolean importKeyPair(String alias, KeyPair kp,
			X509Certificate cert, String passwd, String keydevice) {
		boolean issuccess = false;

		Vector devices = (Vector) hDeviceWithCapability.get(CREDTYPE_IMPORTKEY);
		if (devices == null) {
			return issuccess;
		} // end if
		for (int i = 0; i < devices.size(); i++) {
			KeyDevice device = (KeyDevice) devices.elementAt(i);
			if(device.getDeviceName().equalsIgnoreCase(keydevice)){
				issuccess = device.importKeyPair(alias,kp,cert,passwd);
				return issuccess;
			}//end if
		} // end for
		return issuccess;
	}

	/**
	 * For each CredDevice anywhere under the first CredManager element, reads the Type and
	 * ClassName attributes, the DeviceName text and the DeviceConfig values, builds the device,
	 * and registers it under each CredType text in its SupportedCredTypes.
	 */
	private void init(Element config) {
		String sDeviceName = null;
		String sKeyStoreFile = null;
		String sKeyStorePassWord = null;
		String sDeviceClassName = null;
		String sCredType = null;
		String sType = null;
		Element elmCredManager, elmSupportedCredTypes, elmDeviceCongig, elmKeyStoreFile, elmKeyStorePassWord;
		Element elmDeviceName;
		Text txtDeviceName;
		Text txtKeyStoreFile;
		Text txtKeyStorePassWord;
		Text txtCredType;
		NodeList devices;
		NodeList elmCredTypes;
		Element elmCredType;
		Element device;

		if (config == null) {
			return;
		}
		elmCredManager = (Element) config.getElementsByTagName("CredManager")
				.item(0);
		if (elmCredManager == null) {
			return;
		}
		devices = elmCredManager.getElementsByTagName("CredDevice");
		for (int i = 0; i < devices.getLength(); i++) {
			device = (Element) devices.item(i);
			// Reset per device so a missing value does not carry over from the previous device.
			sDeviceName = sKeyStoreFile = sKeyStorePassWord = null;
			sType = device.getAttribute("Type");
			sDeviceClassName = device
					.getAttribute("ClassName");

			// get device name
			elmDeviceName = (Element) device.getElementsByTagName(
					"DeviceName").item(0);
			// DeviceName, DeviceConfig, KeyStoreFile and SupportedCredTypes elements are expected
			// in every CredDevice; an empty DeviceName or KeyStoreFile element leaves the value
			// null.
			txtDeviceName = (Text) device.getElementsByTagName(
					"DeviceName").item(0)
					.getFirstChild();
			if (txtDeviceName != null) {
				sDeviceName = txtDeviceName.getNodeValue();
			}// end if
			// get KeyStore File name
			elmDeviceCongig = (Element) device.getElementsByTagName(
					"DeviceConfig").item(0);
			elmKeyStoreFile = (Element) elmDeviceCongig
					.getElementsByTagName("KeyStoreFile")
					.item(0);
			txtKeyStoreFile = (Text) elmDeviceCongig.getElementsByTagName(
					"KeyStoreFile").item(0)
					.getFirstChild();
			if (txtKeyStoreFile != null) {
				sKeyStoreFile = txtKeyStoreFile.getNodeValue();
			}// end if

			// get KeyStore File Password
			elmKeyStorePassWord = (Element) elmDeviceCongig
					.getElementsByTagName(
							"KeyStorePassWord").item(0);
			// A device that needs no password, such as XKMSImpl, may leave it out.
			txtKeyStorePassWord = elmKeyStorePassWord == null ? null
					: (Text) elmKeyStorePassWord.getFirstChild();
			if (txtKeyStorePassWord != null) {
				sKeyStorePassWord = txtKeyStorePassWord.getNodeValue();
			}// end if

			KeyDevice keyDevice = createKeyDevice(sType, sDeviceClassName,
					sDeviceName, sKeyStoreFile, sKeyStorePassWord);
			// A device whose class could not be built is skipped and its credential types are
			// never read.
			if (keyDevice == null) {
				continue;
			}

			elmSupportedCredTypes = (Element) device
					.getElementsByTagName("SupportedCredTypes").item(0);

			elmCredTypes = elmSupportedCredTypes
					.getElementsByTagName("CredType");
			// An empty CredType element has no text child, so sCredType keeps the last value read,
			// possibly from an earlier device, and the device is registered under that type again.
			for (int k = 0; k < elmCredTypes.getLength(); k++) {
				elmCredType = (Element) elmCredTypes.item(k);
				txtCredType = (Text) elmSupportedCredTypes
						.getElementsByTagName("CredType").item(k)
						.getFirstChild();
				if (txtCredType != null) {
					sCredType = txtCredType.getNodeValue();
				}// end if
				addCredTypeAndDevice(sCredType, keyDevice);
			}// end for

		}// end for

	}

	/**
	 * Searches keyDevices rather than a capability list, so any registered device can be named;
	 * the first name match decides even when its removal fails.
	 */
	public boolean removeKey(String keyname, String keydevice){
		boolean issuccess = false;
		
		for(int i=0;i<keyDevices.size();i++){
			KeyDevice kd = (KeyDevice)keyDevices.elementAt(i);
			if(kd.getDeviceName().equalsIgnoreCase(keydevice)){
				issuccess = kd.removeKey(keyname);
				break;
			}//end if
		}//end for
		return issuccess;
	}
	
	/**
	 * Only devices registered for VerifyCertificate are considered, and the first one with the
	 * given name decides.
	 */
	public boolean validateCert(X509Certificate cert, String keydevice){
		boolean validate = false;
		Vector devices = (Vector)hDeviceWithCapability.get(CREDTYPE_VERIFYCERTVALIDATE);
		if(devices==null){
			return validate;
		}//end if
		for(int i=0;i<devices.size();i++){
			KeyDevice device = (KeyDevice)devices.elementAt(i);
			if(device.getDeviceName().equalsIgnoreCase(keydevice)){
				validate = device.validateCert(cert);
				return validate;
			}//end if
		}//end for
		return validate;
	}

	/**
	 * Returns true as soon as any VerifyCertificate device accepts the certificate; false when
	 * none is registered or all reject it.
	 */
	public boolean validateCert(X509Certificate cert){
		boolean validate = false;
		Vector devices = (Vector)hDeviceWithCapability.get(CREDTYPE_VERIFYCERTVALIDATE);
		if(devices==null){
			return validate;
		}//end if
		for(int i=0;i<devices.size();i++){
			KeyDevice device = (KeyDevice)devices.elementAt(i);
			validate = device.validateCert(cert);
			if(validate){
				return validate;
			}//end if
		}//end for
		return validate;
	}
	
}
