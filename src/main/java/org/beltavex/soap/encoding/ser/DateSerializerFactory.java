/*
 * Gives the serializer factory base class the DateSerializer class, passing it along with the XML
 * and Java types. The class is loaded by name on the first two-argument construction and taken
 * from a static cache afterwards.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

/**
 *   ACT DateSerializerFactory.
 *   Serialization Factory class for Dates
 */


public class DateSerializerFactory extends SerializerFactoryImpl {
    /**
     * Stays null until the first two-argument constructor call stores the loaded class.
     */
    static Class dateSerializerClass;

    public DateSerializerFactory(Class javaType, QName xmlType) {
        super(dateSerializerClass == null ?
                        dateSerializerClass = loadClass("org.beltavex.soap.encoding.ser.DateSerializer")
                        : dateSerializerClass,
                xmlType, javaType);
    }

    public DateSerializerFactory() {
    }

    /**
     * A missing class surfaces as NoClassDefFoundError with the original message, so callers need
     * no checked-exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
