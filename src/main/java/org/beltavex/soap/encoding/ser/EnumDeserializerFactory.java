/*
 * Gives the deserializer factory base class the EnumDeserializer class, loaded by name the first
 * time a factory is built and then reused from a static cache.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

/**
 *   ACT implementation of EnumDeserializerFactory
 */

public class EnumDeserializerFactory extends DeserializerFactoryImpl {
    /**
     * Stays null until the first constructor call stores the loaded class.
     */
    static Class enumDeserializerClass;

    public EnumDeserializerFactory(Class javaType, QName xmlType) {
        super(enumDeserializerClass == null ?
                        enumDeserializerClass = loadClass("org.beltavex.soap.encoding.ser.EnumDeserializer")
                        : enumDeserializerClass,
                xmlType, javaType);
    }


    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the same message.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
