/*
 * Builds a DSA or RSA public key from a KeyValue element. It decodes the base64 integer children
 * of the element's DSAKeyValue or RSAKeyValue child and passes them to a KeyFactory. getKey picks
 * the first such child and dispatches to getDSAKey or getRSAKey, turning their
 * InvalidKeySpecException into InvalidKeyException. Only public keys are produced, whatever the
 * ispublic flag says.
 */
package org.beltavex.xdsec.extension.keyinfo;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.Log;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KeyValueProcessorImpl implements KeyValueProcessor {


	Key getDSAKey(Element dsakv)
		throws InvalidKeySpecException, NoSuchAlgorithmException {

		BigInteger p = null;
		BigInteger q = null;
		BigInteger g = null;
		BigInteger y = null;

		// Only element children are checked. Each must be in the XML Signature namespace and named
		// P, Q, G, Y, J, Seed or PgenCounter, or the key is rejected. A repeated P, Q, G or Y
		// overwrites the earlier value.
		for (Node node = XMLUtils.getFirstChild2(dsakv); node != null; node = XMLUtils.getNextSibling2(node)) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
    	            Element el = (Element) node;
    	            if (!XMLUtils.isXmldsig(XMLUtils.getNamespace(el))) {
						throw new InvalidKeySpecException("Unknown element: " + el.getNodeName()); 
					}
					String local = XMLUtils.getLocalPart(el);
					if (local.equals("P")) {
						// Signum 1 reads the decoded bytes as an unsigned magnitude, so a single
						// byte 0xFF gives 255, not -1.
						p = new BigInteger(1, JavaUtils.Base64Decode(XMLUtils.getTextValueOfElement(el)));
					} else if (local.equals("Q")) {
						q = new BigInteger(1, JavaUtils.Base64Decode(XMLUtils.getTextValueOfElement(el)));
					} else if (local.equals("G")) {
						g = new BigInteger(1, JavaUtils.Base64Decode(XMLUtils.getTextValueOfElement(el)));
					} else if (local.equals("Y")) {
						y = new BigInteger(1, JavaUtils.Base64Decode(XMLUtils.getTextValueOfElement(el)));
					} else if (
						local.equals("J") || local.equals("Seed") || local.equals("PgenCounter")) {
								//We ignore this values
					} else {
						throw new InvalidKeySpecException("Unknown element: " + el.getNodeName());
					}
				}
		}
		if (p == null) {
			throw new InvalidKeySpecException("No P element in the DSAKeyValue element.");
		}
		if (q == null) {
			throw new InvalidKeySpecException("No Q element in the DSAKeyValue element.");
		}
		if (g == null) {
			throw new InvalidKeySpecException("No G element in the DSAKeyValue element.");
		}
		if (y == null) {
			throw new InvalidKeySpecException("No Y element in the DSAKeyValue element.");
		}
		KeyFactory factory = KeyFactory.getInstance("DSA");
		// DSAPublicKeySpec takes y first, then p, q and g.
		return factory.generatePublic(new DSAPublicKeySpec(y, p, q, g));
	}

	/**
	 * This method handles any <code>&lt;KeyValue></code> element
	 */

	public Key getKey(Node node,boolean ispublic)
		throws java.security.InvalidKeyException,java.security.NoSuchAlgorithmException {

		Key key = null;
		Log.setMsg("DefaultKeyValueProcessor.getKey, in ...");

		// A null node, or any node that is not an Element, yields null, so KeyInfoResolver moves
		// on to its next child.
		if ((node == null) || !(node instanceof Element)) { return null; }

		NodeList children =  node.getChildNodes();
		// The first DSAKeyValue or RSAKeyValue child ends the loop, so any second key value is
		// ignored; if neither is present, null is returned.
		for (int i=0; i<children.getLength(); i++) {

			Node child = children.item(i);
			if(child instanceof Element) {
				String type = ((Element)child).getLocalName();

				if (type.equals(Constant.TAG_DSAKEY_NAME)) {
					try {
						Log.setMsg("DefaultKeyValueProcessor.getKey, process DSA Key");
						key = getDSAKey((Element)child);
					} catch (InvalidKeySpecException ex) {
						// Only the message is carried over; the original exception is not attached
						// as a cause.
						throw new InvalidKeyException(ex.getMessage());
					}
					Log.setMsg("DefaultKeyValueProcessor.getKey, get DSA Key");
					break;
				}else if (type.equals(Constant.TAG_RSAKEY_NAME)) {
					try {
						Log.setMsg("DefaultKeyValueProcessor.getKey, process rsakey");
						key = getRSAKey((Element)child);
					} catch (InvalidKeySpecException ex) {
						throw new InvalidKeyException(ex.getMessage());
					}
					Log.setMsg("DefaultKeyValueProcessor.getKey, get rsakey");
					break;
 				}
			}
		}
		Log.setMsg("DefaultKeyValueProcessor.getKey, exit ...");
		return key;
	}

	Key getRSAKey(Element rsakv)
		throws InvalidKeySpecException, NoSuchAlgorithmException {
		BigInteger modulus = null;
		BigInteger exponent = null;

		// Modulus and Exponent are both required; if either is missing or lies outside the XML
		// Signature namespace, the key is rejected.
		Element el = XMLUtils.getElementInXMLSigNS(
			rsakv, Constant.TAG_RSAKEY_MODULUS);
		if (el == null ) {
			throw new InvalidKeySpecException(
				"No Modulus element in the RSAKeyValue element.");
		}
		if (!XMLUtils.isXmldsig(el.getNamespaceURI())) {
			throw new InvalidKeySpecException(
				"Unknown element: " + el.getNodeName());
		}
		modulus =
			new BigInteger(
				1, JavaUtils.Base64Decode(XMLUtils.getTextValueOfElement(el)));


		el = XMLUtils.getElementInXMLSigNS(rsakv, Constant.TAG_RSAKEY_EXPONENT);
		if (el == null ) {
			throw new InvalidKeySpecException(
				"No Exponent element in the RSAKeyValue element.");
		}
		if (!XMLUtils.isXmldsig(el.getNamespaceURI())) {
			throw new InvalidKeySpecException(
				"Unknown element: " + el.getNodeName());
		}

		exponent =
			new BigInteger(
				1, JavaUtils.Base64Decode(XMLUtils.getTextValueOfElement(el)));
		// Both integers are read as unsigned; for example, an Exponent of AQAB decodes to the
		// bytes 01 00 01, which is 65537.
		KeyFactory factory = KeyFactory.getInstance("RSA");
		return factory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
	}
}
