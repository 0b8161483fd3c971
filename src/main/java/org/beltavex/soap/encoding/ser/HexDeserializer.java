/*
 * Turns hex text in a SOAP element into a byte array. A nil element gives null. Missing text, a
 * target type other than byte[] or a decode that returns null all give an empty array rather than
 * an error.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.HexBinary;

/**
 * Deserialize XML Hex to a Java byte[]
 */

public class HexDeserializer extends DeserializerImpl {
    /**
     * Lazily filled cache of the byte[] Class, loaded by its JVM name "[B".
     */
    static Class byteArrayClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public Object deserialize(final SOAPElement element,
                              final QName xmlType,
                              final Class javaType,
                              final DeserializationContextImpl context)
            throws TypeMappingException {
        if (isNil(element)) {
            return null;
        }

        String strNodeValue = element.getValue();

        return makeValue(strNodeValue, javaType);
    }

    private static Object makeValue(String source,
                                    Class javaType) {
        Object value = null;
        if (null == source) {
            // Absent text maps to an empty array, not null, so only an explicit nil yields null.
            return new byte[0];
        }

        // byte[] ? (Required here because byte[] does not have a constructor that takes a String)
        if (javaType ==
                (byteArrayClass == null ?
                        byteArrayClass = loadClass("[B")
                        : byteArrayClass)) {
            // Decoding runs only when javaType is exactly byte[]; any other requested type leaves
            // value null and falls through to the empty array below.
            value = HexBinary.decode(source);
        }

        if (null == value) {
            value = new byte[0];
        }

        return value;
    }
}
