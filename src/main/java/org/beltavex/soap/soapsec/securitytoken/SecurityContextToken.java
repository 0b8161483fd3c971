/*
 * Represents a security context token with a required identifier, optional creation and expiry
 * times, and an optional session key carried as an XML Encryption EncryptedKey. The element
 * constructor validates the children and keeps the EncryptedKey element undecrypted. getSessionKey
 * later decrypts it with a key the caller supplies. For output, setSessionKey stores the keys and
 * toElement encrypts the session key under encKey with encAlgURI, then emits Identifier, Created,
 * Expires and Key children in that order. The identifier constructor also sets HMAC signing and
 * DES encryption algorithm URIs on the inherited fields.
 */
package org.beltavex.soap.soapsec.securitytoken;

import java.security.Key;
import java.util.Date;
import java.util.Vector;

import javax.crypto.spec.SecretKeySpec;

import org.beltavex.soap.soapsec.Constants;
import org.beltavex.soap.soapsec.SOAPException;
import org.beltavex.soap.util.TimeUtil;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.xdsec.core.enc.EncryptedKey;
import org.beltavex.xdsec.syntax.enc.XCipherData;
import org.beltavex.xdsec.syntax.enc.XEncryptedKey;
import org.beltavex.xdsec.util.Constant;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class SecurityContextToken extends SecurityToken {

    private Date created = null;
    private Date expires = null;
    private String identifier = null;
    /**
     * EncryptedKey element from the parsed Key child or from the last toElement, kept as DOM so
     * decryption can wait until a key is given.
     */
    private Element encryptedKey = null;
    private Key sessionKey = null;
    /**
     * Key transport algorithm used by toElement; the two-argument setSessionKey leaves this
     * default in place.
     */
    private String encAlgURI = Constant.ALG_RSA15_URI;
    private Key encKey = null;

    public SecurityContextToken() {
    }

    public SecurityContextToken(Element eToken) throws SOAPException {
        super(eToken);
        Vector Identifiers = XMLUtils.getChildElementsByNS(eToken,
                "http://schemas.xmlsoap.org/ws/2002/07/utility", "Identifier");
        // Only the first Identifier child is used; a missing one is a client fault, matching the
        // requirement in toElement.
        Element eIdentifier = Identifiers.isEmpty() ? null : (Element) Identifiers.firstElement();
        if (eIdentifier != null) {
            identifier = XMLUtils.getTextValueOfElement(eIdentifier);
        } else
            throw new SOAPException(Constants.FAULT_CODE_CLIENT,
                    "<SecurityContextToken>中缺少<Identifier>");

        Vector Createds = XMLUtils.getChildElementsByNS(eToken,
                "http://schemas.xmlsoap.org/ws/2002/07/utility", "Created");
        Element eCreated = Createds.isEmpty() ? null : (Element) Createds.firstElement();
        if (eCreated != null) {
            String sCreated = XMLUtils.getTextValueOfElement(eCreated);
            // Created is optional, but when present its text must parse with
            // TimeUtil.parseTimeStamp or a client fault is raised; Expires below follows the same
            // rule.
            created = TimeUtil.parseTimeStamp(sCreated);
            if (created == null)
                throw new SOAPException(Constants.FAULT_CODE_CLIENT,
                        "<Created>时间格式错误");
        }

        Vector Expires = XMLUtils.getChildElementsByNS(eToken, "http://schemas.xmlsoap.org/ws/2002/07/utility",
                "Expires");
        Element eExpires = Expires.isEmpty() ? null : (Element) Expires.firstElement();
        if (eExpires != null) {
            String sExpires = XMLUtils.getTextValueOfElement(eExpires);
            expires = TimeUtil.parseTimeStamp(sExpires);
            if (expires == null)
                throw new SOAPException(Constants.FAULT_CODE_CLIENT,
                        "<Expires>时间格式错误");
        }

        Vector Keys = XMLUtils.getChildElementsByNS(eToken,
                "http://schemas.xmlsoap.org/ws/2002/07/secext", "Key");
        // The Key child is optional; when it has no EncryptedKey child, encryptedKey stays null
        // and getSessionKey can return null.
        Element eKey = Keys.isEmpty() ? null : (Element) Keys.firstElement();
        if (eKey != null) {
            Vector encryptedKeys = XMLUtils.getChildElementsByNS(eKey,
                    "http://www.w3.org/2001/04/xmlenc#", "EncryptedKey");
            encryptedKey = encryptedKeys.isEmpty() ? null : (Element) encryptedKeys.firstElement();
        }

    }

    public SecurityContextToken(String identifier) {
        namespaceURI = "http://schemas.xmlsoap.org/ws/2002/07/secext";
        prefix = "wsse";
        localName = "SecurityContextToken";
        signAlgorithm = Constant.ALG_HMAC_URI;
        encryptAlgorithm = Constant.ALG_DES_URI;
        this.identifier = identifier;
    }

    public Date getCreated() {
        return created;
    }

    public Date getExpires() {
        return expires;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * A key set through setSessionKey wins and decKey is ignored. Otherwise the stored
     * EncryptedKey is decrypted with decKey and the bytes are wrapped as a DESede key. The result
     * is not stored, so each call decrypts again, and any failure becomes a client fault.
     */
    public Key getSessionKey(Key decKey) throws SOAPException {
        if (sessionKey != null)
            return sessionKey;
        else if (encryptedKey != null) {
            try {
                EncryptedKey oEncKey = new EncryptedKey();
                oEncKey.setEncKey(encryptedKey);
                byte[] decdatakey = oEncKey.decrypt(decKey, "");
                SecretKeySpec mykey = new SecretKeySpec(decdatakey, "DESede");
                return (mykey);
            } catch (Exception ex) {
                throw new SOAPException(Constants.FAULT_CODE_CLIENT, "解密会话密钥错误");
            }
        } else
            return null;
    }

    public boolean isExpired() {
        // Expiry is strict, so a token expiring exactly now is not yet expired, and one without
        // Expires never expires.
        if (expires != null)
            return expires.before(new Date());
        else
            return false;
    }

    public void setCreated(Date createdTime) {
        created = createdTime;
    }

    public void setExpires(Date expiresTime) {
        expires = expiresTime;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Only stores the keys; encryption happens in toElement, so encKey must still be usable then.
     */
    public void setSessionKey(Key sessionKey, Key encKey) throws SOAPException {
        this.sessionKey = sessionKey;
        this.encKey = encKey;
    }

    public void setSessionKey(Key sessionKey, Key encKey, String encAlgURI) throws SOAPException {
        this.sessionKey = sessionKey;
        this.encKey = encKey;
        this.encAlgURI = encAlgURI;
    }

    public Element toElement(Document doc) throws SOAPException {
        Element eToken = super.toElement(doc);

        if (identifier != null) {
            // The identifier text is written as given, with no check for an empty string.
            Element eIdentifier = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/utility", "wsu:Identifier");
            eIdentifier.appendChild(doc.createTextNode(identifier));
            eToken.appendChild(eIdentifier);

            if (created != null) {
                Element eCreated = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/utility", "wsu:Created");
                Text txtCreated = doc.createTextNode(TimeUtil.getTimeStamp(created));
                eCreated.appendChild(txtCreated);
                eToken.appendChild(eCreated);
            }

            if (expires != null) {
                Element eExpires = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/utility", "wsu:Expires");
                Text txtExpires = doc.createTextNode(TimeUtil.getTimeStamp(expires));
                eExpires.appendChild(txtExpires);
                eToken.appendChild(eExpires);
            }

            if (sessionKey != null) {
                // An EncryptedKey element with the chosen method and an empty cipher value is
                // built first. EncryptedKey.encrypt then gets that element, the session key and
                // encKey, and the element replaces encryptedKey.
                XEncryptedKey xEncKey = new XEncryptedKey();
                xEncKey.setEncryptionMethod(encAlgURI);
                XCipherData xCipher = new XCipherData();
                xEncKey.setCipherData(xCipher);
                xEncKey.setCipherValue("");
                encryptedKey = xEncKey.toElement(doc);
                try {
                    EncryptedKey oEncKey = new EncryptedKey();
                    oEncKey.setEncKey(encryptedKey);
                    oEncKey.encrypt(sessionKey, encKey);
                } catch (Exception ex) {
                    // Encryption failures are wrapped with their cause in a client fault before
                    // any Key child is appended.
                    throw new SOAPException(Constants.FAULT_CODE_CLIENT, "对会话密钥进行加密时错误", ex);
                }

                Element eKey = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/secext", "wsse:Key");
                eKey.appendChild(encryptedKey);
                eToken.appendChild(eKey);
            }
        } else {
            // Without an identifier, no children are appended and a fault is raised.
            throw new SOAPException("wsse:InvalidSecurityToken",
                    "SecurityContextToken的Identifier属性不能为空");
        }

        this.element = eToken;

        return eToken;
    }

}
