/*
 * Collects ds:KeyInfo children as XKeyType builders and creates their elements only in toElement,
 * inside the document passed in. Key names and key values become lambdas that build their element
 * on demand. Encrypted keys, retrieval methods and any other builders are stored as given.
 * toElement writes the children in the order they were added and drops any builder that returns
 * null.
 */
package org.beltavex.xdsec.syntax.keyinfo;

import java.math.BigInteger;
import java.security.Key;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Vector;

import org.beltavex.xdsec.syntax.enc.XEncryptedKey;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds a ds:KeyInfo element, its children in the order they were added.
 */
public class XKeyInfo {
	/**
	 * Holds the builders in the order they were added; toElement walks them by index and casts
	 * each to XKeyType.
	 */
	Vector keys = new Vector();

	public void addKeyName(final String name) {
		keys.add((XKeyType) doc -> XMLUtils.createTextElementInSig(doc, Constant.TAG_KEYNAME_NAME, name));
	}

	/** A ds:KeyValue for an RSA or DSA public key; other keys are left out. */
	public void addKeyValue(final Key key) {
		keys.add((XKeyType) doc -> keyValue(doc, key));
	}

	public void addEncryptedKey(XEncryptedKey key) {
		keys.add(key);
	}

	public void addRetrievalMethod(XRetrievalMethod rm) {
		keys.add(rm);
	}

	public void addAnyKey(XKeyType key) {
		keys.add(key);
	}

	/** ds:KeyInfo declaring the ds prefix itself, so it can stand outside a ds:Signature. */
	public Element toElement(Document doc) {
		Element keyinfo = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_KEYINFO_NAME);
		keyinfo.setAttribute(Constant.ATT_XMLNS + ":" + Constant.PREFIX_SIGNATURE, Constant.NS_XMLDSIG_NAME);
		// A line-break text node follows the start tag and each child to keep the output readable;
		// these nodes carry no key information.
		keyinfo.appendChild(doc.createTextNode(Constant.X_CTRLF));
		for (int i = 0; i < keys.size(); i++) {
			Element child = ((XKeyType) keys.elementAt(i)).toElement(doc);
			// A null child, which keyValue returns for a key that is neither RSA nor DSA, is left
			// out together with its line break.
			if (child != null) {
				keyinfo.appendChild(child);
				keyinfo.appendChild(doc.createTextNode(Constant.X_CTRLF));
			}
		}
		return keyinfo;
	}

	private static Element keyValue(Document doc, Key key) {
		if (key instanceof RSAPublicKey) {
			RSAPublicKey rsa = (RSAPublicKey) key;
			Element value = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_RSAKEY_NAME);
			value.appendChild(number(doc, Constant.TAG_RSAKEY_MODULUS, rsa.getModulus()));
			value.appendChild(number(doc, Constant.TAG_RSAKEY_EXPONENT, rsa.getPublicExponent()));
			return wrap(doc, value);
		}
		if (key instanceof DSAPublicKey) {
			DSAPublicKey dsa = (DSAPublicKey) key;
			Element value = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_DSAKEY_NAME);
			value.appendChild(number(doc, Constant.TAG_DSAKEY_P, dsa.getParams().getP()));
			value.appendChild(number(doc, Constant.TAG_DSAKEY_Q, dsa.getParams().getQ()));
			value.appendChild(number(doc, Constant.TAG_DSAKEY_G, dsa.getParams().getG()));
			value.appendChild(number(doc, Constant.TAG_DSAKEY_Y, dsa.getY()));
			return wrap(doc, value);
		}
		return null;
	}

	private static Element wrap(Document doc, Element value) {
		Element keyvalue = XMLUtils.createElementInSignatureSpace(doc, Constant.TAG_KEYVALUE_NAME);
		keyvalue.appendChild(value);
		return keyvalue;
	}

	// unsigned big-endian octets, Base64 encoded
	private static Element number(Document doc, String name, BigInteger n) {
		byte[] bytes = n.toByteArray();
		// toByteArray is two's complement and adds a leading zero octet when the top bit is set,
		// so 255 comes out as 00 FF. Copying from offset 1 drops that octet and leaves only the
		// magnitude. For n = 0 the single zero octet is kept.
		if (bytes.length > 1 && bytes[0] == 0)
			bytes = JavaUtils.getBytes(bytes, 1, bytes.length - 1);
		return XMLUtils.createTextElementInSig(doc, name, JavaUtils.Base64Encode(bytes));
	}
}
