/*
 * A stream algorithm whose encrypt and decrypt only log entry and exit and then return null. Only
 * the no-argument generateKey produces a key.
 */
package org.beltavex.xdsec.extension.algorithm;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.KeyGenerator;

import org.beltavex.xdsec.util.Log;

public class StreamEncryptionAlgorithmImpl extends StreamEncryptionAlgorithm {

	public byte[] decrypt(byte[] data, Key key) {
		Log.enterFunc("");
		
		Log.setMsg("");
		
		Log.exitFunc();
		return null;
	}

	public byte[]encrypt(byte[] data, Key key) {
		
		Log.enterFunc("");
		
		Log.setMsg("");
		
		Log.exitFunc();
		return null;
	}
    	
    public Key generateKey(byte[] keyData) {
    // not supported
		return null;
	}

	/**
	 * Uses only the part of the algorithm id before the first slash, so an id X/Y/Z asks
	 * KeyGenerator for X. Returns null when the algorithm or provider is unknown.
	 */
	public Key generateKey() {
        String salgname = this.getAlgId();
        int index = salgname.indexOf("/");
        if (index > 0) {
            salgname = salgname.substring(0, index);
        }
        Key key = null;
        try {
            KeyGenerator keyg = KeyGenerator.getInstance(salgname, this.getProvider());
            key = keyg.generateKey();
        } catch (NoSuchProviderException ex) {
        } catch (NoSuchAlgorithmException ex) {
        }
        return key;
	}
}
