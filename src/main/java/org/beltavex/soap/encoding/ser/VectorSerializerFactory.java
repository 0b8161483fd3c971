/*
 * Provides serializer factories for Vector values. The product class is loaded by name while the
 * static field is null and is then reused by every later two-argument construction.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

public class VectorSerializerFactory extends SerializerFactoryImpl {
	//-----------------------------------------------------------------------
	//  Constructor
	//-----------------------------------------------------------------------
	public VectorSerializerFactory(Class javaType, QName xmlType) {
        // The superclass expects the class first and javaType last, which reverses the order of
        // this constructor's own parameters.
        super((null==vectorSerializerClass)?(vectorSerializerClass = loadClass("org.beltavex.soap.encoding.ser.VectorSerializer")):vectorSerializerClass, xmlType, javaType);
	}
	public VectorSerializerFactory() {
		super();
	}
	//-----------------------------------------------------------------------
	//  Local
	//-----------------------------------------------------------------------
	static Class vectorSerializerClass;
	static Class loadClass(String className) {
		// A missing class is rethrown unchecked as NoClassDefFoundError.
		try { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
}
