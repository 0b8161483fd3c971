package org.beltavex.xdsec.extension.algorithm;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilderFactory;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.Log;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An algorithm carried out by a JCE engine class (Signature, Mac, MessageDigest or Cipher).
 * The JCE name of each algorithm URI comes from the map Constant.JCE_CONFIG_FILE on the class path.
 */
public abstract class JCEAlgorithm extends Algorithm {
	// "engine class URI" to JCE name
	private static Map<String, String> jceNames;

	private String algType;

	public JCEAlgorithm(String algType) {
		this.algType = algType;
	}

	public void setAlgType(String algType) {
		this.algType = algType;
	}

	/**
	 * The JCE name of this algorithm for its engine class, null when the map has none.
	 */
	public String getAlgId() {
		// The key is the engine class and the URI joined by one space, the same form names()
		// builds from each Algorithm element.
		return names().get(algType + " " + uri);
	}

	/**
	 * The JCE provider to ask, null for the first one that has the algorithm. Cipher and Mac go to
	 * SunJCE, the JDK provider that has all the ciphers, MACs and key generators used here.
	 */
	public String getProvider() {
		// For Signature and MessageDigest, null lets the JCA pick the first provider that has the
		// algorithm.
		return "Cipher".equals(algType) || "Mac".equals(algType) ? "SunJCE" : null;
	}

	/** A Cipher for getAlgId(), null when there is none. */
	protected Cipher getCipherInstance() {
		try {
			if (getProvider() == null)
				return Cipher.getInstance(getAlgId());
			return Cipher.getInstance(getAlgId(), getProvider());
		} catch (GeneralSecurityException e) {
			// The failure is only recorded through Log.setMsg. Callers get null and must check for
			// it.
			Log.setMsg("no cipher " + getAlgId() + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Read once, on first use, under the class lock, and shared by all instances.
	 */
	private static synchronized Map<String, String> names() {
		if (jceNames == null) {
			jceNames = new HashMap<String, String>();
			// A missing resource gives a null stream. Parsing null throws
			// IllegalArgumentException, which is rethrown below.
			try (InputStream in = JCEAlgorithm.class.getClassLoader().getResourceAsStream(Constant.JCE_CONFIG_FILE)) {
				NodeList algs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
						.getElementsByTagName("Algorithm");
				for (int i = 0; i < algs.getLength(); i++) {
					Element alg = (Element) algs.item(i);
					// Each Algorithm element must carry Type, URI and JCEName. A repeated Type and
					// URI pair keeps the last JCEName.
					jceNames.put(alg.getAttribute("Type") + " " + alg.getAttribute("URI"), alg.getAttribute("JCEName"));
				}
			} catch (Exception e) {
				throw new IllegalStateException("cannot read " + Constant.JCE_CONFIG_FILE, e);
			}
		}
		return jceNames;
	}
}
