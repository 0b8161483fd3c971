/*
 * Gives the deserializer factory base class the HexDeserializer class, loading it by name on the
 * first two-argument construction and reusing the cached Class afterwards.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

/**
 *   ACT HexDeserializerFactory.
 *   Deserialization Factory class for Hex
 */


public class HexDeserializerFactory extends DeserializerFactoryImpl {
    /**
     * Stays null until the first two-argument constructor call stores the loaded class.
     */
    static Class hexDeserializerClass;

    public HexDeserializerFactory(Class javaType, QName xmlType) {
        super(hexDeserializerClass == null ?
                        hexDeserializerClass = loadClass("org.beltavex.soap.encoding.ser.HexDeserializer")
                        : hexDeserializerClass,
                xmlType, javaType);
    }

    public HexDeserializerFactory() {
    }

    /**
     * A missing class is reported as NoClassDefFoundError carrying the original message.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
