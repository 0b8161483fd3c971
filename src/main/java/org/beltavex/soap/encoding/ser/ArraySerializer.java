/*
 * Writes a Java array as one SOAP encoded element: the array's xsi:type, a soapenc:arrayType
 * attribute giving the component's XML type and the length, and one "item" child per entry, each
 * written by the serializer the SOAP-encoding mapping gives for that entry's own class.
 * writeSchema builds the matching WSDL complexType restricting soapenc:Array and registers it with
 * Types. Either method wraps any failure in a TypeMappingException.
 */
package org.beltavex.soap.encoding.ser;

import java.lang.reflect.Array;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Serializes a Java array as a SOAP encoded array: soapenc:arrayType="p:T[n]" and one "item"
 * child, typed by its own class, for each entry.
 */
public class ArraySerializer extends SerializerImpl {
	/**
	 * Component type used when the context returns no XML type for the array's component class.
	 */
	private static final QName ANY_TYPE = new QName("http://www.w3.org/2001/XMLSchema", "anyType", "xsd");

	public SOAPElement serialize(Object value, QName valueName, Class javaType, QName xmlType, SerializationContextImpl context)
	throws TypeMappingException {
		try {
			SOAPElement soapElement = TMConstants.SOAPFACTORY_INSTANCE.createElement(valueName.getLocalPart());
			// The xsi:type is written before the nil check, so a null array still carries its
			// type.
			addXsitypeAttr(soapElement, null == xmlType ? TMConstants.SOAP_ARRAY : xmlType);
			if (null == value) {
				addNilAttr(soapElement);
				return soapElement;
			}
			int length = Array.getLength(value);
			// The component type comes from the runtime class of value, not from javaType, so a
			// String[] passed as an Object is still described by the XML type of String.
			QName componentType = context.getXmlType(value.getClass().getComponentType());
			if (null == componentType) componentType = ANY_TYPE;
			// xsd and soapenc are declared by the envelope; another namespace gets its prefix here
			String uri = componentType.getNamespaceURI(), prefix = "";
			if (TMConstants.URI_SOAP_ENC.equals(uri)) prefix = "soapenc:";
			else if (ANY_TYPE.getNamespaceURI().equals(uri)) prefix = "xsd:";
			else if (0 != uri.length()) {
				soapElement.addNamespaceDeclaration("tns1", uri);
				// For a component type Book in another namespace, the element declares tns1 for
				// that namespace and the value starts "tns1:Book". A type with an empty namespace
				// gets no prefix at all.
				prefix = "tns1:";
			}
			// For example, an Integer[] of length 3 whose component maps to xsd:int gives
			// "xsd:int[3]".
			soapElement.addAttribute(TMConstants.NAME_SOAPENCARRAY_TYPE, prefix + componentType.getLocalPart() + "[" + length + "]");

			TypeMapping tm = context.getTypeMappingRegistry().getTypeMapping(TMConstants.URI_SOAP_ENC);
			QName itemName = new QName("item");
			// Items are not typed by the array's component type. An Object[] holding a String and
			// an Integer writes each item with the XML type the context gives for its own class.
			for (int i = 0; i < length; i++) {
				Object item = Array.get(value, i);
				if (null == item) {
					addNilAttr(soapElement.addChildElement(itemName.getLocalPart()));
					continue;
				}
				Class itemClass = item.getClass();
				QName itemType = context.getXmlType(itemClass);
				// A null factory for an item's class makes this call throw, and the catch wraps
				// it.
				SerializerImpl si = (SerializerImpl) tm.getSerializer(itemClass, itemType).getSerializerAs("ACT SAAJ");
				soapElement.addChildElement(si.serialize(item, itemName, itemClass, itemType, context));
			}
			return soapElement;
		} catch (Exception ex) {
			throw new TypeMappingException(ex);
		}
	}

	/**
	 * Writes
	 * <pre>
	 * &lt;complexType name="ArrayOfBook"&gt;&lt;complexContent&gt;&lt;restriction base="soapenc:Array"&gt;
	 *   &lt;attribute ref="soapenc:arrayType" wsdl:arrayType="tns:Book[]"/&gt;
	 * &lt;/restriction&gt;&lt;/complexContent&gt;&lt;/complexType&gt;
	 * </pre>
	 */
	public Element writeSchema(Class javaType, QName xmlType, Types types)
	throws TypeMappingException {
		try {
			// javaType must be an array class; for any other class getComponentType returns null.
			String componentType = types.getQNameString(types.getTypeQName(javaType.getComponentType()));
			Document doc = XMLUtils.getDOMBuilder().newDocument();
			Element complexType = doc.createElement("complexType");
			complexType.setAttribute("name", xmlType.getLocalPart());
			Element complexContent = doc.createElement("complexContent");
			complexType.appendChild(complexContent);
			Element restriction = doc.createElement("restriction");
			restriction.setAttribute("base", "soapenc:Array");
			complexContent.appendChild(restriction);
			Element attribute = doc.createElement("attribute");
			attribute.setAttribute("ref", "soapenc:arrayType");
			// The schema gives no length, as "[]" stands for arrays of any size.
			attribute.setAttributeNS("http://schemas.xmlsoap.org/wsdl/", "wsdl:arrayType", componentType + "[]");
			restriction.appendChild(attribute);
			// The type is registered with Types under xmlType before it is returned.
			types.putSchemaElement(xmlType, complexType);
			return complexType;
		} catch (Exception ex) {
			throw new TypeMappingException(ex);
		}
	}
}
