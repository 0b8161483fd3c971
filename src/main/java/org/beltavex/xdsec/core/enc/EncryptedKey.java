package org.beltavex.xdsec.core.enc;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import org.beltavex.xdsec.core.exception.CipherDataNotFoundException;
import org.beltavex.xdsec.core.exception.DataObjectNotFoundException;
import org.beltavex.xdsec.core.exception.DecryptException;
import org.beltavex.xdsec.core.exception.EncryptException;
import org.beltavex.xdsec.core.exception.KeyResolverException;
import org.beltavex.xdsec.core.exception.TransformationException;
import org.w3c.dom.Element;

/**
 * This class implements the &lt;EncryptedKey&gt; element
 * 
 * 
 */
public class EncryptedKey extends EncryptedItem {
	/**
	 * Constructor
	 */
	public EncryptedKey() {
		// ENCRYPTEDKEY marks this object as modelling an EncryptedKey element.
		super(EncryptedItem.ENCRYPTEDKEY);
	}

	/**
	 * Decrypt the &lt;CipherData&gt; using given key,transformation algorithm
	 * is dependent on the &lt;EncryptionMethod&gt;.The &lt;CipherData&gt;
	 * child can be either &lt;CipherValue&gt; child,or &lt;CipherReference&gt;
	 * childi.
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
	public byte[] decrypt(Key key, byte[] keyData, String baseURI, String algName)
			throws CipherDataNotFoundException, DataObjectNotFoundException,
			NoSuchAlgorithmException, TransformationException,
			KeyResolverException, DecryptException {
		// The decrypted bytes are returned unchanged. There is no CR LF trimming and no document
		// change, unlike EncryptedData, and nothing is stored for later retrieval.
		byte[] data = innerDecrypt(key, keyData, baseURI, algName);
		return data;
	}

	/**
	 * Decrypt the &lt;CipherData&gt; using given transformation algorithm is
	 * dependent on the &lt;EncryptionMethod&gt;.The &lt;CipherData&gt; child
	 * can be either &lt;CipherValue&gt; child,or &lt;CipherReference&gt;
	 * childi.The key will be gotten from the &lt;KeyInfo&gt;
	 * 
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
	public byte[] decrypt(String baseURI, String algName)
			throws CipherDataNotFoundException, DataObjectNotFoundException,
			NoSuchAlgorithmException, TransformationException,
			KeyResolverException, DecryptException {
		// Both key sources are null, so the key is always resolved from KeyInfo.
		return decrypt(null, null, baseURI, algName);
	}

	/**
	 * Decrypt the &lt;CipherData&gt; using given key,transformation algorithm
	 * is dependent on the &lt;EncryptionMethod&gt;.The &lt;CipherData&gt;
	 * child can be either &lt;CipherValue&gt; child,or &lt;CipherReference&gt;
	 * childi.
	 * 
	 * @param key
	 *            The symmetric key used to decrypt
	 * @param baseURI
	 *            The base URI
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
	public byte[] decrypt(Key key, String baseURI)
			throws CipherDataNotFoundException, DataObjectNotFoundException,
			NoSuchAlgorithmException, TransformationException,
			KeyResolverException, DecryptException {
		// A null algName leaves the choice to EncryptionMethod, or to the default algorithm name.
		return decrypt(key, null, baseURI, null);
	}

	/**
	 * Decrypt the &lt;CipherData&gt; using given key,transformation algorithm
	 * is dependent on the &lt;EncryptionMethod&gt;.The &lt;CipherData&gt;
	 * child can be either &lt;CipherValue&gt; child,or &lt;CipherReference&gt;
	 * childi.
	 * 
	 * @param keyData
	 *            The symmetric key data used to decrypt
	 * @param baseURI
	 *            The base URI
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
	public byte[] decrypt(byte[] keyData, String baseURI)
			throws CipherDataNotFoundException, DataObjectNotFoundException,
			NoSuchAlgorithmException, TransformationException,
			KeyResolverException, DecryptException {
		// keyData is turned into a key by the resolved algorithm before KeyInfo is consulted.
		return decrypt(null, keyData, baseURI, null);
	}

	/**
	 * Decrypt the &lt;CipherData&gt; using given transformation algorithm is
	 * dependent on the &lt;EncryptionMethod&gt;.The &lt;CipherData&gt; child
	 * can be either &lt;CipherValue&gt; child,or &lt;CipherReference&gt;
	 * child.The key will be gotten from the &lt;KeyInfo&gt;
	 * 
	 * @param baseURI
	 *            The base URI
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
	public byte[] decrypt(String baseURI) throws CipherDataNotFoundException,
			DataObjectNotFoundException, NoSuchAlgorithmException,
			TransformationException, KeyResolverException, DecryptException {
		// The key comes from KeyInfo and the algorithm from EncryptionMethod or the default.
		return decrypt(null, null, baseURI, null);
	}

	/**
	 * Encrypt the &lt;EncryptedKeyData&gt; using symmetric key.
	 * 
	 * @param keyData
	 *            The key data to be encrypted
	 * @param key
	 *            The symmetric key used to encrypt
	 * @param algName
	 *            The algorithm used to encrypt
	 * @return byte[] The encrypted result
	 * @exception NoSuchAlgorithmException
	 * @exception EncryptException
	 * @exception CipherDataNotFoundException
	 * @exception DataObjectNotFoundException
	 */
	public byte[] encrypt(Key keyData, Key key, String algName)
			throws CipherDataNotFoundException, DataObjectNotFoundException,
			NoSuchAlgorithmException, EncryptException {
		byte[] cipher = null;
		// keyData must support encoding, because Key.getEncoded returns null otherwise. No Type
		// attribute is set and no nodes are moved.
		cipher = innerEncrypt(keyData.getEncoded(), key, algName);
		return cipher;
	}

	/**
	 * Encrypt the &lt;EncryptedKeyData&gt; using symmetric key.
	 * 
	 * @param keyData
	 *            The key data to be encrypted
	 * @param key
	 *            The symmetric key used to encrypt
	 * @return byte[] The encrypted result
	 * @exception NoSuchAlgorithmException
	 * @exception EncryptException
	 * @exception CipherDataNotFoundException
	 * @exception DataObjectNotFoundException
	 */
	public byte[] encrypt(Key keyData, Key key) throws CipherDataNotFoundException,
			DataObjectNotFoundException, NoSuchAlgorithmException,
			EncryptException {
		// A null algName leaves the choice to EncryptionMethod, or to the default algorithm name.
		byte[] cipher = encrypt(keyData, key, null);
		return cipher;
	}

	/**
	 * Set the member mencItem
	 * 
	 * @param encKey
	 *            Set a &lt;EncryptedKey&gt; element to the mencItem
	 */
	public final void setEncKey(Element encKey) {
		// This must be set before encrypt or decrypt, because both read mencItem.
		mencItem = encKey;
	}
}
