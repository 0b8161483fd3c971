/*
 * Binary security token that carries an X.509 certificate. The parsing constructor lets the
 * superclass read the token, then decodes BinarySecurityTokenString according to EncodingType and
 * builds the certificate with a CertificateFactory. toElement does the reverse: it re-encodes the
 * certificate into that string before the superclass writes the element. Unless keys are set
 * explicitly, the certificate's public key serves as both the encryption and the verification key.
 */
package org.beltavex.soap.soapsec.securitytoken;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.beltavex.soap.soapsec.Constants;
import org.beltavex.soap.soapsec.SOAPException;
import org.beltavex.xdsec.util.Constant;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class X509CertToken extends BinarySecurityToken {
        
    private X509Certificate X509v3Cert = null;
    
    public X509CertToken(Element eToken) throws SOAPException {
        super(eToken);
        // With no token text, X509v3Cert stays null.
        if(BinarySecurityTokenString != null){
            try {
                byte[] certBytes = BinarySecurityToken.decode(BinarySecurityTokenString, EncodingType);
                CertificateFactory certFact = CertificateFactory.getInstance(Constant.JCA_CERT_ID);
                this.X509v3Cert = (X509Certificate) certFact.generateCertificate(
                        new ByteArrayInputStream(certBytes));
            } catch (CertificateException ex) {
                // Decoding or parsing failures surface as a client fault that keeps the cause.
                throw new SOAPException(Constants.FAULT_CODE_CLIENT, "证书构造失败", ex);
            }
        }
    }
    
    public X509CertToken(X509Certificate cert){
	// this() first sets the X.509v3 value type, Base64 encoding and the RSA algorithm URIs.
	this();
	this.X509v3Cert = cert;
    }
    
    public X509CertToken() {
        ValueType = TYPE_VALUE_X509V3;
	EncodingType = TYPE_ENCODE_BASE64;
        signAlgorithm = Constant.ALG_RSAWITHSHA1_URI;
	encryptAlgorithm = Constant.ALG_RSA15_URI;
    }
    
    public Key getEncryptKey() {
        // An explicitly set encryptKey wins; otherwise the certificate's public key is used.
        if(encryptKey == null)
            return X509v3Cert.getPublicKey();
        else
            return encryptKey;
    }

    public Key getVerifyKey() {
        if(verifyKey == null)
            return X509v3Cert.getPublicKey();
        else
            return verifyKey;
    }
    
    public X509Certificate getX509v3Cert() {
        return X509v3Cert;
    }

    public void setX509v3Cert(X509Certificate cert) {
            X509v3Cert = cert;
    }

    @Override
    public Element toElement(Document doc) throws SOAPException {
        // Reset on each call so the written token is always marked as X.509v3.
        ValueType = TYPE_VALUE_X509V3;
        // Without a certificate, BinarySecurityTokenString keeps whatever value it already held.
        if(X509v3Cert != null){
            try {
                // getEncoded gives the certificate's DER bytes, which are then encoded per
                // EncodingType, Base64 by default.
                byte[] certBytes = X509v3Cert.getEncoded();
                BinarySecurityTokenString = BinarySecurityToken.encode(certBytes, EncodingType);
            } catch (CertificateException ex) {
                throw new SOAPException(Constants.FAULT_CODE_CLIENT, "证书编码失败", ex);
            }
        }
        return super.toElement(doc);
    }
}
