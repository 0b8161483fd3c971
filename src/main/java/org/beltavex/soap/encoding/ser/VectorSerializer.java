package org.beltavex.soap.encoding.ser;

import java.util.HashMap;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * VectorSerializer
 */
public class VectorSerializer extends SerializerImpl {
	//-----------------------------------------------------------------------
	//  isRecursive
	//-----------------------------------------------------------------------
	/**
	* isRecursive tests the Vector to see if it points back to itself
	*/
	private boolean isRecursive(HashMap map, Vector vector) {
	    // Vectors are keyed by identity hash, not by equals(), so two equal but distinct vectors
	    // still count as different. Distinct objects that share an identity hash collide and can
	    // be reported as recursive.
	    map.put(Integer.toString(System.identityHashCode(vector)),vector);
	    boolean recursive = false;
	    for (int i=0;i<vector.size();i++) {
			Object object = vector.get(i);
			if (object instanceof Vector) {
				// A vector on the path from the root to here is a cycle. One shared twice without a
				// cycle, such as [a, a], is not on the path.
				if (map.containsKey(Integer.toString(System.identityHashCode(object)))) {
					recursive = true;
					break;
				} else {
					// The same map is passed down; each vector leaves it when its walk ends.
					recursive = isRecursive(map,(Vector)object);
					if (recursive) break;
				}
			}
		}
	    map.remove(Integer.toString(System.identityHashCode(vector)));
	    return recursive;
	}
	//-----------------------------------------------------------------------
	//  public serialize
	//-----------------------------------------------------------------------
	/**
	* serialize()
	*/
	public SOAPElement serialize(Object value, QName valueName, Class javaType, QName xmlType, SerializationContextImpl context) throws TypeMappingException {
		SOAPElement soapElement = null;	// for the Array
		try {
			SOAPFactory sef = TMConstants.SOAPFACTORY_INSTANCE;
			//------------- establish the outer node and the xmlType -------------
			soapElement = sef.createElement(valueName.getLocalPart());
			// The xsi:type is added before the nil check, so a null Vector still carries its type.
			SerializerImpl.addXsitypeAttr(soapElement, xmlType);
			//-------------- set the value of the node --------------
			if (null == value) {
				SerializerImpl.addNilAttr(soapElement);
				return soapElement;
			}
			// Any non-Vector value is rejected with its class name in the message.
			if (!(value instanceof Vector)) throw new TypeMappingException(Message.getMessage("ERR_TM_noVector",value.getClass().getName()));
			Vector vector = (Vector)value;
			//----- test the vector for a recursive structure --------
			if (isRecursive(new HashMap(),vector)) throw new TypeMappingException(Message.getMessage("ERR_TM_badVector"));
			//------ serialize the vector into the document --------------
			TypeMapping tm = context.getTypeMappingRegistry().getTypeMapping(TMConstants.URI_SOAP_ENC);
			// Every non-null entry is serialized under the element name "item", matching the
			// schema written below.
			QName       elementName = new QName("item");
			for (int i=0; i<vector.size(); i++) {
				Object aValue = vector.elementAt(i);
				SOAPElement childElement = null;	// could be ARRAY{null}, or ARRAY{xxx}
				if (null == aValue) {
					// A null entry becomes a nil "item" child with no xsi:type, which the
					// deserializer reads back as null.
					childElement = soapElement.addChildElement("item");
					SerializerImpl.addNilAttr(childElement);
				} else {
					Class aClass = aValue.getClass();
					SerializerImpl si = null;
					// Each entry's runtime class chooses its own xmlType and serializer, so
					// mixed-type Vectors are allowed.
					QName aXmlType = context.getXmlType(aClass);
					si = (SerializerImpl)tm.getSerializer(aClass,aXmlType).getSerializerAs("ACT SAAJ");
					childElement = si.serialize(aValue, elementName, aClass, aXmlType, context);
					soapElement.addChildElement(childElement);	// add the result of the previous serialization
				}
			}
			return soapElement;
		} catch (Exception ex) {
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
		try {
			//------- write out the schema definition for this type ---------
			Document  doc = XMLUtils.getDOMBuilder().newDocument();
			Element   complexType = doc.createElement("complexType");
			complexType.setAttribute("name","Vector");
			Element   seq = doc.createElement("sequence");
			complexType.appendChild(seq);
			Element   element = doc.createElement("element");
			element.setAttribute("name","item");
			element.setAttribute("minOccurs","0");
			element.setAttribute("maxOccurs","unbounded");
			element.setAttribute("type","xsd:anyType");
			seq.appendChild(element);
			// The type is registered in Types under xmlType, while its name attribute is always
			// the literal "Vector".
			types.putSchemaElement(xmlType, complexType);
			return complexType;
		} catch (Exception ex) {
			throw new TypeMappingException(ex);
		}
	}
}
