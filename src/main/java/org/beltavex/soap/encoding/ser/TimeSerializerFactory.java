/*
 * Makes serializer factories for time-of-day values, using a product class that is looked up by
 * name and then kept in a static field for reuse by later instances.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

public class TimeSerializerFactory extends SerializerFactoryImpl {
	//-----------------------------------------------------------------------
	//  Constructor
	//-----------------------------------------------------------------------
	public TimeSerializerFactory(Class javaType, QName xmlType) {
        // The superclass parameter order is class, xmlType, javaType. The field is assigned inside
        // the expression, so only the first call performs the lookup.
        super((null==timeSerializerClass)?(timeSerializerClass = loadClass("org.beltavex.soap.encoding.ser.TimeSerializer")):timeSerializerClass, xmlType, javaType);
	}
	public TimeSerializerFactory() {
		super();
	}
	//-----------------------------------------------------------------------
	//  Local
	//-----------------------------------------------------------------------
	static Class timeSerializerClass;
	static Class loadClass(String className) {
		// A missing class surfaces as NoClassDefFoundError, which carries the original message.
		try { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
}
