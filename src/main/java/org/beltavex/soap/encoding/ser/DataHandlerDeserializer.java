/*
 * Deserializer for DataHandler values. It ignores the element, xml type, Java type and context,
 * and returns null for every input, nil or not.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;

/**
 * Deserializer for DataHandler values; always yields null.
 */
public class DataHandlerDeserializer extends DeserializerImpl {

    public Object deserialize(SOAPElement element, QName xmlType, Class javaType,
                              DeserializationContextImpl context) throws TypeMappingException {
        return null;
    }
}
