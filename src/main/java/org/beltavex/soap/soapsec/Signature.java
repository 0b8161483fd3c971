/*
 * Builds, signs and checks an XML digital signature over message parts that are named by namespace
 * and local name. For an outgoing message, the code gives the signer a token, adjusts the list of
 * parts, and calls toElement to build the Signature element with one reference per part. It then
 * places that element in the document and calls sign, which needs the stored element. For an
 * incoming message, the Element constructor reads the algorithm and the referenced parts, and
 * verify checks the signature and records the token that the key processor resolved.
 */
package org.beltavex.soap.soapsec;

import java.security.Key;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.beltavex.soap.soapsec.securitytoken.SecurityToken;
import org.beltavex.soap.soapsec.securitytoken.SecurityTokenReference;
import org.beltavex.soap.soapsec.securitytoken.SecurityTokenReferenceKeyType;
import org.beltavex.soap.soapsec.securitytoken.keyprocessor.SecurityTokenKeyProcessor;
import org.beltavex.soap.soapsec.securitytoken.keyprocessor.SecurityTokenReferenceKeyProcessor;
import org.beltavex.soap.util.UUID;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.xdsec.core.com.Validity;
import org.beltavex.xdsec.syntax.dsig.XReference;
import org.beltavex.xdsec.syntax.dsig.XSignature;
import org.beltavex.xdsec.syntax.dsig.XTransform;
import org.beltavex.xdsec.syntax.keyinfo.XKeyInfo;
import org.beltavex.xdsec.util.Constant;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Signature extends SOAPSecurityElement
{
	private SecurityToken securityToken = null;
	private SecurityTokenKeyProcessor securityTokenKeyProcessor = null;
	private String signatureMethod = Constants.ALG_RSAWITHSHA1_URI;
	/**
	 * Signed parts as QName entries in insertion order, so references are generated in this order;
	 * addSignPart keeps entries unique.
	 */
	private Vector vSignParts = new Vector();

	public Signature(Element eSignature)
		throws SOAPException
	{
		// This constructor does not chain to the no-argument one, so the part list starts empty
		// and is filled only from the references found below.
		super(eSignature);

		signatureMethod = Constants.ALG_RSAWITHSHA1_URI;
		securityToken = null;
		securityTokenKeyProcessor = null;

		//解释签名方法
		Vector SignInfos = XMLUtils.getChildElementsByNS(
			eSignature, Constant.NS_XMLDSIG_NAME, Constant.TAG_SIGNEDINFO_NAME);
		// Only the first SignedInfo and its first SignatureMethod are read; Vector.firstElement
		// throws NoSuchElementException when none is present.
		Element eSignInfo = (Element) SignInfos.firstElement();
		Vector SignMethods = XMLUtils.getChildElementsByNS(
			eSignInfo, Constant.NS_XMLDSIG_NAME, Constant.TAG_SIGNATUREMETHOD_NAME);
		Element eSignMethod = (Element) SignMethods.firstElement();
		signatureMethod = eSignMethod.getAttribute(Constant.ATT_ALGORITHM);

		//解释所有待签名部分
		Vector References = XMLUtils.getChildElementsByNS(
			eSignInfo, Constant.NS_XMLDSIG_NAME, Constant.TAG_REFERENCE_NAME);
		for (int i = 0; i < References.size(); i++)
		{
			Element eReference = (Element) References.get(i);
			String uri = eReference.getAttribute(Constant.ATT_URI);
			// Only same-document references are recorded; for example "#Id-42" is looked up by the
			// id "Id-42", and other URI forms are skipped.
			if (uri.startsWith("#"))
			{
				//所有的待签名部分，都先有一个关键字号，再由关键字从文档中获得
				Element ePart = XMLUtils.getElementById(
					eSignature.getOwnerDocument(), uri.substring(1));
				// The part is stored by the element's qualified name rather than by its id, so
				// isSigningPart can compare it with a QName.
				vSignParts.add(new QName(ePart.getNamespaceURI(), ePart.getLocalName()));
			}
		}
	}

	public Signature(SecurityToken securityToken)
	{
		this();

		this.securityToken = securityToken;
		// The token must be non-null, because its signing algorithm replaces the default method.
		signatureMethod = securityToken.getSignAlgorithm();
	}

	public Signature()
	{
		this.signatureMethod = Constants.ALG_RSAWITHSHA1_URI;
		this.securityToken = null;
		this.securityTokenKeyProcessor = null;

		this.namespaceURI = "http://www.w3.org/2000/09/xmldsig#";
		this.localName = "Signature";
		this.prefix = "ds";

		// A new signature covers the Body and the Timestamp unless these entries are removed.
		vSignParts.add(Constants.PARTINFO_BODY);
		vSignParts.add(Constants.PARTINFO_TIMESTAMP);
	}

	public void addSignPart(QName partInfo)
	{
		// QName equality compares the namespace URI and the local part, so adding an equal name a
		// second time leaves the list unchanged.
		if (!vSignParts.contains(partInfo))
		{
			vSignParts.add(partInfo);
		}
	}

	public SecurityToken getSecurityToken()
	{
		return securityToken;
	}

	public SecurityTokenKeyProcessor getSecurityTokenKeyProcessor()
	{
		return securityTokenKeyProcessor;
	}

	public QName[] getSignParts()
	{
		QName[] pis = new QName[vSignParts.size()];
		vSignParts.toArray(pis);
		return pis;
	}

	public String getSignatureMethod()
	{
		return signatureMethod;
	}

	public static boolean isSignature(Element element)
	{
		if (element == null)
		{
			return false;
		}
		return "http://www.w3.org/2000/09/xmldsig#".equals(element.getNamespaceURI())
			&& "Signature".equals(element.getLocalName());
	}

	public boolean isSigningPart(QName part)
	{
		for (int i = 0; i < vSignParts.size(); i++)
		{
			if (vSignParts.get(i).equals(part))
			{
				return true;
			}
		}
		return false;
	}

	public QName removeSignPart(QName partInfo)
	{
		// Returns the argument when an entry was removed, and null when it was not in the list.
		return vSignParts.remove(partInfo) ? partInfo : null;
	}

	public void setSecurityToken(SecurityToken securityToken)
	{
		this.securityToken = securityToken;
	}

	public void setSecurityTokenKeyProcessor(SecurityTokenKeyProcessor securityTokenProcessor)
	{
		this.securityTokenKeyProcessor = securityTokenProcessor;
	}

	public void setSignatureMethod(String signatureMethod)
	{
		this.signatureMethod = signatureMethod;
	}

	public void sign()
		throws SOAPException
	{
		// The element comes from toElement and must already sit in its document so the references
		// can resolve.
		if (element == null)
		{
			throw new SOAPException(Constants.FAULT_CODE_CLIENT,
				"没有生成Signature元素，请先调用toElement方法，将生成的"
				+ "<Signature>元素放入文档的适当位置后再调用本方法");
		}

		org.beltavex.xdsec.core.dsig.Signature sig = new org.beltavex.xdsec.core.dsig.Signature();
		try
		{
			Key signKey = null;
			// A key processor, if one is set, takes precedence and is asked for a key for the
			// token with the literal 1; otherwise the token supplies its own signing key.
			if (securityTokenKeyProcessor != null)
				signKey = securityTokenKeyProcessor.getKey(securityToken, 1);
			else
				signKey = securityToken.getSignKey();

			sig.sign(
				element, "", signKey, securityToken.getSignKeyName());
		} catch (Exception ex)
		{
			ex.printStackTrace();
			// Every failure, including a missing token, is wrapped in a client-side SOAPException.
			throw new SOAPException(Constants.FAULT_CODE_CLIENT, "签字失败", ex);
		}
	}

	/**
	 * For each part, the code searches the document and then the security header, so parts inside
	 * a header not yet attached to the document can still be signed.
	 */
	public Element toElement(Document doc, Element eSecurity)
		throws SOAPException
	{
		XSignature xsig = new XSignature(doc);
		xsig.setSignatureMethod(signatureMethod);

		//为每个待签名部分生成引用，文档中找不到时再到安全头中查找
		for (int i = 0; i < vSignParts.size(); i++)
		{
			QName partInfo = (QName) vSignParts.get(i);
			NodeList nlParts = doc.getElementsByTagNameNS(
				partInfo.getNamespaceURI(), partInfo.getLocalPart());
			if (nlParts == null || nlParts.getLength() <= 0)
			{
				nlParts = eSecurity.getElementsByTagNameNS(
					partInfo.getNamespaceURI(), partInfo.getLocalPart());
			}

			if (nlParts == null || nlParts.getLength() <= 0)
			{
				throw new SOAPException(Constants.FAULT_CODE_CLIENT,
					"待签字元素" + partInfo.getNamespaceURI() + ":"
					+ partInfo.getLocalPart() + "不存在");
			}

			// Only the first matching element is referenced, even when the name occurs more than
			// once.
			Element ePart = (Element) nlParts.item(0);

			//生成一个关键字号，一定要先创建这个关键字号
			String partId = XMLUtils.getElementWSUId(ePart);
			// An existing wsu id is reused; otherwise a UUID is written as a plain "wsu:Id"
			// attribute so the reference URI can resolve to the part.
			if (partId == null)
			{
				partId = UUID.generate().toString();
				String wsuIdTagName = "wsu:Id";
				ePart.setAttribute(wsuIdTagName, partId);
			}

			XReference xref = xsig.createReference();
			xref.setURI("#" + partId);

			//将签字元素的交换转化写入XML
			XTransform xtrans = xref.createTransform();
			xtrans.setURI(Constant.ALG_CANONICALIZATION_URI);
			xref.addTransform(xtrans);

			xsig.addReference(xref);
		}

		//获得一个密钥信息
		XKeyInfo xkeyinfo = xsig.createKeyInfo();
		// KeyInfo points at the token through a SecurityTokenReference instead of embedding the
		// key.
		SecurityTokenReference tokenReference = new SecurityTokenReference();
		tokenReference.addReference(securityToken);
		xkeyinfo.addAnyKey(new SecurityTokenReferenceKeyType(tokenReference));
		xsig.addKeyInfo(xkeyinfo);

		//生成内存对象
		element = xsig.toElement();
		return element;
	}

	/**
	 * This overload matches the header-aware one except that it searches only the document and
	 * throws as soon as a part is missing there.
	 */
	public Element toElement(Document doc)
		throws SOAPException
	{
		XSignature xsig = new XSignature(doc);
		xsig.setSignatureMethod(signatureMethod);

		//为每个待签名部分生成引用
		for (int i = 0; i < vSignParts.size(); i++)
		{
			QName partInfo = (QName) vSignParts.get(i);
			NodeList nlParts = doc.getElementsByTagNameNS(
				partInfo.getNamespaceURI(), partInfo.getLocalPart());
			if (nlParts == null || nlParts.getLength() <= 0)
			{
				throw new SOAPException(Constants.FAULT_CODE_CLIENT,
					"待签字元素" + partInfo.getNamespaceURI() + ":"
					+ partInfo.getLocalPart() + "不存在");
			}

			Element ePart = (Element) nlParts.item(0);

			//生成一个关键字号，一定要先创建这个关键字号
			String partId = XMLUtils.getElementWSUId(ePart);
			if (partId == null)
			{
				partId = UUID.generate().toString();
				String wsuIdTagName = "wsu:Id";
				ePart.setAttribute(wsuIdTagName, partId);
			}

			XReference xref = xsig.createReference();
			xref.setURI("#" + partId);

			//将签字元素的交换转化写入XML
			XTransform xtrans = xref.createTransform();
			xtrans.setURI(Constant.ALG_CANONICALIZATION_URI);
			xref.addTransform(xtrans);

			xsig.addReference(xref);
		}

		//获得一个密钥信息
		XKeyInfo xkeyinfo = xsig.createKeyInfo();
		SecurityTokenReference tokenReference = new SecurityTokenReference();
		tokenReference.addReference(securityToken);
		xkeyinfo.addAnyKey(new SecurityTokenReferenceKeyType(tokenReference));
		xsig.addKeyInfo(xkeyinfo);

		//生成内存对象
		element = xsig.toElement();
		return element;
	}

	public boolean verify(Key verifyKey)
		throws SOAPException
	{
		if (element == null)
		{
			throw new SOAPException(Constants.FAULT_CODE_CLIENT,
				"没有签字元素");
		}

		org.beltavex.xdsec.core.dsig.Signature sig = new org.beltavex.xdsec.core.dsig.Signature();
		// The wrapper lets the verifier resolve the SecurityTokenReference in KeyInfo, and it
		// keeps the token it found.
		SecurityTokenReferenceKeyProcessor keyp = new SecurityTokenReferenceKeyProcessor(
			securityTokenKeyProcessor);
		sig.addKeyProcessor(keyp);
		try
		{
			Validity vad = sig.verify(element, "", verifyKey);
			// After a successful check, the token resolved from the message replaces any token set
			// earlier.
			securityToken = keyp.getSecurityToken();
			return vad.getValidity();
		} catch (Exception ex)
		{
			ex.printStackTrace();
			throw new SOAPException(Constants.FAULT_CODE_CLIENT, "验证错误", ex);
		}
	}

}
