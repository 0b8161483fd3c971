/*
 * Serves keys and certificates from a JKS key store file whose path and password come from the
 * configuration setters. Every lookup, import, removal and validation opens and loads the file
 * again through getKeyStorePath, so no KeyStore is kept between calls and each call sees the file
 * as it currently is on disk. getCredential picks one of the private lookups by a type string,
 * either by alias or by subject DN. importCertificate, importKeyPair and removeKey change one
 * entry in memory and then write the whole store back to the same path. Failures are printed and
 * returned as null or false rather than thrown.
 */
package org.beltavex.soap.server.secmanager.keymanager;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import org.beltavex.soap.server.config.ConfigException;
import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.util.i18n.Message;

public class KeyStoreImpl implements KeyDevice {

    // Function: 证书库配置
    private String sKeyStorePath = null;
    /**
     * Set by setKeyStorePassWord; it opens the store, and import and removal use it again when
     * they write the store back.
     */
    private String sKeyStorePwd = null;
    /**
     * type, className, credType and credTypes are only stored and returned through their
     * accessors; nothing in this class reads them for key store work.
     */
    private String type = "";
    
    private String className = "";
    /**
     * The device name heads each row of EnumerationKey, which is the only place the key store code
     * reads it.
     */
    private String deviceName = "KeyStore";
    private String credType = "";
    private Vector credTypes = new Vector();
    ConfigManager configManager=null;

    /**
     * Function:
     * Constructor for KeyStoreImpl.
     */
    public KeyStoreImpl() {
        super();
        //在使用配置管理器时首先必须从配置中得到安全管理的配置参数，然后才可以进行设备的操作
        this.configManager = ConfigManager.getInstance();
    }

    /**
     * Function:
     * 证书浏览器...
     * @return
     */
    public Vector EnumerationKey(){
        // Builds one four-element row per alias: device name, alias, public key algorithm, and
        // "KeyPair" or "Certificate". For example, with the default device name, a key entry
        // "server" holding an RSA key gives ["KeyStore", "server", "RSA", "KeyPair"].
        Vector vecKey = new Vector();
        String keyStorePath = this.sKeyStorePath; //证书库的路径文件名
        String keyStorePwd = this.sKeyStorePwd; //密码...
        //首先检验一下数据的有效性
        if (keyStorePwd == null || keyStorePath == null)
            return null;
        char [] keyStorePBword = keyStorePwd.toCharArray(); //密码转变为字符...
    
        KeyStore keyStore = null; //证书库实例
        try{
            keyStore = KeyStore.getInstance("JKS"); //创建证书库的实例
            loadKeyStore(keyStore, keyStorePBword); //打开证书文件
            Enumeration aliases = keyStore.aliases(); //得到所有的别名
            String alias = "";
            while(aliases.hasMoreElements()){
                Vector item = new Vector();
                item.addElement(this.deviceName);
                alias = (String)aliases.nextElement();
                item.addElement(alias);
                String strAlg = "";
                // isKeyEntry is true for private key entries. Both branches read the public key
                // from the entry's certificate, because for a key entry getCertificate gives the
                // first certificate of its chain.
                if(keyStore.isKeyEntry(alias)){ //判断是不是密钥类型
                    //如果是，就首先得到PublicKey对象，然后得到其算法
                    strAlg = keyStore.getCertificate(alias).getPublicKey().getAlgorithm();
                    item.addElement(strAlg);
                    item.addElement("KeyPair"); //表示是密钥对
                }else{
                    //或者得到PublicKey对象，然后得到其算法
                    strAlg = keyStore.getCertificate(alias).getPublicKey().getAlgorithm();
                    item.addElement(strAlg);
                    item.addElement("Certificate"); //表示是证书
                }
                if(item.size() == 4){
                    vecKey.addElement(item);
            
                }
            
            }
            return vecKey; //得到所有的别名,包括证书名和KEYPAIR别名
        }catch(Exception e){
            e.printStackTrace();
            // Any failure while loading or reading, such as a missing file or a wrong store
            // password, ends the listing with null. An unconfigured store gives the same null, so
            // callers must check for null before iterating.
            return null;
        }
    
    }

