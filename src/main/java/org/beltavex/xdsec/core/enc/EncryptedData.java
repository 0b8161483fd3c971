package org.beltavex.xdsec.core.enc;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import org.beltavex.xdsec.core.exception.CipherDataNotFoundException;
import org.beltavex.xdsec.core.exception.DataObjectNotFoundException;
import org.beltavex.xdsec.core.exception.DecryptException;
import org.beltavex.xdsec.core.exception.EncryptException;
import org.beltavex.xdsec.core.exception.KeyResolverException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.DOMWriter;
import org.beltavex.xdsec.util.JavaUtils;
import org.beltavex.xdsec.util.Log;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class implements the &lt;EncryptedData&gt; element
 * 
 * 
 */
public class EncryptedData extends EncryptedItem {
	/**
	 * Constructor
	 */
	public EncryptedData() {
		// The type code tells the base class which element this object models; EncryptedKey passes
		// ENCRYPTEDKEY instead.
		super(EncryptedItem.ENCRYPTEDDATA);
	}

	/**
	 * Decrypt the &lt;CipherData&gt; using given key,transformation algorithm
	 * is dependent on the &lt;EncryptionMethod&gt;.It will replace the element
	 * if isRestore is true.The &lt;CipherData&gt; child can be either
	 * &lt;CipherValue&gt; child,or &lt;CipherReference&gt; childi.
	 * 
	 * @param key
	 *            The symmetric key used to decrypt
	 * @param keyData
	 *            The symmetric key data used to decrypt
	 * @param baseURI
	 *            The base URI
	 * @param isRestore
	 *            if build new element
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
	private byte[] decrypt(Key key, byte[] keyData, String baseURI,
			boolean isRestore, String algName) throws NoSuchAlgorithmException,
			DataObjectNotFoundException, CipherDataNotFoundException,
			TransformationException, KeyResolverException, DecryptException {
		String tmpString = null;
		Document doc = null;
		/*
		 * Keep a reference to the element held in "mencItem", because it is
		 * replaced in the document below.
		 */
		Element encData = mencItem;
		// The algorithm, key and cipher are all resolved here, so a failure throws before the
		// document is modified.
		byte[] data = innerDecrypt(key, keyData, baseURI, algName);

		/* Strip a leading CR LF */
		if (data.length >= 2 && 13 == data[0] && 10 == data[1]) {
			// Only a leading CR LF pair (bytes 13, 10) is removed. For example, the six bytes CR
			// LF a b c d become the four bytes abcd.
			tmpString = new String(data);
			tmpString = tmpString.substring(2);
			data = tmpString.getBytes();
		}

		/* Strip a trailing CR LF */
		int length = data.length;
		// The length check keeps index length - 2 in range for 0 or 1 bytes. For example, the four
		// bytes a b CR LF become ab. A plaintext that was only CR LF is already empty here.
		if (length >= 2 && 13 == data[length - 2] && 10 == data[length - 1]) {
			tmpString = new String(data);
			tmpString = tmpString.substring(0, tmpString.length() - 2);
			data = tmpString.getBytes();
		}

		// The plaintext is stored before any restore, so getDecryptResult returns it even when
		// isRestore is false or the Type is neither element nor content.
		plaintext = data;
		String type = encData.getAttribute(Constant.ATT_TYPE);

