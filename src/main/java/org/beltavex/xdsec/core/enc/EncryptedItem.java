package org.beltavex.xdsec.core.enc;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.dsig.Reference;
import org.beltavex.xdsec.core.exception.CipherDataNotFoundException;
import org.beltavex.xdsec.core.exception.DataObjectNotFoundException;
import org.beltavex.xdsec.core.exception.DecryptException;
import org.beltavex.xdsec.core.exception.EncryptException;
import org.beltavex.xdsec.core.exception.KeyResolverException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.extension.algorithm.AlgorithmFactory;
import org.beltavex.xdsec.extension.algorithm.EncryptionAlgorithm;
import org.beltavex.xdsec.extension.keyinfo.AgreementMethodProcessor;
import org.beltavex.xdsec.extension.keyinfo.EncryptedKeyProcessor;
import org.beltavex.xdsec.extension.keyinfo.KeyInfoResolver;
import org.beltavex.xdsec.extension.keyinfo.KeyNameProcessor;
import org.beltavex.xdsec.extension.keyinfo.KeyProcessor;
import org.beltavex.xdsec.extension.resource.ResourceResolver;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class implements the &lt;EncryptedData&gt; &lt;EncryptedKey&gt;
 * element
 * 
 * 
 */
public abstract class EncryptedItem {
	/**
	 * Type codes passed to the constructor by EncryptedKey and EncryptedData.
	 */
	public static int ENCRYPTEDKEY = 1;

	public static int ENCRYPTEDDATA = 2;

	private String EncAlgName;

	private AlgorithmFactory algFactory;

	private KeyInfoResolver keyinfoResolver;

	private int mOpType;

	protected Element mencItem;

	protected byte[] plaintext = null;

	private ResourceResolver uriResolver;

	/**
	 * Constrcutor
	 * 
	 * @param optype
	 *            The operation type(&lt;EncryptedKey&gt; or &lt;EncryptedData&gt;)
	 */
	public EncryptedItem(int optype) {
		algFactory = new AlgorithmFactory(null);
		keyinfoResolver = new KeyInfoResolver();
		uriResolver = new ResourceResolver();
		// This default is used only when there is neither an EncryptionMethod element nor a
		// non-empty algorithm name argument.
		EncAlgName = Constant.ALG_DES_URI;
		mOpType = optype;
		mencItem = null;
	}

	/**
	 * Add the KeyProcessor which processs the retrieval method of a key
	 * 
	 * @param processor
	 */
	public void addAnyKeyProcessor(KeyProcessor processor) {
		keyinfoResolver.addKeyProcessor(processor);
	}

	/**
	 * Retrieve the algorithm used to en/decrypt
	 * 
	 * @param encData
	 *            The &lt;EncryptedData&gt;/&lt;EncryptedKey&gt; element
	 * @param defaultAlgName -
	 *            the default algorithm used to resolve the data input
	 * @return The algorithm
	 * @exception NoSuchAlgorithmException
	 *                The algorithm parse error
	 */
	private final EncryptionAlgorithm createEncAlg(Element encData,
			String defaultAlgName) throws NoSuchAlgorithmException {
		EncryptionAlgorithm algMet = null;
		Element algElem = null;
		try {
			encData.getOwnerDocument();
			// The namespaced lookup runs first. The unqualified name is the fallback. Both search
			// all descendants in document order, so the first EncryptionMethod found anywhere
			// below wins.
			algElem = (Element) encData.getElementsByTagNameNS(
					Constant.NS_XMLENC_NAME,
					Constant.ENC_ENCRYPTIONMETHOD_TAG).item(0);
			if (null == algElem)
				algElem = (Element) encData.getElementsByTagName(
						Constant.ENC_ENCRYPTIONMETHOD_TAG).item(0);
		} catch (Exception ex) {
			// Any lookup failure returns null. Callers turn that into NoSuchAlgorithmException.
			return null;
		}

		if (null != algElem) {
			// The element's Algorithm attribute takes precedence over the defaultAlgName argument.
			String algName = algElem.getAttribute(Constant.ATT_ALGORITHM);
			algMet = algFactory.createEncryptionMethod(algName);

			if (null == algMet)
				throw new NoSuchAlgorithmException();
			algMet.setParameter(algElem);
		} else {
			// An empty name is treated like null and falls back to EncAlgName.
			if (null != defaultAlgName && 1 <= defaultAlgName.length())
				algMet = algFactory.createEncryptionMethod(defaultAlgName);
			else
				algMet = algFactory.createEncryptionMethod(EncAlgName);

			if (null == algMet) {
				throw new NoSuchAlgorithmException("no such encryption algorithm");
			}
		}
		return algMet;
	}

