/*
 * Gives the serializer factory base class the HexSerializer class, loading it by name on the first
 * two-argument construction and reusing the cached Class afterwards.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

/**
 *   ACT HexSerializerFactory.
 *   Serialization Factory class for Hex
 */


public class HexSerializerFactory extends SerializerFactoryImpl {
    /**
     * Stays null until the first two-argument constructor call stores the loaded class.
     */
    static Class hexSerializerClass;

    public HexSerializerFactory(Class javaType, QName xmlType) {
        super(hexSerializerClass == null ?
                        hexSerializerClass = loadClass("org.beltavex.soap.encoding.ser.HexSerializer")
                        : hexSerializerClass,
                xmlType, javaType);
    }

    public HexSerializerFactory() {
    }

    /**
     * A missing class is reported as NoClassDefFoundError with the same message.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
