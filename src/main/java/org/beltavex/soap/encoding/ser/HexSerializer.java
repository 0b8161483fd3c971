/*
 * Writes a byte array as a SOAP element holding the hex text produced by HexBinary.encode. The
 * element gets xsi:type, and a null value gets a nil marker instead of text. No schema is produced
 * for this type.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.HexBinary;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.w3c.dom.Element;

/**
 * byte[] to XML Hex serializer
 */

public class HexSerializer extends SerializerImpl {
    /**
     * The value must be a byte[]; anything else fails the cast with ClassCastException, which
     * serialize turns into TypeMappingException.
     */
    private static String getValueAsString(final Object value,
                                           final Class javaType) {
        return HexBinary.encode((byte[]) value);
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
            addXsitypeAttr(soapElement, xmlType);

            // Null is handled before encoding, so getValueAsString is only called with a non-null
            // value.
            if (null == value) {
                addNilAttr(soapElement);
                return soapElement;
            }

            String strValue = getValueAsString(value, javaType);
            // The encoded hex string becomes the element's only text node.
            soapElement.addTextNode(strValue);
        } catch (Exception ex) {
            throw new TypeMappingException(ex);
        }
        return soapElement;
    }

    /**
     * Does not generate a schema.
     */
    public Element writeSchema(Class javaType,
                               QName xmlType,
                               Types types)
            throws TypeMappingException {
        return null;
    }
}
