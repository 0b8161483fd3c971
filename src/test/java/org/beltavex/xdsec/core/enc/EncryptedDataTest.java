/*
 * Tests XML encryption round trips. Each test fills an EncryptedData or EncryptedKey template
 * built from the syntax classes, encrypts part of a parsed document, then serializes and reparses
 * the document. It then decrypts the fresh copy and compares its canonical form with the form
 * taken before encryption. Key wrapping is checked for RSA and symmetric wrap algorithms, and
 * wrong keys or a cut ciphertext must raise the library's exceptions. One RSA pair made at class
 * load is shared by all tests.
 */
package org.beltavex.xdsec.core.enc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.xml.parsers.DocumentBuilderFactory;

import org.beltavex.xdsec.core.exception.DecryptException;
import org.beltavex.xdsec.core.exception.EncryptException;
import org.beltavex.xdsec.syntax.enc.XEncryptedData;
import org.beltavex.xdsec.syntax.enc.XEncryptedKey;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.DOMWriter;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.XMLUtils;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EncryptedDataTest {

	/**
	 * A 2048-bit pair made once, because generating RSA keys is slow; if generation fails, the
	 * IllegalStateException stops the class from loading.
	 */
	static KeyPair rsa;

	static {
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
			rsa = kpg.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed because the lookups use getElementsByTagNameNS, which
		// would find nothing in a document parsed without it.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Writing the document out and parsing it again makes decryption work only from what survived
	 * serialization, not from nodes the encryptor left in memory.
	 */
	static Document reparse(Document doc) throws Exception {
		return parse(DOMWriter.nodeToString(doc));
	}

	static String c14n(Document doc) {
		return new String(XMLUtils.canonicalizeNode(doc, false), StandardCharsets.UTF_8);
	}

	/**
	 * Returns null when no such element exists, since item(0) of an empty list is null.
	 */
	static Element first(Document doc, String localName) {
		return (Element) doc.getElementsByTagNameNS(Constant.NS_XMLENC_NAME, localName).item(0);
	}

	static SecretKey key(String alg, int size) throws Exception {
		KeyGenerator kg = KeyGenerator.getInstance(alg);
		kg.init(size);
		return kg.generateKey();
	}

	@Test
	public void aesEncryptedElementWithOaepWrappedKeyDecrypts() throws Exception {
		Document doc = parse("<doc xmlns='urn:x'><secret a='1'>card &amp; pin</secret><other/></doc>");
		// Captured before encryption so that, after decryption, the whole document must
		// canonicalize to exactly the same text.
		String plain = c14n(doc);
		XEncryptedKey xkey = new XEncryptedKey();
		xkey.setEncryptionMethod(Constant.ALG_RSAOAEP_URI);
		// An empty cipher value only builds the element; encrypt fills it later.
		xkey.setCipherValue("");
		XEncryptedData xdata = new XEncryptedData();
		xdata.setEncryptionMethod(Constant.ALG_AES128_URI);
		xdata.addEncryptedKey(xkey);
		xdata.setCipherValue("");
		Element encData = xdata.toElement(doc);
		SecretKey aes = key("AES", 128);
		EncryptedData data = new EncryptedData();
		data.setEncData(encData);
		data.encrypt((Element) doc.getElementsByTagNameNS("urn:x", "secret").item(0), aes, false, true);
		EncryptedKey key = new EncryptedKey();
		// addEncryptedKey placed the EncryptedKey inside encData, so it is found there and wraps
		// the same AES key under the RSA public key.
		key.setEncKey((Element) encData.getElementsByTagNameNS(Constant.NS_XMLENC_NAME, "EncryptedKey").item(0));
		key.encrypt(aes, rsa.getPublic());

		Document received = reparse(doc);
		// The secret element must be absent from the transmitted text, not just hidden in memory.
		assertEquals(0, received.getElementsByTagNameNS("urn:x", "secret").getLength());
		key = new EncryptedKey();
		key.setEncKey(first(received, "EncryptedKey"));
		// The unwrapped key comes back as raw bytes, which decrypt then takes in place of a Key
		// object.
		byte[] keyData = key.decrypt(rsa.getPrivate(), "");
		data = new EncryptedData();
		data.setEncData(first(received, "EncryptedData"));
		data.decrypt(keyData, "", true);
		assertEquals(plain, c14n(received));
	}

	@Test
	public void tripleDesEncryptedContentRoundTrips() throws Exception {
		Document doc = parse("<doc><box id='b'><a>1</a>text<b/></box></doc>");
		String plain = c14n(doc);
		XEncryptedData xdata = new XEncryptedData();
		xdata.setEncryptionMethod(Constant.ALG_DES_URI);
		xdata.setCipherValue("");
		EncryptedData data = new EncryptedData();
		data.setEncData(xdata.toElement(doc));
		SecretKey des = key("DESede", 168);
		data.encrypt((Element) doc.getElementsByTagName("box").item(0), des, true, true);

		Document received = reparse(doc);
		// With child a gone, the children of box were encrypted.
		assertEquals(0, received.getElementsByTagName("a").getLength());
		data = new EncryptedData();
		data.setEncData(first(received, "EncryptedData"));
		data.decrypt(des, "", true);
		assertEquals(plain, c14n(received));
	}

	/**
	 * Wraps one key under kek, reparses, and unwraps with unwrapKey, returning the recovered
	 * bytes. For RSA, kek is the public key and unwrapKey the private one. The symmetric wrap rows
	 * pass the same key for both.
	 */
	static byte[] wrapAndUnwrap(String alg, Key wrapped, Key kek, Key unwrapKey) throws Exception {
		Document doc = parse("<doc/>");
		XEncryptedKey xkey = new XEncryptedKey();
		xkey.setEncryptionMethod(alg);
		xkey.setCipherValue("");
		doc.getDocumentElement().appendChild(xkey.toElement(doc));
		EncryptedKey key = new EncryptedKey();
		key.setEncKey(first(doc, "EncryptedKey"));
		key.encrypt(wrapped, kek);
		key = new EncryptedKey();
		key.setEncKey(first(reparse(doc), "EncryptedKey"));
		return key.decrypt(unwrapKey, "");
	}

	@Test
	public void keyWrapAlgorithmsUnwrapWhatTheyWrap() throws Exception {
		SecretKey des = key("DESede", 168);
		SecretKey aes128 = key("AES", 128);
		SecretKey aes256 = key("AES", 256);
		// Each row holds the algorithm URI, the wrapping key, the unwrapping key and the key to be
		// wrapped. The AES rows wrap a key whose size differs from the wrapping key's, for example
		// a 256-bit key under AES-128 wrap.
		Object[][] cases = { { Constant.ALG_RSA15_URI, rsa.getPublic(), rsa.getPrivate(), aes128 },
				{ Constant.ALG_RSAOAEP_URI, rsa.getPublic(), rsa.getPrivate(), des },
				{ Constant.ALG_KW3DES_URI, des, des, key("DESede", 168) },
				{ Constant.ALG_KWAES128_URI, aes128, aes128, aes256 },
				{ Constant.ALG_KWAES256_URI, aes256, aes256, aes128 } };
		for (Object[] c : cases) {
			Key wrapped = (Key) c[3];
			// The URI is used as the assertion message, so a failure names the row.
			assertArrayEquals((String) c[0], wrapped.getEncoded(),
					wrapAndUnwrap((String) c[0], wrapped, (Key) c[1], (Key) c[2]));
		}
	}

	@Test
	public void wrongKeyIsRefused() throws Exception {
		// A freshly generated pair that is unrelated to rsa, so its private key cannot undo the
		// wrap.
		Key otherPrivate = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
		Object[][] cases = { { Constant.ALG_RSAOAEP_URI, rsa.getPublic(), otherPrivate },
				{ Constant.ALG_KWAES128_URI, key("AES", 128), key("AES", 128) } };
		for (Object[] c : cases) {
			try {
				wrapAndUnwrap((String) c[0], key("AES", 128), (Key) c[1], (Key) c[2]);
				// Reached only if unwrapping with the wrong key returned normally.
				fail((String) c[0]);
			} catch (DecryptException expected) {
			}
		}

		// block ciphers: a key of another algorithm, and a cut ciphertext
		Document doc = parse("<doc><s>secret</s></doc>");
		XEncryptedData xdata = new XEncryptedData();
		xdata.setEncryptionMethod(Constant.ALG_AES128_URI);
		xdata.setCipherValue("");
		EncryptedData data = new EncryptedData();
		data.setEncData(xdata.toElement(doc));
		Element secret = (Element) doc.getElementsByTagName("s").item(0);
		try {
			// A DESede key given for the AES-128 URI must be refused at encryption time.
			data.encrypt(secret, key("DESede", 168), false, true);
			fail("DESede key for AES");
		} catch (EncryptException expected) {
		}
		SecretKey aes = key("AES", 128);
		data.encrypt(secret, aes, false, true);
		Element value = first(doc, "CipherValue");
		String cipher = XMLUtils.getTextValueOfElement(value);
		// Keeps only the first 20 bytes of the ciphertext, a length that is not a multiple of the
		// 16-byte AES block.
		XMLUtils.setTextValue(value, JavaUtils.Base64Encode(Arrays.copyOf(JavaUtils.Base64Decode(cipher), 20)));
		data = new EncryptedData();
		// A new instance reads the altered element straight from doc, without reparsing.
		data.setEncData(first(doc, "EncryptedData"));
		try {
			data.decrypt(aes, "", true);
			fail("cut ciphertext");
		} catch (DecryptException expected) {
		}
	}
}