	/**
	 * Get the encoded cipher from then &lt;EncryptedData&gt;(&lt;EncryptedKey&gt;)
	 * 
	 * @param encData
	 *            The &lt;EncryptedData&gt;/&lt;EncryptedKey&gt; element
	 * @param baseURI
	 *            The baseURI
	 * @return The encoded cipher
	 * @exception DataObjectNotFoundException
	 *                The DataObject is not found
	 */
	private final byte[] getCipher(Element encData, String baseURI)
			throws CipherDataNotFoundException, DataObjectNotFoundException,
			TransformationException, NoSuchAlgorithmException {
		Element cipherData = XMLUtils.getFirstChildElementNamed(encData, 
				Constant.ENC_CIPHERDATA_TAG);

		if (null == cipherData) {
			throw new CipherDataNotFoundException();
		}

		NodeList nodes = cipherData.getChildNodes();
		if (null == cipherData) {
			throw new CipherDataNotFoundException();
		}

		int length = nodes.getLength();
		Node node;
		String name;
		// The first CipherValue or CipherReference child decides. It is matched by local name, so
		// any prefix is accepted.
		for (int i = 0; i < length; i++) {
			node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				name = node.getLocalName();
				if (name.equals(Constant.ENC_CIPHERVALUE_TAG)) {
					return processCipherValue((Element) node);
				} else {
					if (name.equals(Constant.ENC_CIPHERREFERENCE_TAG)) {
						return processCipherReference((Element) node, baseURI);
					}
				}
			}
		}

