/*
 * Builds deserializer factories for time-of-day values. The product class is resolved by name
 * while the static cache is null, and later instances share that Class.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

public class TimeDeserializerFactory extends DeserializerFactoryImpl {
	//-----------------------------------------------------------------------
	//  Constructor
	//-----------------------------------------------------------------------
	public TimeDeserializerFactory(Class javaType, QName xmlType) {
        // The superclass receives the product class, then xmlType, then javaType. The no-argument
        // constructor bypasses the cache completely.
        super((null==timeDeserializerClass)?(timeDeserializerClass = loadClass("org.beltavex.soap.encoding.ser.TimeDeserializer")):timeDeserializerClass, xmlType, javaType);
	}
	public TimeDeserializerFactory() {
		super();
	}
	//-----------------------------------------------------------------------
	//  Local
	//-----------------------------------------------------------------------
	static Class timeDeserializerClass;
	static Class loadClass(String className) {
		// This turns a checked lookup failure into an unchecked Error.
		try { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
}
