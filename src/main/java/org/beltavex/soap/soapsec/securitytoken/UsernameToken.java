/*
 * Username/password security token that can be read from XML or built in code, and written back
 * with toElement. The parsing constructor requires a Username child and also reads Password with
 * its Type, Nonce and Created. When no explicit key is set, the key getters derive a DES
 * SecretKeySpec from a SHA-1 digest of Nonce, Created and Password via getPasswordDigt. For a
 * digest password, toElement first generates any missing Nonce or Created and stores them on the
 * object, so the digest, the written elements and later derived keys all use the same values.
 * verifyPassword checks a candidate against the stored Password under the same rules.
 */
package org.beltavex.soap.soapsec.securitytoken;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.util.Date;
import java.util.Vector;

import javax.crypto.spec.SecretKeySpec;

import org.beltavex.soap.soapsec.Constants;
import org.beltavex.soap.soapsec.SOAPException;
import org.beltavex.soap.util.Base64Utils;
import org.beltavex.soap.util.TimeUtil;
import org.beltavex.soap.util.UUID;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.xdsec.extension.algorithm.AlgorithmFactory;
import org.beltavex.xdsec.extension.algorithm.DigestAlgorithm;
import org.beltavex.xdsec.util.Constant;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UsernameToken extends SecurityToken{
    
    private String Username = null;
    private String Password = null;
    /**
     * Nonce and Created are inputs to the password digest, so a mismatch in either changes every
     * derived key.
     */
    private String Nonce = null;
    private String Created = null;
    
    /**
     * Starts as plain text and is replaced while parsing only when the Password element carries a
     * non-empty Type attribute.
     */
    private String PasswordType = TYPE_PW_TEXT;
        
    /**
     * The two accepted password types; any other value makes parsing and toElement throw
     * InvalidSecurityToken.
     */
    public static String TYPE_PW_TEXT = "wsse:PasswordText";
    public static String TYPE_PW_DIGEST = "wsse:PasswordDigest";
    
    /**
     * 从XML解析
     */
    public UsernameToken(Element eToken) throws SOAPException {
        super(eToken);
        //读取用户名
        Vector Usernames = XMLUtils.getChildElementsByNS(eToken, "http://schemas.xmlsoap.org/ws/2002/07/secext", "Username");
        // Only the first Username child is used, and a missing one is reported as a client fault.
        Element eUsername = Usernames.isEmpty() ? null : (Element) Usernames.firstElement();
        if(eUsername == null)
            throw new SOAPException(Constants.FAULT_CODE_CLIENT, "<UsernameToken>中缺少<Username>");
        Username = XMLUtils.getTextValueOfElement(eUsername);
        
        //读取密码
        Vector Passwords = XMLUtils.getChildElementsByNS(eToken, "http://schemas.xmlsoap.org/ws/2002/07/secext", "Password");
        if(!Passwords.isEmpty()){
            Element ePassword = (Element) Passwords.firstElement();
            if(ePassword != null){
                // An absent Type attribute yields an empty string, which leaves the default
                // plain-text type in place.
                String type = ePassword.getAttribute("Type");
                if(type != null && type.length() > 0)
                    PasswordType = type;
                // Checked after the assignment, so an unknown Type rejects the whole token.
                if(!TYPE_PW_TEXT.equals(PasswordType) && !TYPE_PW_DIGEST.equals(PasswordType))
                    throw new SOAPException("wsse:InvalidSecurityToken",
                                            "Invalid PasswordType."); 
                // For the digest type this stores the Base64 digest as received, not the clear
                // password, and verifyPassword hashes the candidate to compare.
                Password = XMLUtils.getTextValueOfElement(ePassword);
            }            
        }

        //读取Nonce
        Vector Nonces = XMLUtils.getChildElementsByNS(eToken, "http://schemas.xmlsoap.org/ws/2002/07/secext", "Nonce");
        if(!Nonces.isEmpty()){
            Element eNonce = (Element) Nonces.firstElement();
            if(eNonce != null)
                Nonce = XMLUtils.getTextValueOfElement(eNonce);
        }
        
        //读取Created
        Vector Createds = XMLUtils.getChildElementsByNS(eToken, "http://schemas.xmlsoap.org/ws/2002/07/utility", "Created");
        if(!Createds.isEmpty()){
            Element eCreated = (Element) Createds.firstElement();
            if(eCreated != null)
                Created = XMLUtils.getTextValueOfElement(eCreated);
        }
    }  
    
    public UsernameToken(String username, String password, String passwordType){
        // Only this constructor sets the element name and the HMAC and DES algorithm URIs. The
        // other code-side constructors do not set them here.
        super.namespaceURI = "http://schemas.xmlsoap.org/ws/2002/07/secext";
        super.prefix = "wsse";
        super.localName = "UsernameToken";
        
        Username = username;
        Password = password;
        PasswordType = passwordType;
        signAlgorithm = Constant.ALG_HMAC_URI;
        encryptAlgorithm = Constant.ALG_DES_URI;
    }
    
    /**
     * 命名空间信息可不指定。默认使用DES*密钥。
     */
    public UsernameToken(String username, String password) {
        Username = username;
        Password = password;
        PasswordType = TYPE_PW_TEXT;
    }
    
    /**
     * 指定密码为空。默认使用DES*密钥。
     */
    public UsernameToken(String username) {
        Username = username;
        PasswordType = TYPE_PW_TEXT;
    }
    
    /**
     * 全部信息为空。默认使用DES*密钥。
     */
    public UsernameToken() {
        PasswordType = TYPE_PW_TEXT;
    }

    /**
     * 根据Nonce、Created、Password的SHA-1摘要构造密钥
     */
    private Key createKey() {
        // A digest-type Password already holds the Base64 digest, so decoding it gives the key
        // bytes directly. A text Password is hashed with Nonce and Created first. Either way the
        // key is a 20-byte SHA-1 value.
        if(TYPE_PW_DIGEST.equals(PasswordType)){
            return new SecretKeySpec(Base64Utils.base64Decode(Password), "DES");
        }else{
            return new SecretKeySpec(getPasswordDigt(Password, Nonce, Created), "DES");
        }
    }
    
    public void createNonce(){
        // Nonce is the Base64 form of the bytes of a fresh UUID's string form, and overwrites any
        // existing Nonce.
        Nonce = Base64Utils.base64Encode(UUID.generate().toString().getBytes());
    }

    public Date getCreated() {
        return TimeUtil.parseTimeStamp(Created);
    }

    public Key getDecryptKey() {
        // An explicitly set decryptKey wins; otherwise a new key is derived on each call and not
        // cached.
        if(this.decryptKey == null)
            return createKey();
        else
            return decryptKey;
    }

    public Key getEncryptKey() {
        // Unlike getDecryptKey, this fallback always hashes Password with Nonce and Created,
        // whatever the PasswordType.
        if(this.encryptKey == null)
            return new SecretKeySpec(getPasswordDigt(Password, Nonce, Created), "DES");
        else
            return encryptKey;
    } 

    public String getPassword() {
        return Password;
    }

    /**
     * The input is the concatenation nonce + created + password, each skipped when null. For
     * example, nonce "N", created "C" and password "p" hash "NCp" as UTF-8 into 20 SHA-1 bytes.
     * UTF-8 is always supported by Java, so the null return is not reached in practice.
     */
    public static byte[] getPasswordDigt(String password, String nonce, String created) {
        AlgorithmFactory algFactory = new AlgorithmFactory(null);
        DigestAlgorithm algDigest = algFactory.createDigestMethod(Constant.ALG_SHA1_URI);
        String origin = "";
        if(nonce != null)
            origin += nonce;
        if(created != null)
            origin += created;
        if(password != null)
            origin += password;
        try {
            return algDigest.digest(origin.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ex) {
        }
        return null;
    }

    public String getPasswordType(){
        return PasswordType;
    }
    
    public Key getSignKey() {
        // Same fallback as getEncryptKey: the digest of the current Password, Nonce and Created.
        if(this.signKey == null)
            return new SecretKeySpec(getPasswordDigt(Password, Nonce, Created), "DES");
        else
            return signKey;
    }

    public String getUsername() {
        return Username;
    }

    public Key getVerifyKey() {
        // Same fallback as getDecryptKey, so verification keys follow the PasswordType while
        // signing keys do not.
        if(this.verifyKey == null)
            return createKey();
        else
            return verifyKey;
    }

    public void setCreated(Date created){
        // Created is kept as the timestamp text, so the digest hashes exactly the string that
        // toElement writes.
        Created = TimeUtil.getTimeStamp(created);
    }
    
    public void setPassword(String password) {
        // The call has no effect when the type is digest, leaving the stored digest unchanged.
        if(PasswordType.equals(TYPE_PW_TEXT))
            Password = password;
    }

    public void setUsername(String username) {
        this.Username = username;
    }

    @Override
    public Element toElement(Document doc) throws SOAPException {
        String tagName = "wsse:UsernameToken";
        Element eUsernameToken = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/secext", tagName);

        //添加ID
        if (wsuId != null) {
            String wsuIdTagName = "wsu:Id";
            eUsernameToken.setAttribute(wsuIdTagName, wsuId);
        }

        //创建UsernameToken
        //1. Username,不能为空（下面所有元素可选）
        if (Username != null) {
            Element eUsername = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/secext", 
                    "wsse:Username");
            eUsername.appendChild(doc.createTextNode(Username));
            
            // The CRLF text nodes only format the output.
            eUsernameToken.appendChild(doc.createTextNode(Constant.X_CTRLF));
            eUsernameToken.appendChild(eUsername);
            eUsernameToken.appendChild(doc.createTextNode(Constant.X_CTRLF));
            
            //2. Password
            if(Password != null){
                // Checked again because the three-argument constructor accepts any passwordType
                // string.
                if(TYPE_PW_TEXT.equals(PasswordType)
                    || TYPE_PW_DIGEST.equals(PasswordType)){
                    Element ePassword = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/secext", 
                                            "wsse:Password");
                    ePassword.setAttribute("Type", PasswordType);
                    if(TYPE_PW_TEXT.equals(PasswordType))
                        ePassword.appendChild(doc.createTextNode(Password));
                    else{
                        // These calls change the object's state, so the Nonce and Created elements
                        // below carry the values that were hashed.
                        if(Nonce == null)
                            createNonce();
                        if(Created == null)
                            setCreated(new Date());
                        // For example, Nonce "N", Created "C" and Password "p" give
                        // Base64(SHA-1("NCp")).
                        String pwd = Base64Utils.base64Encode(getPasswordDigt(Password, Nonce, Created));
                        ePassword.appendChild(doc.createTextNode(pwd));
                    }
                    eUsernameToken.appendChild(ePassword);
                    eUsernameToken.appendChild(doc.createTextNode(Constant.X_CTRLF));
                }else
                    throw new SOAPException("wsse:InvalidSecurityToken",
                                            "Invalid PasswordType.");
            }
        
            //3. Nonce
            if(Nonce != null){ 
                Element eNonce = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/secext", 
                                        "wsse:Nonce");
                eNonce.appendChild(doc.createTextNode(Nonce));
                eUsernameToken.appendChild(eNonce);
            }
            
            //4. Created
            if(Created != null){
                Element eCreated = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/utility", 
                                        "wsu:Created");
                eCreated.appendChild(doc.createTextNode(Created));
                eUsernameToken.appendChild(eCreated);
            }

            // The built element is kept in the inherited field as well as returned.
            element = eUsernameToken;
            return eUsernameToken;
        } else 
            throw new SOAPException("wsse:InvalidSecurityToken",
                                    "Username can not be null.");
    }

    public boolean verifyPassword(String password) {
        // A plain-text Password is compared directly. A digest Password is compared with
        // Base64(SHA-1(Nonce + Created + candidate)), using the stored Nonce and Created. A null
        // stored Password matches only a null candidate, and any other type returns false.
        if(TYPE_PW_TEXT.equals(PasswordType)){
            if(Password == null)
                return password == null;
            return this.Password.equals(password);
        }else if(TYPE_PW_DIGEST.equals(PasswordType)){
            if(Password == null)
                return password == null;
            String pwd = Base64Utils.base64Encode(getPasswordDigt(password, Nonce, Created));
            return Password.equals(pwd);
        }
        return false;
    }
}