		// If there is no such child, zero bytes are handed on to the cipher.
		return new byte[0];
	}

	/**
	 * Get the encryption algorithm
	 * 
	 * @return The algorithm name
	 */
	public final String getEncAlgName() {
		return EncAlgName;
	}

	/**
	 * Get the key from then KeyInfo gotten from the &lt;EncryptedData&gt;
	 * 
	 * @return The key
	 */
	private Key getKey() {
		// This returns null when there is no KeyInfo or the lookup fails. innerDecrypt then throws
		// KeyResolverException.
		Key key = null;
		Element xpathElement = null;

		try {
			Element encData = mencItem;

			encData.getOwnerDocument();
			xpathElement = (Element) encData.getElementsByTagNameNS(
					Constant.NS_XMLDSIG_NAME, Constant.TAG_KEYINFO_NAME)
					.item(0);
			if (null == xpathElement)
				xpathElement = (Element) encData.getElementsByTagName(
						Constant.TAG_KEYINFO_NAME).item(0);
			
		} catch (Exception ex) {
			return key;
		}
		
		if (null != xpathElement) {

			key = keyinfoResolver.processKeyInfo(xpathElement, false);
		}
		return key;
	}

	/**
	 * Inner decrypt the &lt;CipherData&gt; using given key,transformation
	 * algorithm is dependent on the &lt;EncryptionMethod&gt;.The
	 * &lt;CipherData&gt; child can be either &lt;CipherValue&gt; child,or
	 * &lt;CipherReference&gt; child.
	 * 
	 * @param key
	 *            The symmetric key used to decrypt
	 * @param keyData
	 *            The symmetric key data used to decrypt
	 * @param baseURI
	 *            The base URI
	 * @param algName
	 *            The algorithm used to decrypt
	 * @return byte[] The decrypted result
	 * @exception NoSuchAlgorithmException
	 *                Algorithm parsing error
	 * @exception CipherDataNotFoundException
	 *                The CipherData Not Found
	 * @exception DataObjectNotFoundException
	 *                DataObject not found
	 * @exception TransformationException
	 *                The Transformation error
	 * @exception KeyResolverException
	 *                The KeyResolver error
	 */
	protected byte[] innerDecrypt(Key key, byte[] keyData, String baseURI,
			String algName) throws NoSuchAlgorithmException,
			CipherDataNotFoundException, DataObjectNotFoundException,
			TransformationException, KeyResolverException, DecryptException {

		Element encData = mencItem;
		// The algorithm is resolved first because it is the one that turns raw keyData into a key.
		EncryptionAlgorithm algMet = createEncAlg(encData, algName);

		if (null == algMet) {
			throw new NoSuchAlgorithmException("no such encryption algorithm");
		}

		Key useKey = key;
		// Key precedence is: the given key, then a key built from keyData, then KeyInfo.
		if (null == key && null != keyData) {

			useKey = algMet.generateKey(keyData);
		}

		if (null == useKey) {

			useKey = getKey();
		}

		if (null == useKey) {
			throw new KeyResolverException();
		}
		// The cipher is fetched only after a key was found, so a CipherReference is not resolved
		// without a key.
		byte[] cipher = getCipher(encData, baseURI);
		return algMet.decrypt(cipher, useKey);
	}

	/**
	 * Innerencrypt the where bytes using symmetric key.The cipher is written
	 * to the &lt;CipherValue&gt; element if present.And the algorithm used to
	 * encrypt can be given or gotten from the &lt;EncryptionMethod&gt;
	 * element.
	 * 
	 * @param data
	 *            The data object to be encrypted
	 * @param key
	 *            The symmetric key used to encrypt
	 * @param algName
	 *            The algorithm used to encrypt
	 * @return byte[] The encrypted result
	 * @exception NoSuchAlgorithmException
	 * @exception EncryptException
	 */
	protected byte[] innerEncrypt(byte[] data, Key key, String algName)
			throws NoSuchAlgorithmException, EncryptException {
		Element encData = mencItem;
		EncryptionAlgorithm algMet = createEncAlg(encData, algName);
		if (null == algMet) {
			throw new NoSuchAlgorithmException("no such encryption algorithm");

		}
		byte[] cipher = algMet.encrypt(data, key);

		Element eleCipherData = XMLUtils.getFirstChildElementNamed(
				encData, Constant.ENC_CIPHERDATA_TAG);

		Element eleCipherValue = XMLUtils.getFirstChildElementNamed(
				eleCipherData, Constant.ENC_CIPHERVALUE_TAG);

		// The Base64 text is written only when a CipherValue child exists. In every case the raw
		// cipher is returned to the caller.
		if (null != eleCipherValue)
			XMLUtils.setTextValue(eleCipherValue, JavaUtils
					.Base64Encode(cipher));
		return cipher;
	}
	

	/**
	 * Process &lt;CipherReference&gt; to get cipher
	 * 
	 * @param cipherReference
	 *            The &lt;CipherReference&gt; element bellow the
	 *            &lt;CipherData&gt;
	 * @param baseURI
	 *            The baseUri
	 * @return byte[] The encrypted result
	 * @exception DataObjectNotFoundException
	 *                The DataObject is not found
	 */
	private final byte[] processCipherReference(Element cipherReference,
			String baseURI) throws CipherDataNotFoundException,
			DataObjectNotFoundException, TransformationException,
			NoSuchAlgorithmException {
		// The URI is resolved against baseURI, and the Transforms under the CipherReference are
		// then applied to the result.
		DataObject data = Reference.processURI(cipherReference, baseURI,
				uriResolver);
		byte[] cipher = Reference.processTransforms(cipherReference, data,
				algFactory, null);

		if (null == cipher) {
			throw new CipherDataNotFoundException();
		}
		return cipher;
	}

	/**
	 * Process &lt;CipherValue&gt; to get cipher
	 * 
	 * @param cipherValue
	 *            The &lt;CipherValue&gt; element
	 * @return byte[] The encrypted result
	 * @exception CipherDataNotFoundException
	 *                The &lt;CipherValue&gt; is not found
	 */
	private final byte[] processCipherValue(Element cipherValue)
			throws CipherDataNotFoundException {
		String value = XMLUtils.getTextValueOfElement(cipherValue);
		// Missing text throws. Any text that is present goes to the Base64 decoder.
		if (null == value)
			throw new CipherDataNotFoundException();
		return JavaUtils.Base64Decode(value);
	}

	/**
	 * Set the AgreementMethodProcessor,and register it in the KeyInfoResolver
	 * 
	 * @param processor
	 */
	public void setAgreementMethodProcessor(AgreementMethodProcessor processor) {
		keyinfoResolver.addKeyProcessor(processor);
	}

	/**
	 * Set the AlgorithmFactory
	 * 
	 * @param factory
	 *            The algorithm factory
	 */
	public final void setAlgorithmFactory(AlgorithmFactory factory) {
		// This factory also serves the transforms of a CipherReference.
		algFactory = factory;
	}

	/**
	 * Set the encryption algorithm
	 * 
	 * @param algname
	 *            The algorithm name
	 */
	public final void setEncAlgName(String algname) {
		EncAlgName = algname;
	}

	/**
	 * Set the EncryptedKeyProcessor,and register it in the KeyInfoResolver
	 * 
	 * @param processor
	 */
	public void setEncryptedKeyProcessor(EncryptedKeyProcessor processor) {
		// The processor shares this resolver, so KeyInfo nested inside an EncryptedKey is resolved
		// with the same processors.
		processor.setKeyInfoResolver(keyinfoResolver);
		keyinfoResolver.addKeyProcessor(processor);
	}

	/**
	 * Set the InfoResolver
	 * 
	 * @param resolver
	 */
	public final void setKeyInfoResolver(KeyInfoResolver resolver) {
		// Processors added before this call stay with the old resolver. Set the resolver first,
		// then add processors.
		keyinfoResolver = resolver;
	}

	/**
	 * Set the KeyNameProcessor,and register it in the KeyInfoResolver
	 * 
	 * @param processor
	 */
	public void setKeyNameProcessor(KeyNameProcessor processor) {
		keyinfoResolver.setKeyNameProcessor(processor);
	}

	/**
	 * Set the URiResolver
	 * 
	 * @param resolver
	 */
	protected final void setUriResolver(ResourceResolver resolver) {
		uriResolver = resolver;
	}
}
