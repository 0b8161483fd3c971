/*
 * Declares a credential device: getters and setters for its configuration (class name, credential
 * types, device name, key store file and password, type), plus operations to look up, import,
 * remove, list and validate keys and certificates.
 */
package org.beltavex.soap.server.secmanager.keymanager;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Vector;

public interface KeyDevice {
	public String getClassName();
	public String getCredType();
	public Vector getCredTypes();
	/**
	 * The first argument selects the kind of lookup and the array carries its values; the result
	 * comes back as Object, so callers cast it to match the kind they asked for.
	 */
	public Object getCredential(String keyname,String[] password);
	public String getDeviceName();
	public String getKeyStoreFile();

    /**
     * Function:
     * 得到证书库密码
     */
	public String getKeyStorePassWord();

	public String getType();
    
    /**
     * Function:
     * 导入证书..
     */
	public boolean importCertificate(String keyname,X509Certificate cert);
    
    /**
     * Function:
     * 导入密钥对
     */
	public boolean importKeyPair(String keyname,KeyPair kp,X509Certificate cert,String keypwd);
	public boolean removeKey(String keyname);
	public void setClassName(String className) throws Exception;
	public void setCredType(String credType) throws Exception;
	public void setCredTypes(Vector credtypes);
	public void setDeviceName(String deviceName);
	public void setKeyStoreFile(String keyStoreFile) throws Exception;
	public void setKeyStorePassWord(String keyStorePassWord) throws Exception;
	public void setType(String type) throws Exception;

    /**
     * Function:
     * 合法性-true : 有效
     */
	public boolean validateCert(X509Certificate cert);

	public Vector EnumerationKey();
	
}
