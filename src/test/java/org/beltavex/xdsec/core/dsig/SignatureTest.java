/*
 * Tests XML signature creation and verification through Signature with XSignature templates: sign
 * builds a template, appends it to the document element and signs it, verify checks it, and
 * reparse writes the whole document out and parses it again so verification runs on a fresh DOM.
 * Cases cover RSA and HMAC, enveloped and enveloping signatures, canonicalization with and without
 * comments, and base64, XPath, XPath Filter 2.0, XSLT and decryption transforms, as well as keys
 * found through KeyInfo. One RSA pair serves all RSA cases; kek and certKey are static fields
 * filled by the tests that use them, and one test swaps a static default processor class and
 * restores it in finally.
 */
package org.beltavex.xdsec.core.dsig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.xml.parsers.DocumentBuilderFactory;

import org.beltavex.xdsec.core.enc.EncryptedData;
import org.beltavex.xdsec.core.enc.EncryptedKey;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.keyinfo.KeyInfoResolver;
import org.beltavex.xdsec.extension.keyinfo.KeyNameProcessor;
import org.beltavex.xdsec.extension.keyinfo.RetrievalMethodProcessor;
import org.beltavex.xdsec.syntax.dsig.XObject;
import org.beltavex.xdsec.syntax.dsig.XReference;
import org.beltavex.xdsec.syntax.dsig.XSignature;
import org.beltavex.xdsec.syntax.dsig.XTransform;
import org.beltavex.xdsec.syntax.enc.XEncryptedData;
import org.beltavex.xdsec.syntax.enc.XEncryptedKey;
import org.beltavex.xdsec.syntax.keyinfo.XKeyInfo;
import org.beltavex.xdsec.syntax.keyinfo.XRetrievalMethod;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.DOMWriter;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.XMLUtils;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SignatureTest {

	/**
	 * One 2048-bit RSA pair made at class load serves every RSA case.
	 */
	static KeyPair rsa = pair("RSA", 2048);

	/**
	 * Checked exceptions are wrapped so the method can run in a static field initializer.
	 */
	static KeyPair pair(String alg, int size) {
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg);
			kpg.initialize(size);
			return kpg.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for the getElementsByTagNameNS lookups made on parsed
		// documents.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Each transform is added by its algorithm URI alone, with no parameter.
	 */
	static XReference ref(String uri, String... transforms) {
		XReference ref = new XReference();
		ref.setURI(uri);
		for (String t : transforms)
			ref.addTransform(t, null);
		return ref;
	}

	/** A signature template with the references, appended to the document element and signed. */
	static Element sign(Document doc, String alg, Key key, XReference... refs) throws Exception {
		XSignature xsig = new XSignature(doc);
		xsig.setSignatureMethod(alg);
		for (XReference ref : refs)
			xsig.addReference(ref);
		xsig.addKeyInfo(new XKeyInfo());
		Element sig = xsig.toElement();
		doc.getDocumentElement().appendChild(sig);
		// The template is appended before signing, so the signature sits inside the document it
		// signs.
		new Signature().sign(sig, "", key, "signer");
		return sig;
	}

	static boolean verify(Element sig, Key key) throws Exception {
		// Only the validity flag of the result is returned; tests pass a null key when the key
		// must come from KeyInfo.
		return new Signature().verify(sig, "", key).getValidity();
	}

	/** The signature of the document written out and read back. */
	static Element reparse(Element sig) throws Exception {
		// The whole owner document is written out, and the first Signature in the dsig namespace
		// of the new document is returned.
		Document doc = parse(DOMWriter.nodeToString(sig.getOwnerDocument()));
		return (Element) doc.getElementsByTagNameNS(Constant.NS_XMLDSIG_NAME, "Signature").item(0);
	}

	static void setText(Element sig, String localName, String text) {
		// Finds the first element with that local name in any namespace across the whole document,
		// not only inside sig.
		Node el = sig.getOwnerDocument().getElementsByTagNameNS("*", localName).item(0);
		XMLUtils.setTextValue((Element) el, text);
	}

	@Test
	public void signedDocumentVerifiesUntilChanged() throws Exception {
		SecretKey hmac = KeyGenerator.getInstance("HmacSHA1").generateKey();
		// Each case is an algorithm URI, the signing key and the verifying key; HMAC uses the same
		// secret key for both.
		Object[][] cases = { { Constant.ALG_RSAWITHSHA1_URI, rsa.getPrivate(), rsa.getPublic() },
				{ Constant.ALG_HMAC_URI, hmac, hmac } };
		for (Object[] c : cases) {
			Document doc = parse("<doc xmlns='urn:x' xmlns:p='urn:p'><item Id='i1' p:a='1'>hello</item><other/></doc>");
			Element sig = sign(doc, (String) c[0], (Key) c[1], ref("#i1", Constant.ALG_C14N_TRAN_URI));
			Key key = (Key) c[2];
			assertTrue(verify(sig, key));
			assertTrue(verify(reparse(sig), key));
			Element changed = reparse(sig);
			// other lies outside the signed item i1, so changing it keeps the signature valid,
			// while changing one letter of item's text breaks it.
			setText(changed, "other", "not signed");
			assertTrue(verify(changed, key));
			setText(changed, "item", "hellO");
			assertFalse(verify(changed, key));
			changed = reparse(sig);
			String value = XMLUtils.getTextValueOfElement(XMLUtils.getElementInXMLSigNS(changed, "SignatureValue"));
			// The first character of the base64 signature value becomes A, or B when it already is
			// A, so the value always changes.
			setText(changed, "SignatureValue", (value.charAt(0) == 'A' ? "B" : "A") + value.substring(1));
			assertFalse(verify(changed, key));
		}
	}

	@Test
	public void envelopedSignatureWithXPathHere() throws Exception {
		Document doc = parse("<doc xmlns='urn:x'><item>hello</item><!--note--></doc>");
		XReference ref = ref("", Constant.ALG_ENVELOPEDSIG_URI);
		// A node is kept only if it is not inside the Signature holding this transform: here()
		// finds that Signature, and the union count exceeds the plain count only for nodes outside
		// it.
		ref.addXpathTransform("count(ancestor-or-self::ds:Signature | here()/ancestor::ds:Signature[1])"
				+ " > count(ancestor-or-self::ds:Signature)");
		Element sig = sign(doc, Constant.ALG_RSAWITHSHA1_URI, rsa.getPrivate(), ref);
		assertTrue(verify(sig, rsa.getPublic()));
		Element copy = reparse(sig);
		assertTrue(verify(copy, rsa.getPublic()));
		setText(copy, "item", "x");
		assertFalse(verify(copy, rsa.getPublic()));
	}

	@Test
	public void canonicalizationKeepsCommentsOnlyWhenAsked() throws Exception {
		String[] transforms = { Constant.ALG_C14N_TRAN_URI, Constant.ALG_C14NWC_TRAN_URI };
		// Run 0 uses canonicalization without comments and run 1 with comments; only run 0 still
		// verifies after the comment text changes.
		for (int i = 0; i < 2; i++) {
			Document doc = parse("<doc><data Id='d'>v<!--c--></data></doc>");
			// The xpointer(id('d')) form selects data with its comment nodes, so whether the
			// comment counts is decided by the transform alone.
			Element sig = reparse(sign(doc, Constant.ALG_RSAWITHSHA1_URI, rsa.getPrivate(),
					ref("#xpointer(id('d'))", transforms[i])));
			// The last child of data is the comment, whose text is changed after the signature was
			// read back.
			sig.getOwnerDocument().getElementsByTagName("data").item(0).getLastChild().setNodeValue("changed");
			assertEquals(i == 0, verify(sig, rsa.getPublic()));
		}
	}

	@Test
	public void base64TransformDigestsDecodedOctets() throws Exception {
		// The expected digest is SHA-1 of the bytes of hello, so the transform must digest the
		// decoded octets with the line break inside the base64 ignored.
		Document doc = parse("<doc><b Id='b'>aGVs\nbG8=</b></doc>");
		Element sig = sign(doc, Constant.ALG_RSAWITHSHA1_URI, rsa.getPrivate(), ref("#b", Constant.ALG_BASE64_URI));
		Element reference = (Element) sig.getElementsByTagNameNS(Constant.NS_XMLDSIG_NAME, "Reference").item(0);
		assertEquals(JavaUtils.Base64Encode(MessageDigest.getInstance("SHA-1").digest("hello".getBytes())),
				XMLUtils.getTextValueOfElement(XMLUtils.getElementInXMLSigNS(reference, "DigestValue")));
		assertTrue(verify(reparse(sig), rsa.getPublic()));

		// an XPath transform parses the decoded octets
		doc = parse("<doc><b Id='b'>" + JavaUtils.Base64Encode("<r><k>1</k><s>2</s></r>".getBytes()) + "</b></doc>");
		XReference xpath = ref("#b", Constant.ALG_BASE64_URI);
		xpath.addXpathTransform("ancestor-or-self::k");
		sig = sign(doc, Constant.ALG_RSAWITHSHA1_URI, rsa.getPrivate(), xpath);
		reference = (Element) sig.getElementsByTagNameNS(Constant.NS_XMLDSIG_NAME, "Reference").item(0);
		assertEquals(JavaUtils.Base64Encode(MessageDigest.getInstance("SHA-1").digest("<k>1</k>".getBytes())),
				XMLUtils.getTextValueOfElement(XMLUtils.getElementInXMLSigNS(reference, "DigestValue")));
		assertTrue(verify(reparse(sig), rsa.getPublic()));
	}

	@Test
	public void envelopingSignatureSignsItsObject() throws Exception {
		Document doc = parse("<doc/>");
		XSignature xsig = new XSignature(doc);
		xsig.setSignatureMethod(Constant.ALG_RSAWITHSHA1_URI);
		// The reference #o points at the Object added below, which lives inside the signature
		// itself.
		xsig.addReference(ref("#o"));
		XObject object = new XObject();
		object.setDocument(doc);
		object.setId("o");
		object.addStringContent("signed text");
		xsig.addObject(object);
		Element sig = xsig.toElement();
		doc.getDocumentElement().appendChild(sig);
		new Signature().sign(sig, "", rsa.getPrivate(), "signer");
		Element copy = reparse(sig);
		assertTrue(verify(copy, rsa.getPublic()));
		// setText finds Object by local name; replacing its text breaks the digest.
		setText(copy, "Object", "changed text");
		assertFalse(verify(copy, rsa.getPublic()));
	}

	@Test
	public void xpathFilter2FiltersTheWholeInput() throws Exception {
		Document doc = parse("<doc xmlns='urn:x' xmlns:x='urn:x'><data><free>f</free></data><out>o</out></doc>");
		XTransform filter = new XTransform();
		filter.setURI(Constant.ALG_XPATHFILTER2_URI);
		// Two subtract filters take the Signature element and the free element out of the signed
		// set, so free may change but out may not.
		filter.addXPathFilter(Constant.ATT_FILTER_SUBTRACT, "//ds:Signature");
		filter.addXPathFilter(Constant.ATT_FILTER_SUBTRACT, "//x:free");
		// An empty URI references the whole document.
		XReference ref = ref("");
		ref.addTransform(filter);
		Element copy = reparse(sign(doc, Constant.ALG_RSAWITHSHA1_URI, rsa.getPrivate(), ref));
		setText(copy, "free", "F");
		assertTrue(verify(copy, rsa.getPublic()));
		setText(copy, "out", "O");
		assertFalse(verify(copy, rsa.getPublic()));
	}

	@Test
	public void xsltTransformDigestsStylesheetOutput() throws Exception {
		Document doc = parse("<doc xmlns='urn:x'><data Id='d'><name>n</name><skip>s</skip></data></doc>");
		Document xsl = parse("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
				+ " xmlns:x='urn:x'><xsl:output method='text'/><xsl:template match='/'>"
				+ "<xsl:value-of select='//x:name'/></xsl:template></xsl:stylesheet>");
		XTransform xslt = new XTransform();
		xslt.setURI(Constant.ALG_XSLT_URI);
		// The stylesheet is imported into the signed document and attached as the transform
		// parameter; it outputs only the text of x:name, so skip can change while name cannot.
		xslt.addParam(doc.importNode(xsl.getDocumentElement(), true));
		XReference ref = ref("#d");
		ref.addTransform(xslt);
		Element copy = reparse(sign(doc, Constant.ALG_RSAWITHSHA1_URI, rsa.getPrivate(), ref));
		setText(copy, "skip", "S");
		assertTrue(verify(copy, rsa.getPublic()));
		setText(copy, "name", "N");
		assertFalse(verify(copy, rsa.getPublic()));
	}

	/**
	 * Key-encryption key returned by KekByName; set by the decryption test and replaced there so
	 * that unwrapping fails.
	 */
	static Key kek;

	/** Gives kek for any KeyName, standing in for the key store. */
	public static class KekByName implements KeyNameProcessor {
		/**
		 * The node and the public flag are ignored.
		 */
		public Key getKey(Node node, boolean isPublic) {
			return kek;
		}
	}

	@Test
	public void decryptionTransformDecryptsEveryEncryptedData() throws Exception {
		kek = KeyGenerator.getInstance("AES").generateKey();
		String keyNameProcessor = Constant.DFT_KEY_KEYNAMEPROCESSOR;
		// The default KeyName processor is a static class name; it is swapped for KekByName and
		// restored in finally so other tests keep the default.
		Constant.DFT_KEY_KEYNAMEPROCESSOR = KekByName.class.getName();
		try {
			Document doc = parse("<doc><data Id='d'><s>one</s><s>two</s><s>three</s></data></doc>");
			// The reference runs the decryption transform and then canonicalization; signing
			// happens before any s is encrypted, so the digest covers the plain content.
			Element sig = sign(doc, Constant.ALG_RSAWITHSHA1_URI, rsa.getPrivate(),
					ref("#d", Constant.ALG_DECTRANSFORM_URI, Constant.ALG_C14N_TRAN_URI));
			// Each pass encrypts the current first s of the live element list; the encrypted one
			// drops out of that list, so three passes reach all three s elements.
			for (int i = 0; i < 3; i++) {
				Element secret = (Element) doc.getElementsByTagName("s").item(0);
				XEncryptedKey xkey = new XEncryptedKey();
				xkey.setEncryptionMethod(Constant.ALG_KWAES128_URI);
				xkey.addKeyName("kek");
				xkey.setCipherValue("");
				XEncryptedData xdata = new XEncryptedData();
				xdata.setEncryptionMethod(Constant.ALG_AES128_URI);
				xdata.addEncryptedKey(xkey);
				xdata.setCipherValue("");
				Element encData = xdata.toElement(doc);
				SecretKey dataKey = KeyGenerator.getInstance("AES").generateKey();
				EncryptedData data = new EncryptedData();
				data.setEncData(encData);
				data.encrypt(secret, dataKey, false, true);
				EncryptedKey key = new EncryptedKey();
				// The fresh data key is wrapped under kek into the EncryptedKey inside this
				// EncryptedData, whose KeyName kek is what KekByName resolves.
				key.setEncKey((Element) encData.getElementsByTagNameNS(Constant.NS_XMLENC_NAME, "EncryptedKey").item(0));
				key.encrypt(dataKey, kek);
			}
			Element copy = reparse(sig);
			assertTrue(verify(copy, rsa.getPublic()));
			// After verification the copy has no EncryptedData left, so the transform decrypts
			// within the read-back document itself.
			assertEquals(0, copy.getOwnerDocument().getElementsByTagNameNS(Constant.NS_XMLENC_NAME, "EncryptedData").getLength());
			// a key that does not unwrap fails the transform
			kek = KeyGenerator.getInstance("AES").generateKey();
			try {
				verify(reparse(sig), rsa.getPublic());
				fail("decrypted with another key");
			} catch (TransformationException expected) {
			}
		} finally {
			Constant.DFT_KEY_KEYNAMEPROCESSOR = keyNameProcessor;
		}
	}

	/** Replaces the KeyInfo the signing wrote (a KeyName) by the given one. */
	static Element withKeyInfo(Element sig, Element keyInfo) throws Exception {
		// The document is read back after the swap so the new KeyInfo is verified as parsed XML.
		sig.replaceChild(keyInfo, XMLUtils.getElementInXMLSigNS(sig, "KeyInfo"));
		return reparse(sig);
	}

	@Test
	public void keyComesFromKeyInfo() throws Exception {
		KeyPair dsa = pair("DSA", 1024);
		for (KeyPair pair : new KeyPair[] { rsa, dsa }) {
			// The signature method follows the key type of the pair.
			String alg = pair == rsa ? Constant.ALG_RSAWITHSHA1_URI : Constant.ALG_DSAWITHSHA1_URI;
			Document doc = parse("<doc Id='a'>text</doc>");
			Element sig = sign(doc, alg, pair.getPrivate(), ref("", Constant.ALG_ENVELOPEDSIG_URI));
			XKeyInfo keyInfo = new XKeyInfo();
			keyInfo.addKeyValue(pair.getPublic());
			// The key argument is null, so verification must take the public key from the
			// KeyValue.
			assertTrue(verify(withKeyInfo(sig, keyInfo.toElement(doc)), null));
		}

		Document doc = parse("<doc>text</doc>");
		Element sig = sign(doc, Constant.ALG_RSAWITHSHA1_URI, rsa.getPrivate(), ref("", Constant.ALG_ENVELOPEDSIG_URI));
		XKeyInfo keyInfo = new XKeyInfo();
		// The RetrievalMethod points at #signer; the processor below returns the RSA public key
		// for that URI and null for any other.
		keyInfo.addRetrievalMethod(new XRetrievalMethod("#signer", null));
		Element copy = withKeyInfo(sig, keyInfo.toElement(doc));
		Signature signature = new Signature();
		signature.setRetrievalMethodProcessor(new RetrievalMethodProcessor() {
			public void setKeyInfoResolver(KeyInfoResolver kir) {
			}

			public Key getKey(Node node, boolean isPublic) {
				return "#signer".equals(((Element) node).getAttribute("URI")) ? rsa.getPublic() : null;
			}
		});
		// This overload gets no key, so the key can come only from the retrieval processor.
		assertTrue(signature.verify(copy, "").getValidity());

		// certificate() is called while this KeyInfo is built, and it sets certKey, which the sign
		// on the next statement needs.
		Element x509 = XMLUtils.createElementInSignatureSpace(doc, "KeyInfo");
		x509.appendChild(XMLUtils.createElementInSignatureSpace(doc, "X509Data")).appendChild(
				XMLUtils.createTextElementInSig(doc, "X509Certificate", JavaUtils.Base64Encode(certificate().getEncoded())));
		sig = sign(parse("<doc>text</doc>"), Constant.ALG_RSAWITHSHA1_URI, certKey, ref("", Constant.ALG_ENVELOPEDSIG_URI));
		assertTrue(verify(withKeyInfo(sig, (Element) sig.getOwnerDocument().importNode(x509, true)), null));

		// a key other than the signer's is refused
		assertFalse(verify(copy, pair("RSA", 2048).getPublic()));
	}

	/**
	 * Private key of the certificate last made by certificate().
	 */
	static Key certKey;

	/** A self-signed certificate made by keytool; its private key goes to certKey. */
	static Certificate certificate() throws Exception {
		// The temp file is deleted so keytool creates a new store at that path; finally deletes it
		// again.
		File store = File.createTempFile("xdsec", ".p12");
		store.delete();
		try {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", store.getPath(), "-storepass", "secret", "-alias", "k", "-dname", "CN=xdsec",
					"-keyalg", "RSA", "-keysize", "2048").redirectErrorStream(true).start();
			// Output, with error output merged in, is read to the end before waitFor so the
			// process cannot stall on a full pipe.
			keytool.getInputStream().readAllBytes();
			keytool.waitFor();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				ks.load(in, "secret".toCharArray());
			}
			// Store and key share the password secret given to keytool.
			certKey = ks.getKey("k", "secret".toCharArray());
			return ks.getCertificate("k");
		} finally {
			store.delete();
		}
	}
}
