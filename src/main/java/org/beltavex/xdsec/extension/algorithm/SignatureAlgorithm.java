package org.beltavex.xdsec.extension.algorithm;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SignatureException;

/**
 * Signature algorithm superclass: signs and verifies the canonical SignedInfo octets.
 */
public abstract class SignatureAlgorithm extends JCEAlgorithm {

	public SignatureAlgorithm() {
		// "Signature" picks this engine class's entries from the JCE name map and leaves provider
		// choice to the JCA.
		super("Signature");
	}

	/**
	 * @return the SignatureValue octets
	 */
	public abstract byte[] sign(byte[] input, Key key) throws InvalidKeyException, SignatureException;

	public abstract boolean verify(byte[] sigValue, byte[] input, Key key)
			throws InvalidKeyException, SignatureException;
}
