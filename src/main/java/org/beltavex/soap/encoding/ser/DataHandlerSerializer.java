/*
 * Writes a DataHandler value as an element named after the local part of valueName, with an
 * xsi:type attribute, and defines an empty schema complexType for it. A null value is marked nil.
 * A DataHandler yields the typed element with no content. Any other class is rejected.
 */
package org.beltavex.soap.encoding.ser;

import javax.activation.DataHandler;
import javax.xml.namespace.QName;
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
 * Serializes DataHandler values.
 */
public class DataHandlerSerializer extends SerializerImpl {
    public SOAPElement serialize(Object value, QName valueName, Class javaType, QName xmlType,
                                 SerializationContextImpl context) throws TypeMappingException {
        try {
            SOAPFactory sef = TMConstants.SOAPFACTORY_INSTANCE;
            SOAPElement soapElement = sef.createElement(valueName.getLocalPart());
            // The type attribute is added before the null check, so nil elements carry it as well.
            addXsitypeAttr(soapElement, xmlType);

            if (null == value) {
                addNilAttr(soapElement);
                return soapElement;
            }

            // Thrown inside the try, so the catch below wraps it again in a new
            // TypeMappingException.
            if (!(value instanceof DataHandler)) {
                throw new TypeMappingException(Message.getMessage("ERR_TM_noDataHandler", value.getClass().getName()));
            }
            return soapElement;
        } catch (Exception ex) {
            throw new TypeMappingException(ex);
        }
    }


    /**
     * The complexType is always named "DataHandler" whatever xmlType holds, and it is registered
     * in types under xmlType.
     */
    public Element writeSchema(Class javaType, QName xmlType, Types types)
            throws TypeMappingException {
        try {
            Document doc = XMLUtils.getDOMBuilder().newDocument();
            Element complexType = doc.createElement("complexType");
            complexType.setAttribute("name", "DataHandler");
            Element seq = doc.createElement("sequence");
            // The sequence is left empty, so the type declares no child elements.
            complexType.appendChild(seq);

            types.putSchemaElement(xmlType, complexType);

            return complexType;
        } catch (Exception ex) {
            throw new TypeMappingException(ex);
        }
    }
}
