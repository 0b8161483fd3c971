/*
 * Produces serializer factories for simple values. The serializer class is found by name when the
 * static field is empty and is reused by every later factory.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

public class SimpleSerializerFactory extends SerializerFactoryImpl {
	//-----------------------------------------------------------------------
	//  Constructor
	//-----------------------------------------------------------------------
	public SimpleSerializerFactory(Class javaType, QName xmlType) {
        // The cached class, xmlType and javaType go to the superclass in that order, which is not
        // the order of the parameters here.
        super((null==simpleSerializerClass)?(simpleSerializerClass = loadClass("org.beltavex.soap.encoding.ser.SimpleSerializer")):simpleSerializerClass, xmlType, javaType);
	}
	public SimpleSerializerFactory() {
		super();
	}
	//-----------------------------------------------------------------------
	//  Local
	//-----------------------------------------------------------------------
	static Class simpleSerializerClass;
	static Class loadClass(String className) {
		// A ClassNotFoundException is rethrown as NoClassDefFoundError with the same message.
		try { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
}
