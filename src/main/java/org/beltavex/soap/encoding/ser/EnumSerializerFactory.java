package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

/**
 *   ACT EnumSerializerFactory.
 *   Serialization Factory class for Enums
 */


public class EnumSerializerFactory extends SerializerFactoryImpl {
    static Class enumSerializerClass;

    public EnumSerializerFactory(Class javaType, QName xmlType) {
        super(enumSerializerClass == null ?
                        enumSerializerClass = loadClass("org.beltavex.soap.encoding.ser.EnumSerializer")
                        : enumSerializerClass,
                xmlType, javaType);
    }

    public EnumSerializerFactory() {
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
