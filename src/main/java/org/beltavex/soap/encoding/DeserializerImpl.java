/*
 * Base for deserializers that turn a SOAPElement back into a Java value. Subclasses implement
 * deserialize. The static helpers read the element's xsi:type into a QName and check whether its
 * nil attribute is set.
 */
package org.beltavex.soap.encoding;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.Deserializer;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.XMLUtils;

/**
 * DeserializerImpl
 * 
 */
public abstract class DeserializerImpl implements Deserializer {
	public abstract Object deserialize(SOAPElement element, QName qname,
			Class theJavaType, DeserializationContextImpl deserializationcontextimpl)
			throws TypeMappingException;

	/**
	 * Matches the only mechanism type listed by the factories.
	 */
	public String getMechanismType() {
		return "ACT SAAJ";
	}

	/**
	 * Splits the xsi:type value into prefix and local part and resolves the prefix against the
	 * element's in-scope namespaces. For example, xsd:string with xsd bound to the XML Schema
	 * namespace gives a QName of that URI, string and xsd. A value with no prefix gives a QName
	 * holding only the local part.
	 */
	protected static QName getXsitypeAttr(SOAPElement element)
			throws TypeMappingException {
		String xsiType = element.getAttributeValue(TMConstants.NAME_XSITYPE);
		String xsiTypePrefix = XMLUtils.getPrefixFromQName(xsiType);
		String xsiTypeLocal = XMLUtils.getLocalPartFromQName(xsiType);
		if (null != xsiTypePrefix) {
		    String xsiTypeNamespace = element.getNamespaceURI(xsiTypePrefix);
		    return new QName(xsiTypeNamespace, xsiTypeLocal, xsiTypePrefix);
		} else {
		    return new QName(xsiTypeLocal);
		}
	}

	/**
	 * Only the exact string true counts as nil. A missing attribute, or any other value, returns
	 * false.
	 */
	protected static boolean isNil(SOAPElement element) {
		Name nameXsiNil = TMConstants.NAME_NIL;
		String soapEncodingNamespaceValue = element.getAttributeValue(nameXsiNil);
		if (null == soapEncodingNamespaceValue) {
		    return false;
		}
		if ("true".equals(soapEncodingNamespaceValue)) {
		    return true;
		} else {
		    return false;
		}
	}
}
