/*
 * A KeyProcessor that is also handed a KeyInfoResolver and a private key through setters.
 */
package org.beltavex.xdsec.extension.keyinfo;

import java.security.Key;

public interface EncryptedKeyProcessor extends KeyProcessor {
	public void setKeyInfoResolver(KeyInfoResolver kir) ;
	public void setPrivateKey(Key key);
}
