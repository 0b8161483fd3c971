/*
 * Gives the serializer factory base class the MapSerializer class, loading it by name on the first
 * two-argument construction and reusing the cached Class afterwards.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

/**
 *   ACT MapSerializerFactory.
 *   Serialization Factory class for java.util.Map
 */

public class MapSerializerFactory extends SerializerFactoryImpl {
    /**
     * Stays null until the first two-argument constructor call stores the loaded class.
     */
    static Class mapSerializerClass;

    public MapSerializerFactory(Class javaType, QName xmlType) {
        super(mapSerializerClass == null ?
                        mapSerializerClass = loadClass("org.beltavex.soap.encoding.ser.MapSerializer")
                        : mapSerializerClass,
                xmlType, javaType);
    }

    public MapSerializerFactory() {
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
