/*
 * Extracts a public key from an X509Data element by walking its ds-namespace child elements,
 * turning each recognized one into a certificate and returning that certificate's public key.
 * getKey drives the walk and dispatches on each child's local name to one of four process methods.
 * Certificate content is parsed through a JCA CertificateFactory. The chosen certificate is also
 * kept in the public cert field, so callers can read it after getKey returns.
 */
package org.beltavex.xdsec.extension.keyinfo;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.beltavex.xdsec.core.exception.KeyResolverException;
import org.beltavex.xdsec.util.Constant;
import org.beltavex.xdsec.util.Log;
import org.beltavex.xdsec.util.XMLUtils;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 *
 * <b>[功能描述]：</b></br>
 * 拥有从X509DataElement获取Key或Cert的能力. </br>
 * 具体实现为：
 * 枚举X509DataElement之下的节点，若其为：</br>
 * 1.数字证书</br>
 * 2.证书主体的名称</br>
 * 3.证书发布者名称</br>
 * 4.证书的ski</br>
 * 之一，则据此生成证书，并获取其公钥成为 Key。   
 */
public class X509DataProcessorImpl
    implements X509DataProcessor
{
    /**
     * Holds the certificate whose key the last successful getKey call returned. It is assigned
     * only when a certificate was obtained, and inside getKey a local variable of the same name
     * shadows it until then.
     */
    public X509Certificate cert = null;

    // 返回值 Key 是PublicKey

    public Key getKey(Node key,boolean ispublic)
            throws InvalidKeyException,
            NoSuchAlgorithmException {

        // 1. 判断key是element还是其子类
        Element x509data = null;
        Log.setMsg("X509DataProcessorImpl.getKey():get into this function.");      
        if (key instanceof Element) {
            x509data = (Element) key;
        }

        // 2. 获得所有子node（带可能的命名空间信息）
        NodeList x509childNodes = null;
        Log.setMsg("X509DataProcessorImpl.getKey():get all child nodes of x509data.");
        try{
            // The context node binds the prefix ds to the XML-DSig namespace, so the XPath ./ds:*
            // selects only child elements in that namespace; children in other namespaces are not
            // looked at.
            Element nscontext = XMLUtils.
                createXSecCtx(x509data.getOwnerDocument(),
                              "ds",
                              Constant.NS_XMLDSIG_NAME);
            x509childNodes = XPathAPI.selectNodeList(x509data, "./ds:*", nscontext);
        }catch (Exception ex){
            System.err.println(ex);
        }


        // 3. 依次处理每个子node，根据需要形成证书
        Log.setMsg("X509DataProcessorImpl.getKey():");
        X509Certificate cert = null;
        X509Certificate oldCert = null;
        // Each element child is tried in document order, and oldCert keeps the certificate found
        // so far. For example, with X509Certificate then X509SubjectName, the certificate from the
        // first child survives the null returned for the second. If two children both yield
        // certificates, the later one wins.
        for (int i=0; i<x509childNodes.getLength(); i++) {
            if(x509childNodes.item(i) instanceof Element){
                Element subKey = (Element) x509childNodes.item(i);
                oldCert = cert;
                try{
                    // Dispatch is by local name only, since the XPath already fixed the namespace.
                    // A child with any other local name leaves cert unchanged.
                    if (subKey.getLocalName().equals(Constant.TAG_X509CERTIFICATE_NAME)) {
                        Log.setMsg(
                            "X509DataProcessorImpl.getKey():find a certificate.");
                        cert = processCertificate(subKey);
                        Log.setMsg(
                            "X509DataProcessorImpl.getKey():get a key from certificate.");
                    }
                    else if (subKey.getLocalName().equals(Constant.TAG_X509SKI_NAME)) {
                        Log.setMsg("X509DataProcessorImpl.getKey():find a ski");
                        cert = processSki(subKey);
                        Log.setMsg(
                            "X509DataProcessorImpl.getKey():get a key from ski");
                    }
                    else if (subKey.getLocalName().equals(Constant.TAG_X509ISSUERSERIAL_NAME)) {
                        Log.setMsg("X509DataProcessorImpl.getKey():find a issuerserial");
                        cert = processIssuerSerial(subKey);
                        Log.setMsg(
                            "X509DataProcessorImpl.getKey():get a key from issuerserial");
                    }
                    else if (subKey.getLocalName().equals(Constant.TAG_X509SUBJECTNAME_NAME)) {
                        Log.setMsg("X509DataProcessorImpl.getKey():find a subjectname");
                        cert = processSubjectName(subKey);
                        Log.setMsg(
                            "X509DataProcessorImpl.getKey():get a key from subjectname");
                    }
                }catch (Exception e){
                    // Exceptions from the processors, including the KeyResolverException for
                    // certificate bytes that do not parse, are only logged, so the loop goes on
                    // with the next child.
                    Log.setMsg(
                    "X509DataProcessorImpl.getKey():catch exception.");
                }
                if (cert == null) { cert = oldCert; }
            }
        }

        // 4. 从所形成的证书中获取key。根据X509Data的定义，各种node所代表的证书之间应该是不矛盾的，
        // 因此只要形成了cert就应返回
        if (cert != null) {
            // The certificate is kept on the instance so the caller can inspect more than the
            // returned public key.
            this.cert = cert;
            Log.setMsg(
                    "X509DataProcessorImpl.getKey():get the key, exit...");
            return cert.getPublicKey();
        }
        Log.setMsg(
                "X509DataProcessorImpl.getKey(): fail to get a valid key, exit...");
        // Null means no child produced a certificate; this case throws no exception.
        return null;
    }

    /**
     * <b>[功能描述]：</b><br>
     *  根据传入的certificate节点(是document的子节点)，生成相应的证书并返回.
     *
     * @param x509cert  证书
     */
    private X509Certificate processCertificate(Element x509cert) throws KeyResolverException {

        // 1. 判断参数是否有效
        if (x509cert == null) {
            return null;
        }

        // 2. 获得证书的真实内容并生成证书。注意抛出异常
        try {
            // Constant.JCA_CERT_ID names the certificate type requested from the JCA provider. The
            // element's bytes from XMLUtils are fed to the factory through an in-memory stream.
            CertificateFactory certFact = CertificateFactory.getInstance(Constant.JCA_CERT_ID);
            X509Certificate cert= (X509Certificate) certFact.generateCertificate(new ByteArrayInputStream(XMLUtils.getBytesFromElement(x509cert)));
            return cert;
        } catch (CertificateException ex) {
            // A CertificateException, meaning the bytes did not parse as a certificate, becomes a
            // KeyResolverException, while other failures yield null. getKey treats both outcomes
            // the same way, keeping any earlier certificate.
            throw new KeyResolverException("generic.EmptyMessage");
        } catch (Exception ex) {
            return null;
        }

    }

    /** 
     * <b>[功能描述]：</b><br>
     * 根据传入的issuerserial节点信息，生成相应的证书
     *
     * @param issuerSerial  根据证书发布者并加上证书序列号，能唯一确定一个证书
     */
    private X509Certificate processIssuerSerial(Element issuerSerial) throws KeyResolverException {

        return null;
    }

    /** 
     * <b>[功能描述]：</b><br>
     * 根据传入的ski节点信息，生成相应的证书
     *
     * @param ski  能生成唯一证书的字节信息
     */
    public X509Certificate processSki(Element ski) throws KeyResolverException {

        return null;
    }

    /** 
     * <b>[功能描述]：</b><br>
     * 根据传入的subjectname节点信息，生成相应的证书
     *
     * @param subjectName  证书所代表的主体的名称
     */
    private X509Certificate processSubjectName(Element subjectName) throws KeyResolverException {

        return null;
    }

}