	/**
     * Function:
     * 用指定的证书库路径、密码得到证书库实例...然后用指定的DN名来搜索证书..找到后返回此证书..
     * @param DN
	 */
	private X509Certificate getCertificateWithDN(String DN){
		
		String keyStorePath = this.sKeyStorePath; //证书库的路径文件名
		String keyStorePwd = this.sKeyStorePwd; //密码...
		//首先检验一下数据的有效性
		if(keyStorePwd==null || keyStorePath==null){
			return null;
		}
		char [] keyStorePBword = keyStorePwd.toCharArray(); //密码转变为字符...

		KeyStore keyStore = null; //证书库实例
		X509Certificate cert = null;
		try{
			keyStore = KeyStore.getInstance("JKS"); //创建证书库的实例
			loadKeyStore(keyStore, keyStorePBword); //打开证书文件
			Enumeration aliases = keyStore.aliases(); //得到所有的别名
			String alias = "";
			while(aliases.hasMoreElements()){
				alias = (String)aliases.nextElement();
				cert = (X509Certificate)keyStore.getCertificate(alias); //得到证书...
				// The match uses the subject exactly as getSubjectDN().toString() renders it, and
				// only letter case may differ. The first alias in enumeration order whose subject
				// matches wins.
				if(cert.getSubjectDN().toString().equalsIgnoreCase(DN)){ //DN相同...
					return cert;
				}//endif
			}//endwhile
			return null; //没有找到所给的DN
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
     * Function:
     * 用指定的证书库路径、密码得到证书库实例,找到指定别名的证书
     * @param certName
	 */
	private X509Certificate getCertificateWithName(String certName){
		
		String keyStorePath = this.sKeyStorePath; //证书库的路径文件名
		String keyStorePwd = this.sKeyStorePwd; //密码...
		//首先检验一下数据的有效性
		if(keyStorePwd==null || keyStorePath==null){
			return null;
		}
		char [] keyStorePBword = keyStorePwd.toCharArray(); //密码转变为字符...
		String alias = certName;
		KeyStore keyStore = null; //证书库实例
		X509Certificate cert = null;
		try{
			keyStore = KeyStore.getInstance("JKS"); //创建证书库的实例
			loadKeyStore(keyStore, keyStorePBword); //打开证书文件
			// getCertificate gives a trusted entry's certificate or the first certificate of a key
			// entry's chain, and null when the alias is absent.
			cert = (X509Certificate)keyStore.getCertificate(alias); //得到证书...
			return cert;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
     * Function:
     * Method getClassName.
     * @return String
     */
	public String getClassName() {
		return className;
	}

	/**
     * Function:
     * Method getCredType.
     * @return String
     */
	public String getCredType() {
		return credType;
	}

	/**
     * Function:
     * Method getCredTypes.
     * @return Vector
     */
	public Vector getCredTypes() {
		return credTypes;
	}

    /**
     * Function:
     * 根据条件查找证书库中的证书、密钥对...
     * @see org.beltavex.soap.server.secmanager.keymanager.KeyDevice#getCredential(String, String[])
     */
	public Object getCredential(String strType, String[] keyTags) {

		// strType must not be null: the comparisons below use it directly and sit outside any try,
		// so a null throws NullPointerException to the caller.
		if (keyTags == null) {
			return null;
		}
		// The two private key types need keyTags = {name or DN, key password} and give null with
		// fewer elements; the other types read only keyTags[0] and need at least one element.
		// Example: ("PrivateKeyName", {"server", "keypass"}) returns the key stored under alias
		// "server", recovered with "keypass".
		if (strType.equals("PrivateKeyName")) { //根据密钥对别名查找
			if (keyTags.length >1) {
				return this.getPrivateKeyWithKeyName(keyTags[0], keyTags[1]);
			} else {
				return null;
			}
			
		} else if (strType.equals("PublicKeyName")) { //根据证书名查找密钥
			return this.getPublicKeyWithKeyName(keyTags[0]);
			
		} else if (strType.equals("X509CertName")) { //根据证书名查找证书..
			return this.getCertificateWithName(keyTags[0]);
			
		} else if (strType.equals("PrivateKey_DN")) { //根据DN名查找私钥..
            if (keyTags.length >1) {
                return this.getPrivateKeyWithDN(keyTags[0],keyTags[1]);
            } else {
                return null;
            }
        } else if (strType.equals("X509_DN")) { //根据DN名查找证书..
			return this.getCertificateWithDN(keyTags[0]);
			
		} else {
			// Unknown types give null, including names that differ from a known type only in
			// letter case, because equals is case-sensitive.
			return null;
		}
		
	}

	/**
     * Function:
     * Method getDeviceName.
     * @return String
     */
	public String getDeviceName() {
		return deviceName;
	}

	/**
     * Function:
     * 得到证书库文件路径
     */
	public String getKeyStoreFile() {
		// Returns the path as configured, not as resolved by getKeyStorePath.
		return sKeyStorePath;
	}

    /**
     * Function:
     * 得到证书库密码
     * @return String
     */
	public String getKeyStorePassWord() {
		return sKeyStorePwd;
	}

	/**
     * Function:
     * 用指定的证书库路径、密码得到证书库实例...根据证书里面的DN寻找,然后用指定的DN名来搜索私钥..
     * @param DN
     * @param password
	 */
	private Key getPrivateKeyWithDN(String DN, String password){
		
		Key key = null; //加密的密钥
		String keyStorePath = this.sKeyStorePath; //证书库的路径文件名
		String keyStorePwd = this.sKeyStorePwd; //密码...
		//首先检验一下数据的有效性
		if(keyStorePwd==null ||  keyStorePath==null){
			return null;
		}
		char [] keyStorePBword = keyStorePwd.toCharArray(); //密码转变为字符...
		KeyStore keyStore = null; //证书库实例
		X509Certificate cert = null;
		try{
			keyStore = KeyStore.getInstance("JKS"); //创建证书库的实例
			loadKeyStore(keyStore, keyStorePBword); //打开证书文件
			Enumeration aliases = keyStore.aliases(); //得到所有的别名
			String alias = "";
			while(aliases.hasMoreElements()){
				alias = (String)aliases.nextElement();
				cert = (X509Certificate)keyStore.getCertificate(alias); //得到证书...
				if(cert.getSubjectDN().toString().equalsIgnoreCase(DN)){ //DN相同...
					// getKey returns null for a certificate-only entry, so the loop skips such an
					// entry with a matching DN and moves on to a later key entry. A wrong key
					// password throws instead, and the catch turns that into null, ending the
					// search even if a later entry would match.
					key = keyStore.getKey(alias, password.toCharArray());
					if(key==null){
						continue; //没找到就找下一个..
					}//endif
					return key; //返回PrivateKey对象...
				}//endif
				
			}//endwhile
			return null; //没有找到所给的DN
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
     * Function:
     * 用指定的证书库路径、密码得到证书库实例...然后用指定的别名来搜索私钥..
     * @param keyName 密钥名称
     * @param psword 密钥对的密码
	 */
	private Key getPrivateKeyWithKeyName(String keyName,String psword){
		
		String keyStorePath = this.sKeyStorePath; //证书库的路径文件名
		String keyStorePwd = this.sKeyStorePwd; //密码...
		//首先检验一下数据的有效性
		if(keyStorePwd==null || keyStorePath==null){
			return null;
		}
		char [] keyStorePBword = keyStorePwd.toCharArray(); //密码转变为字符...
		// psword must not be null: this conversion runs before the try, so a null propagates to
		// the caller as a NullPointerException.
		char [] pwPBword = psword.toCharArray(); //密钥对的密码转变为字符数组
		
		String alias = keyName;
        
		KeyStore keyStore = null; //证书库实例
		Key key = null;
		try{
			keyStore = KeyStore.getInstance("JKS"); //创建证书库的实例
			
			loadKeyStore(keyStore, keyStorePBword); //打开证书文件
			// The result is null when the alias is absent or names a certificate-only entry; a
			// wrong key password throws, and the catch turns that into null.
			key = keyStore.getKey(alias,pwPBword);
			return key; //返回密钥对中的密钥...
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}

	}
	 
	
	private Key getPublicKeyWithKeyName(String keyName){
		
		String keyStorePath = this.sKeyStorePath; //证书库的路径文件名
		String keyStorePwd = this.sKeyStorePwd; //密码...
		//首先检验一下数据的有效性
		if(keyStorePwd==null || keyStorePath==null){
			return null;
		}
		String alias = keyName;
		String keyStorePass = new String(keyStorePwd);
        char keyStorePBword [] = keyStorePass.toCharArray();
        
		KeyStore keyStore = null; //证书库实例
		Key key = null;
		try{
			keyStore = KeyStore.getInstance("JKS"); //创建证书库的实例
			
			loadKeyStore(keyStore, keyStorePBword); //打开证书文件
            
			
			// Works for both entry kinds, since both carry a certificate. A missing alias makes
			// getCertificate return null, and the resulting exception yields null without printing
			// a trace, unlike the other lookups.
			key = keyStore.getCertificate(alias).getPublicKey();
			return key; //返回证书中的公钥...
		}catch(Exception e){
			return null;
		}

	}

	/**
	 * The configured KeyStoreFile: an absolute path as given, a relative one under the engine root
	 * path, or on a client under clientConfigPath (where KeyNameProcessorImpl finds the
	 * configuration), else under the working directory.
	 */
	private String getKeyStorePath() {
		if (new File(sKeyStorePath).isAbsolute()) {
			return sKeyStorePath;
		}
		String rootPath = System.getProperty("org.beltavex.soap.server.engine.rootpath");
		if (null == rootPath) {
			rootPath = System.getProperty("clientConfigPath", ".");
		}
		// Example: with both system properties unset and the configured file "conf/keys.jks", the
		// result is "./conf/keys.jks" using the platform separator. A null configured path makes
		// new File throw NullPointerException.
		return rootPath + File.separator + sKeyStorePath;
	}

	/**
	 * Opens the resolved path on every call; the finally closes the stream even when load throws,
	 * for example on a wrong store password or a corrupt file.
	 */
	private void loadKeyStore(KeyStore keyStore, char[] storePass) throws Exception {
		InputStream in = new FileInputStream(getKeyStorePath());
		try {
			keyStore.load(in, storePass);
		} finally {
			in.close();
		}
	}

	public String getType() {
		return type;
	}

	/**
     * Function:
     * 导入证书..
     * @see org.beltavex.soap.server.secmanager.keymanager.KeyDevice#importCertificate(String, X509Certificate)
     */
	public boolean importCertificate(String alias, X509Certificate cert) {
        
		boolean issuccess=false;
		try{
            // The write below goes to this same resolved path, so the store is read and replaced
            // in place.
            String KeyStoreName = getKeyStorePath(); 
            String KeyStorePassword = this.sKeyStorePwd; 

            // The lookups ask for "JKS" from any provider, but import and validation name the
            // "SUN" provider; if that provider is not installed, the call throws and the method
            // returns false.
            KeyStore store = KeyStore.getInstance("JKS","SUN");
            InputStream in = new FileInputStream(KeyStoreName);
            char[] password = KeyStorePassword.toCharArray();
            store.load(in, password);
            in.close();
            //导入证书前要更新其状态
            store.deleteEntry(alias);
            store.setCertificateEntry(alias,cert);
            // The whole store is rewritten under the same store password, so later loads still
            // open it.
            FileOutputStream fos = new FileOutputStream(KeyStoreName);
            store.store(fos, password);
            fos.close();
            issuccess=true;
            return issuccess;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
    }

    /**
     * Function:
     * 导入密钥对
     * @param keyname
     * @param kp
     * @param certificates
     * @param strKeyPass
     * @see org.beltavex.soap.server.secmanager.keymanager.KeyDevice#importKeyPair(String, KeyPair, X509Certificate, String)
     */
    public boolean importKeyPair(
        String keyname,
        KeyPair kp,
        X509Certificate certificates,
        String strKeyPass) {
        boolean issuccess = false;
        try {
            String KeyStoreName = getKeyStorePath();
            String KeyStorePassword = this.sKeyStorePwd;

            KeyStore store = KeyStore.getInstance("JKS", "SUN");
            InputStream in = new FileInputStream(KeyStoreName);
            char[] password = KeyStorePassword.toCharArray();
            store.load(in, password);
            in.close();

            // The chain holds only the given certificate, so the entry stores no issuer
            // certificates.
            X509Certificate[] certchain = new X509Certificate[1];
            certchain[0] = certificates;

            store.deleteEntry(keyname);
            // The private key is protected by strKeyPass, which may differ from the store
            // password; getCredential("PrivateKeyName", {keyname, strKeyPass}) later reads it back
            // with that same password.
            store.setKeyEntry(keyname,kp.getPrivate(),strKeyPass.toCharArray(),certchain);

            FileOutputStream fos = new FileOutputStream(KeyStoreName);
            store.store(fos, password);

            fos.close();
            issuccess = true;
            return issuccess;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

  /**
     * Function:
     * 删除密钥对
     * @see org.beltavex.soap.server.secmanager.keymanager.KeyDevice#removeKey(String)
     */
	public boolean removeKey(String keyname) {
		boolean issuccess = false;
		try { //删除指定的密钥对..
			String keyStorePath = this.sKeyStorePath; //证书库的路径文件名
			String keyStorePwd = this.sKeyStorePwd; //密码...
			//首先检验一下数据的有效性
			if(keyStorePwd==null || keyStorePath==null){
				return false;
			}
			char [] keyStorePwPBword = keyStorePwd.toCharArray(); //密码转变为字符数组
			
			KeyStore keyStore = null;
			
			keyStore = KeyStore.getInstance("JKS"); //创建证书库的实例
			loadKeyStore(keyStore, keyStorePwPBword); //打开证书文件
			// The removal reaches disk only by writing the whole store back below.
			keyStore.deleteEntry(keyname);
			
			FileOutputStream fos = new FileOutputStream(getKeyStorePath());
			try {
				// The store is written with the password it was loaded with, so later loads still
				// open it; the finally closes the stream even if store throws.
				keyStore.store(fos, keyStorePwPBword);
			} finally {
				fos.close();
			}
			
			issuccess = true;
			return issuccess;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		
	}

	/**
     * Function:
     * @param className
     * @throws ConfigException
     */
	public void setClassName(String className) throws ConfigException {
        // Null and empty values are rejected with ConfigException and the old value is kept;
        // setCredType, setKeyStoreFile, setKeyStorePassWord and setType follow the same rule.
        if(null==className || "".equals(className))
            throw new ConfigException(
                Message.getMessage("ERR_CONF_badConfigFormat", "ClassName"));
        else    
		this.className = className;
	}

	/**
     * Function:
     * @param credType
     */
	public void setCredType(String credType)  throws ConfigException{
        if(null==credType || "".equals(credType))
            throw new ConfigException(
                Message.getMessage("ERR_CONF_badConfigFormat", "CredType"));
        else    
		this.credType = credType;
	}

	/**
     * Function:
     * @param credTypes
     */
	public void setCredTypes(Vector credTypes) {
		// Keeps the caller's Vector itself, so later changes to it show through getCredTypes; null
		// is accepted.
		this.credTypes = credTypes;
	}

	/**
     * Function:
     * @param deviceName
     */
	public void setDeviceName(String deviceName) {
		// Unlike the other string setters, this one does no check; a null name would appear as the
		// first element of each EnumerationKey row.
		this.deviceName = deviceName;
	}

	/**
     * Function:
     * @param keyStoreFile
     * @throws ConfigException
     */
	public void setKeyStoreFile(String keyStoreFile) throws ConfigException {
        // Stored as given. A relative path is resolved on every use by getKeyStorePath, so the
        // rootpath and clientConfigPath system properties are read at each call, not here.
        if(null==keyStoreFile || "".equals(keyStoreFile))
            throw new ConfigException(
                Message.getMessage("ERR_CONF_badConfigFormat", "KeyStoreFile"));
        else    
		this.sKeyStorePath = keyStoreFile;
	}

	/**
     * Function:
     * @param keyStorePassWord
     * @throws ConfigException
     */
	public void setKeyStorePassWord(String keyStorePassWord)  throws ConfigException{
        if(null==keyStorePassWord || "".equals(keyStorePassWord))
            throw new ConfigException(
                Message.getMessage("ERR_CONF_badConfigFormat", "KeyStorePassWord"));
        else    
		this.sKeyStorePwd = keyStorePassWord;
	}

	/**
     * Function:
     * @param type
     * @throws ConfigException
     */
	public void setType(String type) throws ConfigException {
        if(null==type || "".equals(type))
            throw new ConfigException(
                Message.getMessage("ERR_CONF_badConfigFormat","Type"));
        else  
		this.type = type;
	}

    /**
     * Function:
     * 证书合法性检查
     * @param cert
     */
	public boolean validateCert(X509Certificate cert) {
		boolean validate = false;
		try{
			// checkValidity throws when the current time is outside the certificate's validity
			// period; the outer catch then returns false before the store is even opened.
			cert.checkValidity(); //首先有效日期内的话，才进行下面的工作..
			String KeyStorePassword = this.sKeyStorePwd;
			
			KeyStore store = KeyStore.getInstance("JKS", "SUN");
			String strKeyStorePath = getKeyStorePath();
			
			InputStream in = new FileInputStream(strKeyStorePath);
			char[] password = KeyStorePassword.toCharArray();
			store.load(in, password);
			in.close();
			// 以SunX509信任管理器算法进行证书验证
			String trustManagerAlgorithm = "SunX509";
			// 获得信任管理器工厂
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(trustManagerAlgorithm);
			// The trust manager is built from the certificates in the freshly loaded store.
			tmf.init(store);  //用证书库进行初始化
			X509TrustManager x509TM = (X509TrustManager)(tmf.getTrustManagers()[0]);
			X509Certificate[] certChain = new X509Certificate[]{cert};
			try{
				// The chain holds only cert itself, so it is trusted only if it is among the
				// store's certificates or was issued by one of them. The authType passed is the
				// key algorithm, for example "RSA".
				x509TM.checkClientTrusted(certChain, cert.getPublicKey().getAlgorithm());
				validate = true;
			}catch(java.security.cert.CertificateException ce){
				// Distrust is the normal false result and prints nothing; load and factory
				// failures print a trace before returning false.
				validate = false;
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return validate;
	}

}
