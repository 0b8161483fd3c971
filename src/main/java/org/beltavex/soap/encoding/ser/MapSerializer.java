/*
 * Writes a java.util.Map as a SOAP element with one item child per entry, each item holding a key
 * child and then a value child. It also describes that shape in schema as a Map complex type plus
 * a mapItem type. Each key and value goes through mySerialize, which looks up the serializer for
 * the object's runtime class in the SOAP-encoding type mapping, so entries of mixed types each get
 * their own xsi:type. The key-before-value order matters because MapDeserializer reads the two
 * children by position.
 */
package org.beltavex.soap.encoding.ser;

import java.util.Iterator;
import java.util.Map;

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
 *   ACT implementation of java.util.Map serializer
 */
public class MapSerializer extends SerializerImpl {
    /**
     * A null entry becomes a bare nil element named after valueName, without xsi:type. Any other
     * object gets its XML type from the context, based on its runtime class, and its serializer
     * from the type mapping, requested in "ACT SAAJ" form.
     */
    private static SOAPElement mySerialize(final Object value,
                                           final QName valueName,
                                           final QName xmlType,
                                           final SerializationContextImpl context)
    throws TypeMappingException {

        SOAPElement childElement = null;
        try {
            if (null == value) {
                childElement = TMConstants.SOAPFACTORY_INSTANCE.createElement(valueName.getLocalPart());
                addNilAttr(childElement);
                return childElement;
            }
        } catch (Exception ex) {
            throw new TypeMappingException(ex);
        }

        TypeMapping tm = context.getTypeMappingRegistry().getTypeMapping(TMConstants.URI_SOAP_ENC);
        // Using the runtime class means, for example, that an Integer key and a String value in
        // one map are written with different types.
        Class aClass = value.getClass();
        QName aXmlType = context.getXmlType(aClass);
        SerializerImpl si = (SerializerImpl) tm.getSerializer(aClass, aXmlType).getSerializerAs("ACT SAAJ");
        childElement = si.serialize(value, valueName, aClass, aXmlType, context);
        return childElement;
    }

    public SOAPElement serialize(final Object value,
                                 final QName valueName,
                                 final Class javaType,
                                 final QName xmlType,
                                 final SerializationContextImpl context)
            throws TypeMappingException {
        SOAPElement soapElement;
        try {
            SOAPFactory sef = TMConstants.SOAPFACTORY_INSTANCE;
            soapElement = sef.createElement(valueName.getLocalPart());
            // The outer element carries the requested xsi:type even when the map itself is null.
            addXsitypeAttr(soapElement, xmlType);

            if (null == value) {
                addNilAttr(soapElement);
            } else {
                // should be Map instance or derived from Map
                if (!(value instanceof java.util.Map)) {
                    // A value that is not a Map is refused with a localized message naming its
                    // class.
                    throw new TypeMappingException(Message.getMessage("ERR_TM_noMap", value.getClass().getName()));
                }
                final java.util.Map map = (java.util.Map) value;
                // Items appear in the map's own iteration order, so a HashMap gives no fixed order
                // while a LinkedHashMap keeps insertion order.
                Iterator iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    Object key = entry.getKey();
                    Object val = entry.getValue();

                    SOAPElement childElement = soapElement.addChildElement(TMConstants.QNAME_MAP_ITEM.getLocalPart());
                    // The key must be added before the value, since MapDeserializer takes the
                    // first element child as the key and the second as the value.
                    childElement.addChildElement(mySerialize(key, TMConstants.QNAME_MAP_KEY, null, context));
                    childElement.addChildElement(mySerialize(val, TMConstants.QNAME_MAP_VALUE, null, context));
                }
            }
        } catch (Exception ex) {
            throw new TypeMappingException(ex);
        }
        return soapElement;
    }

    /**

     <complexType name="Map">
       <sequence>
         <element name="item" type="mapItem"
                  minOccurs="0" maxOccurs="unbounded"/>
       </sequence>
     </complexType>
     <complexType name="mapItem">
       <sequence>
         <element name="key" nillable="true" type="xsd:anyType"/>
         <element name="value" nillable="true" type="xsd:anyType"/>
       </sequence>
     </complexType>

     */
    public Element writeSchema(Class javaType, QName xmlType, Types types)
    throws TypeMappingException {
        try {
            // create a temporary document
            Document doc = XMLUtils.getDOMBuilder().newDocument();

            Element complexType = doc.createElement("complexType");
            // The complex type is named with the fixed string "Map" rather than xmlType's local
            // part.
            complexType.setAttribute("name", "Map");

            Element seq = doc.createElement("sequence");
            complexType.appendChild(seq);

            Element element = doc.createElement("element");
            element.setAttribute("name", "item");
            element.setAttribute("minOccurs", "0");
            element.setAttribute("maxOccurs", "unbounded");
            // mapItem is declared in xmlType's namespace, so the reference carries its prefix
            types.putNamespace(xmlType.getPrefix(), xmlType.getNamespaceURI());
            element.setAttribute("type", types.getQNameString(new QName(xmlType.getNamespaceURI(), "mapItem")));
            seq.appendChild(element);

            Element itemType = doc.createElement("complexType");
            itemType.setAttribute("name", "mapItem");
            Element seq2 = doc.createElement("sequence");
            itemType.appendChild(seq2);

            Element element2 = doc.createElement("element");
            element2.setAttribute("name", "key");
            element2.setAttribute("nillable", "true");
            // Key and value both accept any schema type and may be nil, matching the per-entry
            // typing and nil elements that serialize writes.
            element2.setAttribute("type", "xsd:anyType");
            seq2.appendChild(element2);

            Element element3 = doc.createElement("element");
            element3.setAttribute("name", "value");
            element3.setAttribute("nillable", "true");
            element3.setAttribute("type", "xsd:anyType");
            seq2.appendChild(element3);

            QName qname = new QName(xmlType.getNamespaceURI(), "mapItem");
            // Only mapItem is registered in types here; the Map complex type is handed back to the
            // caller.
            types.putSchemaElement(qname, itemType);

            // that should do it
            return complexType;
        } catch (Exception ex) {
            throw new TypeMappingException(ex);
        }
    }
}
