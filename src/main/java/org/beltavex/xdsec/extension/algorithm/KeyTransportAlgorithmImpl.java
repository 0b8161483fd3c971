package org.beltavex.xdsec.extension.algorithm;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.beltavex.xdsec.core.exception.DecryptException;
import org.beltavex.xdsec.core.exception.EncryptException;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.XMLUtils;
import org.w3c.dom.Element;

/**
 * RSA key transport (rsa-1_5, rsa-oaep-mgf1p): the octets of a key are encrypted with the
 * recipient's RSA public key and decrypted with its private key.
 */
public class KeyTransportAlgorithmImpl extends EncryptionAlgorithm {

	public byte[] encrypt(byte[] data, Key key) throws EncryptException {
		try {
			// The whole input goes through one doFinal. RSA limits it to the modulus length minus
			// the padding overhead.
			return init(Cipher.ENCRYPT_MODE, key).doFinal(data);
		} catch (GeneralSecurityException ex) {
			// Only the message is carried over, not the cause.
			throw new EncryptException(ex.getMessage());
		}
	}

	public byte[] decrypt(byte[] data, Key key) throws DecryptException {
		try {
			return init(Cipher.DECRYPT_MODE, key).doFinal(data);
		} catch (GeneralSecurityException ex) {
			throw new DecryptException(ex.getMessage());
		}
	}

	/**
	 * @param keyData a PKCS#8 encoded RSA private key
	 * @return the private key, null when keyData is not one
	 */
	public Key generateKey(byte[] keyData) {
		try {
			// Accepts PKCS#8 only. Any other encoding, or a key that is not RSA, gives null.
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyData));
		} catch (GeneralSecurityException ex) {
			return null;
		}
	}

	/**
	 * Key transport needs a key pair, whose halves go to different parties: not generated here.
	 */
	public Key generateKey() {
		// Always null, since no symmetric key exists for this algorithm.
		return null;
	}

	// OAEP takes the label from an xenc:OAEPparams child of the EncryptionMethod
	private Cipher init(int mode, Key key) throws GeneralSecurityException {
		Cipher cipher = getCipherInstance();
		// Turns the null from getCipherInstance into an exception, so callers see EncryptException
		// or DecryptException instead.
		if (cipher == null)
			throw new NoSuchAlgorithmException(getAlgId());
		// Only rsa-oaep reads an OAEPparams child. Without one, the cipher keeps the defaults of
		// its JCE name.
		Element oaepParams = Constant.ALG_RSAOAEP_URI.equals(uri)
				? XMLUtils.getFirstChildElementNamed(para, Constant.ENC_OAEPPARAMS_TAG) : null;
		if (oaepParams == null)
			cipher.init(mode, key);
		else
			cipher.init(mode, key, new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1,
					new PSource.PSpecified(XMLUtils.getBytesFromElement(oaepParams))));
		return cipher;
	}
}
