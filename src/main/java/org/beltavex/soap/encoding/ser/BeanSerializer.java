/*
 * Writes a JavaBean as a SOAP element whose children are its properties. Each child is produced by
 * the serializer that the SOAP-encoding mapping gives for the property value's class, so nested
 * beans and arrays recurse through their own serializers. writeSchema builds the matching
 * complexType, with one sequence element per property, and registers it with Types. Both methods
 * wrap any failure in a TypeMappingException.
 */
package org.beltavex.soap.encoding.ser;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.encoding.ser.bean.BeanPropertyDescriptor;
import org.beltavex.soap.encoding.ser.bean.BeanUtils;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Serializes JavaBean types: one child, named by the property and typed with xsi:type, for each
 * property that BeanDeserializer can set.
 */
public class BeanSerializer extends SerializerImpl {
	public SOAPElement serialize(Object value, QName valueName, Class javaType, QName xmlType, SerializationContextImpl context)
	throws TypeMappingException {
		try {
			SOAPElement soapElement = TMConstants.SOAPFACTORY_INSTANCE.createElement(valueName.getLocalPart());
			// The xsi:type is added before the nil check, so a null bean is still typed.
			addXsitypeAttr(soapElement, xmlType);
			if (null == value) {
				addNilAttr(soapElement);
				return soapElement;
			}
			TypeMapping tm = context.getTypeMappingRegistry().getTypeMapping(TMConstants.URI_SOAP_ENC);
			// Properties are read from the runtime class of value, not from javaType, so a
			// subclass instance also writes its extra properties. Child order follows the map that
			// BeanUtils returns.
			for (Iterator i = BeanUtils.getProperties(value.getClass()).values().iterator(); i.hasNext();) {
				BeanPropertyDescriptor property = (BeanPropertyDescriptor) i.next();
				Object propertyValue = property.get(value);
				// a value is typed by its own class, a null one by the declared class
				Class propertyType = null == propertyValue ? property.getType() : propertyValue.getClass();
				// For a property declared as Object that holds an Integer, the lookup uses Integer
				// and the XML type mapped to it.
				QName propertyXmlType = context.getXmlType(propertyType);
				// A missing serializer for the property class gives a null factory here, and the
				// resulting exception is wrapped.
				SerializerImpl si = (SerializerImpl) tm.getSerializer(propertyType, propertyXmlType).getSerializerAs("ACT SAAJ");
				// Each child element is named by the bare property name, with no namespace.
				soapElement.addChildElement(si.serialize(propertyValue, new QName(property.getName()), propertyType, propertyXmlType, context));
			}
			return soapElement;
		} catch (Exception ex) {
			throw new TypeMappingException(ex);
		}
	}

	/**
	 * Writes &lt;complexType name="Book"&gt;&lt;sequence&gt;&lt;element name="title" type="xsd:string"/&gt;...
	 */
	public Element writeSchema(Class javaType, QName xmlType, Types types)
	throws TypeMappingException {
		try {
			Document doc = XMLUtils.getDOMBuilder().newDocument();
			Element complexType = doc.createElement("complexType");
			complexType.setAttribute("name", xmlType.getLocalPart());
			Element sequence = doc.createElement("sequence");
			complexType.appendChild(sequence);
			// put first, so a property of the bean's own type finds it
			types.putSchemaElement(xmlType, complexType);
			for (Iterator i = BeanUtils.getProperties(javaType).values().iterator(); i.hasNext();) {
				BeanPropertyDescriptor property = (BeanPropertyDescriptor) i.next();
				Element element = doc.createElement("element");
				element.setAttribute("name", property.getName());
				// Unlike serialize, the schema uses the declared property type, since no instance
				// exists here.
				element.setAttribute("type", types.getQNameString(types.getTypeQName(property.getType())));
				// An element is marked nillable only when Types.isNullable accepts the declared
				// type.
				if (Types.isNullable(property.getType())) element.setAttribute("nillable", "true");
				sequence.appendChild(element);
			}
			// The returned element is the same one already registered with Types.
			return complexType;
		} catch (Exception ex) {
			throw new TypeMappingException(ex);
		}
	}
}
