package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.w3c.dom.Element;

/**
 * QNameSerializer
 * A QName is serialized into an XML QName representation.
 * If the QName URI is non-null, it is written in the form prefix:localpart
 * which requires the definition of a namespace uri
 */
public class QNameSerializer extends SerializerImpl {
	//-----------------------------------------------------------------------
	//  Accessors and Modifiers
	//-----------------------------------------------------------------------
	private static String getValueAsString(Object value) {
		QName qName = ((QName)value);
		String prefix = null;
		String namespaceURI = qName.getNamespaceURI();
		// With no namespace the bare local part is returned, so "foo" stays "foo".
		if (null == namespaceURI || 0 == namespaceURI.length()) return qName.getLocalPart();
		// The namespace URI itself is used as the prefix, so {urn:x}foo gives "urn:x:foo".
		// Serialize does not call this helper.
		prefix = namespaceURI;	//<--- this has to be fixed
		StringBuffer sb = new StringBuffer(prefix);
		sb.append(':');
		sb.append(qName.getLocalPart());
		return sb.toString();
	}
	//-----------------------------------------------------------------------
	//  public serialize
	//-----------------------------------------------------------------------
	/**
	* serialize()
	*/
	public SOAPElement serialize(Object value, QName valueName, Class javaType, QName xmlType, SerializationContextImpl context)
	throws TypeMappingException {
		SOAPElement soapElement = null;
		try {
			SOAPFactory sef = TMConstants.SOAPFACTORY_INSTANCE;
			//------------- establish the outer node and the xmlType -------------
			soapElement = sef.createElement(valueName.getLocalPart());
			// The xsi:type is written before the nil check, so a null value still carries its
			// declared type.
			SerializerImpl.addXsitypeAttr(soapElement, xmlType);
			//-------------- set the value of the node --------------
			if (null == value) {
				SerializerImpl.addNilAttr(soapElement);
				return soapElement;
			}
			//------------ form the prefix, and value -----------------
			QName qName = ((QName)value);
			String prefix = null;
			String namespaceURI = qName.getNamespaceURI();
			// A namespaced QName needs a prefix bound on this element, or the "prefix:local" text
			// could not be resolved by a reader.
			if (null != namespaceURI && 0 != namespaceURI.length()) {
				// The fixed prefix "tns0" is declared on each element that holds a namespaced
				// QName, so {urn:x}foo is written as "tns0:foo" with xmlns:tns0="urn:x".
				prefix = "tns0";
				StringBuffer sb = new StringBuffer(prefix);
				sb.append(':');
				sb.append(qName.getLocalPart());
				soapElement.addNamespaceDeclaration(prefix, namespaceURI);
				soapElement.addTextNode(sb.toString());
			} else {
				soapElement.addTextNode(qName.getLocalPart());
			}
			return soapElement;
		} catch (Exception ex) {
			// Every failure, including a ClassCastException from a non-QName value, is rethrown as
			// a TypeMappingException.
			throw new TypeMappingException(ex);
		}
	}
	//-----------------------------------------------------------------------
	//  abstract writeSchema
	//-----------------------------------------------------------------------
	/**
	* writeSchema
	* @param javaType the javaType being serialized
	* @param xmlType the xmlType which goes in the <Types>
	* @param types the Types element in the <wsdl>
	*/
	public Element writeSchema(Class javaType, QName xmlType, Types types)
	throws TypeMappingException {
		// No schema is contributed for this type, and callers get null.
		return null;
	}
}
