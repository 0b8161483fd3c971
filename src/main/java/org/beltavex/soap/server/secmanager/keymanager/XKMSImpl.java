/*
 * Turns getCredential calls into XKMS lookups. After checking that a service address is set,
 * locate builds the request document as a string, posts it over a new HttpURLConnection, parses
 * the reply with external entities and DTD loading turned off, and decodes the first
 * ds:X509Certificate element into a certificate. Each lookup is a separate request, and nothing is
 * cached between calls. The setters only hold configuration, and the stored password is never
 * sent.
 */
package org.beltavex.soap.server.secmanager.keymanager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.beltavex.soap.server.config.ConfigException;
import org.beltavex.soap.util.Base64Utils;
import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * A KeyDevice over an XKMS 2.0 trust service: it locates X.509 certificates there by key name
 * (an XKMS LocateRequest posted over HTTP). Its KeyStoreFile is the address of the service,
 * e.g. http://127.0.0.1:8088/xkms. It holds no keys itself, so it imports, removes, lists and
 * validates nothing.
 */
public class XKMSImpl implements KeyDevice {
	/**
	 * Both namespaces are written into the request, and NS_DS is also used to find the certificate
	 * elements in the reply.
	 */
	public static final String NS_XKMS = "http://www.w3.org/2002/03/xkms#";

	public static final String NS_DS = "http://www.w3.org/2000/09/xmldsig#";

	/**
	 * Null until setKeyStoreFile runs; while it is null, getCredential returns null without any
	 * network call.
	 */
	private String serviceURL = null;
	private String password = null;
	private String type = "";
	private String className = "";
	private String deviceName = "XKMS";
	private String credType = "";
	private Vector credTypes = new Vector();

	/**
	 * X509CertName gives the certificate the service locates under keyTags[0], PublicKeyName its
	 * public key; other types give null.
	 */
	public Object getCredential(String strType, String[] keyTags) {
		// strType must not be null and keyTags must have at least one element: neither is checked
		// before use, and this method has no try.
		if (keyTags == null || serviceURL == null) {
			return null;
		}
		if (strType.equals("X509CertName")) {
			return locate(keyTags[0]);
		} else if (strType.equals("PublicKeyName")) {
			X509Certificate cert = locate(keyTags[0]);
			// A failed lookup already yields null from locate, so the key is null too.
			return cert == null ? null : cert.getPublicKey();
		}
		return null;
	}

	/**
	 * Sends a LocateRequest for the key name and returns the first X509Certificate of the
	 * answer, or null when the service finds none or cannot be reached.
	 */
	private X509Certificate locate(String keyName) {
		try {
			// Only & and < are escaped, the two characters that cannot appear literally in element
			// text: a key name "a<b&c" is sent as "a&lt;b&amp;c". The Id is "I" followed by the
			// current milliseconds, so it starts with a letter as an XML ID must.
			String request = "<LocateRequest xmlns=\"" + NS_XKMS + "\" xmlns:ds=\"" + NS_DS
					+ "\" Id=\"I" + System.currentTimeMillis() + "\" Service=\"" + serviceURL + "\">"
					+ "<RespondWith>" + NS_XKMS + "X509Cert</RespondWith>"
					+ "<QueryKeyBinding><ds:KeyInfo><ds:KeyName>" + keyName.replace("&", "&amp;").replace("<", "&lt;")
					+ "</ds:KeyName></ds:KeyInfo></QueryKeyBinding></LocateRequest>";
			// A malformed address throws here and, like every failure in this method, ends in the
			// catch with null.
			HttpURLConnection con = (HttpURLConnection) new URL(serviceURL).openConnection();
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.close();
			// HttpURLConnection's getInputStream throws for an HTTP error status, so an error
			// reply gives null rather than being parsed.
			InputStream in = con.getInputStream();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// External entities, external DTDs and XInclude are turned off so that parsing the
			// reply fetches nothing beyond the response itself. If the parser lacks one of these
			// features, setFeature throws and every lookup returns null.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			Document doc = dbf.newDocumentBuilder().parse(in);
			in.close();
			NodeList certs = doc.getElementsByTagNameNS(NS_DS, "X509Certificate");
			if (!doc.getDocumentElement().getAttribute("ResultMajor").endsWith("Success") || certs.getLength() == 0) {
				return null;
			}
			// The element text is the base64 of the DER certificate; trim removes surrounding
			// whitespace such as line breaks before decoding.
			byte[] der = Base64Utils.base64Decode(certs.item(0).getTextContent().trim());
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getClassName() {
		return className;
	}

	public String getCredType() {
		return credType;
	}

	public Vector getCredTypes() {
		return credTypes;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getKeyStoreFile() {
		return serviceURL;
	}

	public String getKeyStorePassWord() {
		return password;
	}

	public String getType() {
		return type;
	}

	public boolean importCertificate(String keyname, X509Certificate cert) {
		return false;
	}

	public boolean importKeyPair(String keyname, KeyPair kp, X509Certificate cert, String keypwd) {
		return false;
	}

	public boolean removeKey(String keyname) {
		return false;
	}

	/**
	 * Always false, so every certificate counts as not valid when checked through this device.
	 */
	public boolean validateCert(X509Certificate cert) {
		return false;
	}

	public Vector EnumerationKey() {
		return null;
	}

	public void setClassName(String className) throws ConfigException {
		if (null == className || "".equals(className))
			throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", "ClassName"));
		this.className = className;
	}

	public void setCredType(String credType) throws ConfigException {
		if (null == credType || "".equals(credType))
			throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", "CredType"));
		this.credType = credType;
	}

	public void setCredTypes(Vector credTypes) {
		this.credTypes = credTypes;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * The address of the XKMS service.
	 */
	public void setKeyStoreFile(String keyStoreFile) throws ConfigException {
		// Any non-empty string is accepted; whether it is a usable URL shows only when locate
		// opens it.
		if (null == keyStoreFile || "".equals(keyStoreFile))
			throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", "KeyStoreFile"));
		this.serviceURL = keyStoreFile;
	}

	/**
	 * Kept as configured; the locate service asks for none.
	 */
	public void setKeyStorePassWord(String keyStorePassWord) {
		// Unlike the other string setters, this one accepts null and empty values without a
		// ConfigException.
		this.password = keyStorePassWord;
	}

	public void setType(String type) throws ConfigException {
		if (null == type || "".equals(type))
			throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", "Type"));
		this.type = type;
	}
}
