package org.beltavex.xdsec.extension.keyinfo;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import org.beltavex.soap.server.secmanager.CredManager;
import org.beltavex.xdsec.util.Log;
import org.w3c.dom.Node;

public class KeyNameProcessorImpl implements KeyNameProcessor {
	
	public KeyNameProcessorImpl() {}

	public Key getKey(Node node,boolean ispublic)
		throws InvalidKeyException,NoSuchAlgorithmException {	
		Key key = null;

		Log.setMsg("DefaultKeyNameProcessor.getKey, in ...");
		// The element's first child supplies the key name. An empty element has no first child, so
		// this throws before the try below.
		String keyName = node.getFirstChild().getNodeValue();
		try {

			/* Search Private/Public Key from SoapEngine.config */

			String configPath = "/conf/SoapEngine.config";

			// search the rootpath of this service 
			String strKeyStorePath = System.getProperty("org.beltavex.soap.server.engine.rootpath");
			// The engine root path property wins when set. Otherwise clientConfigPath is used;
			// either way "/conf/SoapEngine.config" is appended.
			if(null == strKeyStorePath) {
				// the soap invoke from client, search the config file from clientConfigPath
				configPath = System.getProperty("clientConfigPath") + configPath;
			}else{
				// the soap invoke from server, search the config file from rootpath
				configPath = strKeyStorePath + configPath;
			}
			
			CredManager cred = new CredManager(configPath);
			if(ispublic) {
				key = cred.getPublicKey(keyName);
			}else{
				key = cred.getPrivateKey(keyName,null);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return key;

	}

}