		// Only the element and content types are put back into the document. For any other Type,
		// the plaintext is only returned.
		if (isRestore
				&& (type.equals(Constant.ENC_TYPE_ELEMENT) || type
						.equals(Constant.ENC_TYPE_CONTENT))) {
			Node parent = encData.getParentNode();
			// A Document parent means the EncryptedData is the root. The plaintext must then parse
			// as one complete element, because it becomes the new document element.
			if (parent.getNodeType() == Node.DOCUMENT_NODE) {
				/* The whole root element was encrypted: parse it and put it back */
				Document rootDoc = (Document) parent;
				doc = DOMWriter.StringToDocument(new String(data), true);
				// The parsed tree belongs to a different Document, so it has to be imported before
				// it can replace the EncryptedData.
				rootDoc.replaceChild(rootDoc.importNode(
						doc.getDocumentElement(), true), encData);
				// This returns early because the text splicing below needs a parent element to
				// hold the marker.
				return data;
			}
			/*
			 * Replace the element by a placeholder text, splice the plaintext
			 * into the serialized document and parse it again.
			 */
			Document vdoc = parent.getOwnerDocument();
			// Content plaintext can be several nodes or bare text, which cannot be inserted as one
			// node. So a text marker is placed instead and the plaintext is spliced into the
			// serialized text.
			parent.replaceChild(vdoc.createTextNode("###new###"), encData);

			String strDoc = DOMWriter.nodeToString(vdoc);
			// indexOf takes the first occurrence, so the marker text must not appear earlier in
			// the serialized document.
			int UniqueSymbolStart = strDoc.indexOf("###new###");
			// The end index points at the marker's last character. For example, a start of 40 and
			// a marker length of 9 give an end of 48, so the kept suffix begins at 49.
			int UniqueSymbolEnd = UniqueSymbolStart + "###new###".length() - 1;
			strDoc = strDoc.substring(0, UniqueSymbolStart)
					+ new String(data)
					+ strDoc.substring(UniqueSymbolEnd + 1);

			// The whole document is parsed again. Nodes of the old tree, including encData and
			// parent, are no longer part of vdoc afterwards.
			doc = DOMWriter.StringToDocument(strDoc, true);
			Element newRoot = doc.getDocumentElement();
			newRoot = (Element) vdoc.importNode(newRoot, true);
			// The Document object itself is kept, so callers holding vdoc see the new root.
			vdoc.replaceChild(newRoot, vdoc.getDocumentElement());
		}
		return data;
	}

	/**
	 * Decrypt the CipherData using given key,transformation algorithm is
	 * dependent on the EncryptionMethod.It will replace the element if
	 * isRestore is true.The CipherData child can be either CipherValue child,or
	 * CipherReference childi.
	 * 
	 * @param key
	 *            The symmetric key used to decrypt
	 * @param baseURI
	 *            The base URI
	 * @param isRestore
	 *            if build new element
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
	public byte[] decrypt(Key key, String baseURI, boolean isRestore,
			String algName) throws NoSuchAlgorithmException,
			DataObjectNotFoundException, CipherDataNotFoundException,
			TransformationException, KeyResolverException, DecryptException {
		// A null keyData means the given key is used as it is. If the key is null too, it is
		// resolved from KeyInfo.
		return decrypt(key, null, baseURI, isRestore, algName);
	}

	/**
	 * Decrypt the &lt;CipherData&gt; using given key,transformation algorithm
	 * is dependent on the &lt;EncryptionMethod&gt;.It will replace the element
	 * if isRestore is true.The &lt;CipherData&gt; child can be either
	 * &lt;CipherValue&gt; child,or &lt;CipherReference&gt; child.
	 * 
	 * @param keyData
	 *            The symmetric key data used to decrypt
	 * @param baseURI
	 *            The base URI
	 * @param isRestore
	 *            if build new element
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
	public byte[] decrypt(byte[] keyData, String baseURI, boolean isRestore,
			String algName) throws NoSuchAlgorithmException,
			DataObjectNotFoundException, CipherDataNotFoundException,
			TransformationException, KeyResolverException, DecryptException {
		Element encData = mencItem;
		// Passing a null key makes keyData the first key source that innerDecrypt tries.
		byte[] data = decrypt(null, keyData, baseURI, isRestore, algName);
		return data;
	}

	/**
	 * Decrypt the CipherData using given key(gotten from KeyInfo),transformation algorithm
	 * is dependent on the EncryptionMethod.It will replace the element if
	 * isRestore is true.The CipherData child can be either CipherValue
	 * child,or CipherReference child.
	 * 
	 * @param baseURI
	 *            The base URI
	 * @param isRestore
	 *            if build new element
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
	public byte[] decrypt(String baseURI, boolean isRestore, String algName)
			throws NoSuchAlgorithmException, DataObjectNotFoundException,
			CipherDataNotFoundException, TransformationException,
			KeyResolverException, DecryptException {
		// With both key sources null, the key always comes from the KeyInfo of the element.
		return decrypt(null, null, baseURI, isRestore, algName);
	}

	/**
	 * Decrypt the CipherData using given key,transformation algorithm is
	 * dependent on the EncryptionMethod.It will replace the element if
	 * isRestore is true.The CipherData child can be either CipherValue
	 * child,or CipherReference childi.
	 * 
	 * @param key
	 *            The symmetric key used to decrypt
	 * @param baseURI
	 *            The base URI
	 * @param isRestore
	 *            if build new element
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
	public byte[] decrypt(Key key, String baseURI, boolean isRestore)
			throws CipherDataNotFoundException, DataObjectNotFoundException,
			NoSuchAlgorithmException, TransformationException,
			KeyResolverException, DecryptException {
		// A null algName means the EncryptionMethod element decides, or else the default algorithm
		// name.
		return decrypt(key, baseURI, isRestore, null);
	}

	/**
	 * Decrypt the CipherData using given key,transformation algorithm is
	 * dependent on the EncryptionMethod.It will replace the element if
	 * isRestore is true.The CipherData child can be either CipherValue
	 * child,or CipherReference childi.
	 * 
	 * @param keyData
	 *            The symmetric key data used to decrypt
	 * @param baseURI
	 *            The base URI
	 * @param isRestore
	 *            if build new element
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
	public byte[] decrypt(byte[] keyData, String baseURI, boolean isRestore)
			throws CipherDataNotFoundException, DataObjectNotFoundException,
			NoSuchAlgorithmException, TransformationException,
			KeyResolverException, DecryptException {
		return decrypt(keyData, baseURI, isRestore, null);
	}

	/**
	 * Decrypt the CipherData using the key gotten from the KeyInfo,
	 * transformation algorithm is dependent on the EncryptionMethod.It will
	 * replace the element if isRestore is true.The CipherData child can be
	 * either CipherValue child,or CipherReference childi.
	 * 
	 * @param baseURI
	 *            The base URI
	 * @param isRestore
	 *            if build new element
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
	public byte[] decrypt(String baseURI, boolean isRestore)
			throws CipherDataNotFoundException, DataObjectNotFoundException,
			NoSuchAlgorithmException, TransformationException,
			KeyResolverException, DecryptException {
		return decrypt(null, null, baseURI, isRestore, null);
	}

	/**
	 * Encrypt the &lt;EncryptedData&gt; stream using symmetric key.
	 * 
	 * @param dataObject
	 *            The data object to be encrypted
	 * @param key
	 *            The symmetric key used to encrypt
	 * @param algName
	 *            The algorithm used to encrypt
	 * @return byte[] The encrypted result
	 * @exception NoSuchAlgorithmException
	 * @exception EncryptException
	 */
	public byte[] encrypt(InputStream dataObject, Key key, String algName)
			throws NoSuchAlgorithmException, EncryptException {
		byte[] data = null;
		try {
			// The whole stream is read into memory. It is not closed here.
			data = JavaUtils.getBytesFromStream(dataObject);
		} catch (IOException e) {
			Log.setMsg("Enctypted.encrypt():Failue to get bytes from inputstream.");
			throw new EncryptException("get bytes from inputstream");
		}
		// Unlike the Element forms, this sets no Type attribute and moves no nodes. Only the
		// CipherValue text is updated.
		byte[] cipher = innerEncrypt(data, key, algName);
		return cipher;
	}

	/**
	 * Encrypt the &lt;EncryptedData&gt; stream using symmetric key.The
	 * algorithm will be gotten from the &lt;EncryptionMethod&gt; element.
	 * 
	 * @param dataObject
	 *            The data object to be encrypted
	 * @param key
	 *            The symmetric key used to encrypt
	 * @return byte[] The encrypted result
	 * @exception NoSuchAlgorithmException
	 * @exception EncryptException
	 */
	public byte[] encrypt(InputStream dataObject, Key key)
			throws NoSuchAlgorithmException, EncryptException {
		return encrypt(dataObject, key, null);
	}

	/**
	 * Encrypt the &lt;EncryptedData&gt; stream using symmetric key.The
	 * corresponding attribute will be set.And the algorithm used to encrypt can
	 * be given or gotten from the &lt;EncryptionMethod&gt; element.If ths
	 * isReplaced is true,the element will be replaced.
	 * 
	 * @param dataObject
	 *            The data object to be encrypted
	 * @param key
	 *            The symmetric key used to encrypt
	 * @param isContentOnly
	 *            The Element contend or whole element to be encrypted
	 * @param isReplaced
	 *            if build new element
	 * @param algName
	 *            The algorithm used to encrypt
	 * @return byte[] The encrypted result
	 * @exception NoSuchAlgorithmException
	 * @exception EncryptException
	 */
	public byte[] encrypt(Element dataObject, Key key, boolean isContentOnly,
			boolean isReplaced, String algName) throws NoSuchAlgorithmException,
			EncryptException {
		byte[] data = null;

		// In content mode only the children are serialized, one after another. Otherwise the
		// element is serialized with its own tag.
		if (isContentOnly) {
			NodeList nodes = null;
			try {
				nodes = dataObject.getChildNodes();
			} catch (Exception ex) {
				throw new EncryptException("select nodelist exception");
			}
			nodes = dataObject.getChildNodes();

			data=XMLUtils.canonicalizeNodeList(nodes, true);

			/* Serialize the child nodes one after another */
			String strTemp = null;
			Node node = null;
			for (int i = 0; i < nodes.getLength(); i++) {
				node = nodes.item(i);

				if (strTemp == null) {
					strTemp = DOMWriter.nodeToString(node);
				} else {
					strTemp += DOMWriter.nodeToString(node);
				}
			}

			data=strTemp.getBytes();
		}

		else
			data = DOMWriter.nodeToString(dataObject).getBytes();

		// Encryption happens before any attribute or tree change, so a failure leaves the document
		// untouched.
		byte[] cipher = innerEncrypt(data, key, algName);
		// Type records what was encrypted. Decryption reads it to decide whether and how to
		// restore.
		if (isContentOnly)
			mencItem.setAttribute(Constant.ATT_TYPE, Constant.ENC_TYPE_CONTENT);

		else
			mencItem.setAttribute(Constant.ATT_TYPE, Constant.ENC_TYPE_ELEMENT);

		if (isReplaced && isContentOnly) {
			// nothing but the EncryptedData, so that decryption gives the content back as it was
			XMLUtils.removeChildNodes(dataObject);
			dataObject.appendChild(mencItem);
		}
		if (isReplaced && !isContentOnly) {
			Node parent = dataObject.getParentNode();
			// dataObject must have a parent node. After this call it is detached, and the
			// EncryptedData stands in its place.
			parent.replaceChild(mencItem, dataObject);
		}

		return cipher;
	}

	/**
	 * Encrypt the &lt;EncryptedData&gt; stream using symmetric key.The
	 * corresponding attribute will be set.And the algorithm will be gotten from
	 * the &lt;EncryptionMethod&gt; element.If ths isRepleased is true,the
	 * element will be replaced.
	 * 
	 * @param dataObject
	 *            The data object to be encrypted
	 * @param key
	 *            The symmetric key used to encrypt
	 * @param isContentOnly
	 *            The Element contend or whole elementt to be encrypted
	 * @param isRepleased
	 *            if build new element
	 * @return byte[] The encrypted result
	 * @exception NoSuchAlgorithmException
	 * @exception EncryptException
	 */
	public byte[] encrypt(Element dataObject, Key key, boolean isContentOnly,
			boolean isRepleased) throws NoSuchAlgorithmException,
			EncryptException {
		return encrypt(dataObject, key, isContentOnly, isRepleased, null);
	}

	/**
	 * Encrypt the &lt;EncryptedData&gt; stream using symmetric key.The
	 * corresponding attribute will be set.And the algorithm will be gotten from
	 * the &lt;EncryptionMethod&gt; element.The element will be replaced.
	 * 
	 * @param dataObject
	 *            The data object to be encrypted
	 * @param key
	 *            The symmetric key used to encrypt
	 * @param isContentOnly
	 *            The Element contend or whole elementt to be encrypted
	 * @return byte[] The encrypted result
	 * @exception NoSuchAlgorithmException
	 * @exception EncryptException
	 */
	public byte[] encrypt(Element dataObject, Key key, boolean isContentOnly)
			throws NoSuchAlgorithmException, EncryptException {
		// This form always replaces the encrypted part in the document.
		return encrypt(dataObject, key, isContentOnly, true, null);
	}

	/**
	 * Encrypt the element stream using symmetric key which.The corresponding
	 * attribute will be set.And the algorithm will be gotten from the
	 * &lt;EncryptionMethod&gt; element.The whole element is encrypted and
	 * replaced.
	 * 
	 * @param dataObject
	 *            The data object to be encrypted
	 * @param key
	 *            The symmetric key used to encrypt
	 * @return byte[] The encrypted result
	 * @exception NoSuchAlgorithmException
	 * @exception EncryptException
	 */
	public byte[] encrypt(Element dataObject, Key key)
			throws NoSuchAlgorithmException, EncryptException {
		// The whole element is encrypted and replaced by the EncryptedData.
		return encrypt(dataObject, key, false, true, null);
	}

	/**
	 * Get the decrypt result
	 * 
	 * @return byte[] The plainText result
	 */
	public byte[] getDecryptResult() {
		// This is null until a decrypt has returned, and afterwards holds the result of the latest
		// decrypt.
		return plaintext;
	}

	/**
	 * No key type is provided
	 * 
	 * @return String always null
	 */
	public String getKeyType() {
		return null;
	}

	/**
	 * No reference list is provided
	 * 
	 * @return NodeList always null
	 */
	public NodeList getReferenceList() {
		return null;
	}

	/**
	 * Set the member mencItem
	 * 
	 * @param encData
	 *            The &lt;EncryptedData&gt; element to be set to in mencItem
	 */
	public void setEncData(Element encData) {
		// This must be set before any encrypt or decrypt, because they all work on mencItem.
		mencItem = encData;
	}
}
