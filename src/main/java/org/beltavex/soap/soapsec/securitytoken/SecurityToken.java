/*
 * Base type for WS-Security tokens, holding signing, verification, encryption and decryption keys
 * and algorithm names next to the element data from SOAPSecurityElement. createToken dispatches an
 * incoming element by namespace and local name to the matching subclass, and getSecTokenType maps
 * the same tests to a label. The keys and algorithms are only held here; this class does not write
 * them to XML.
 */
package org.beltavex.soap.soapsec.securitytoken;

import java.security.Key;

import org.beltavex.soap.soapsec.SOAPException;
import org.beltavex.soap.soapsec.SOAPSecurityElement;
import org.beltavex.soap.util.UUID;
import org.w3c.dom.Element;

public class SecurityToken extends SOAPSecurityElement {

    /**
     * Key fields are filled by callers through the setters; subclasses such as
     * SecurityContextToken set the algorithm fields in their constructors.
     */
    protected Key decryptKey = null;
    protected String encryptAlgorithm = null;
    protected Key encryptKey = null;
    SecurityToken securitytoken = null;
    protected String signAlgorithm = null;
    protected Key signKey = null;
    protected String signKeyName = null;
    protected Key verifyKey = null;

    public SecurityToken(Element eToken) {
        super(eToken);
    }

    public SecurityToken() {
        // New tokens get an id of "SecurityToken-" followed by a generated UUID, so each fresh
        // instance has its own reference target.
        wsuId = new StringBuffer().append("SecurityToken-").append(UUID.generate().
                                                                   toString()).
            toString();
    }

    public static SecurityToken createToken(Element eToken) throws
        SOAPException {
        // Namespace and local name must both match; a UsernameToken in another namespace falls
        // through to a plain SecurityToken.
        if ("http://schemas.xmlsoap.org/ws/2002/07/secext".equals(eToken.getNamespaceURI()) &&
            "UsernameToken".equals(eToken.getLocalName())) {
            return new UsernameToken(eToken);
        } else if ("http://schemas.xmlsoap.org/ws/2002/07/secext".equals(eToken.getNamespaceURI()) &&
                   "BinarySecurityToken".equals(eToken.getLocalName())) {
            // A BinarySecurityToken element may come back as an X509CertToken, depending on its
            // ValueType.
            return BinarySecurityToken.createBinarySecurityToken(eToken);
        } else if ("http://schemas.xmlsoap.org/ws/2002/07/secext".equals(eToken.getNamespaceURI()) &&
                   "SecurityContextToken".equals(eToken.
                getLocalName())) {
            return new SecurityContextToken(eToken);
        } else {
            // Unrecognized elements, including TicketToken, which getSecTokenType does name, are
            // wrapped as a generic SecurityToken instead of being rejected.
            return new SecurityToken(eToken);
        }

    }

    public Key getDecryptKey() {
        return decryptKey;
    }

    public String getEncryptAlgorithm() {
        return encryptAlgorithm;
    }

    public Key getEncryptKey() {
        return encryptKey;
    }

    /**
     * Uses the same tests as createToken and never throws; anything other than the four names in
     * the secext namespace yields "UnknownToken".
     */
    public static String getSecTokenType(Element eToken) {
        if ("http://schemas.xmlsoap.org/ws/2002/07/secext".equals(eToken.getNamespaceURI()) &&
            "UsernameToken".equals(eToken.getLocalName())) {
            return "UsernameToken";
        } else if ("http://schemas.xmlsoap.org/ws/2002/07/secext".equals(eToken.getNamespaceURI()) &&
                   "BinarySecurityToken".equals(eToken.getLocalName())) {
            return "BinarySecurityToken";
        } else if ("http://schemas.xmlsoap.org/ws/2002/07/secext".equals(eToken.getNamespaceURI()) &&
                   "SecurityContextToken".equals(eToken.
                getLocalName())) {
            return "SecurityContextToken";
        } else if ("http://schemas.xmlsoap.org/ws/2002/07/secext".equals(eToken.getNamespaceURI()) &&
                   "TicketToken".equals(eToken.
                                                            getLocalName())) {
            return "TicketToken";
        } else {
            return "UnknownToken";
        }
    }

    public String getSignAlgorithm() {
        return signAlgorithm;
    }

    public Key getSignKey() {
        return signKey;
    }

    public String getSignKeyName() {
        return signKeyName;
    }

    public Key getVerifyKey() {
        return verifyKey;
    }

    public void setDecryptKey(Key key) {
        decryptKey = key;
    }

    public void setEncryptAlgorithm(String encryptAlgorithm) {
        this.encryptAlgorithm = encryptAlgorithm;
    }

    public void setEncryptKey(Key key) {
        encryptKey = key;
    }

    public void setSignAlgorithm(String signAlgorithm) {
        this.signAlgorithm = signAlgorithm;
    }

    public void setSignKey(Key key) {
        signKey = key;
    }

    public void setSignKeyName(String name) {
        signKeyName = name;
    }

    public void setVerifyKey(Key key) {
        verifyKey = key;
    }
}
