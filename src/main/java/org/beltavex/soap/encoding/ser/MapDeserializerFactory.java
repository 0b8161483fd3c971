/*
 * Gives the deserializer factory base class the MapDeserializer class, loading it by name on the
 * first two-argument construction and reusing the cached Class afterwards.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

/**
 *   ACT MapDeserializerFactory.
 *   Deserialization Factory class for java.util.Map
 */
public class MapDeserializerFactory  extends DeserializerFactoryImpl {
    /**
     * Stays null until the first two-argument constructor call stores the loaded class.
     */
    static Class mapDeserializerClass;

    public MapDeserializerFactory(Class javaType, QName xmlType) {
        super(mapDeserializerClass == null ?
                        mapDeserializerClass = loadClass("org.beltavex.soap.encoding.ser.MapDeserializer")
                        : mapDeserializerClass,
                xmlType, javaType);
    }

    public MapDeserializerFactory() {
    }

    /**
     * A missing class surfaces as NoClassDefFoundError with the original message.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
