/*
 * Creates deserializer factories for Vector values. The product class is loaded by name the first
 * time through the two-argument constructor and then cached in a static field.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

public class VectorDeserializerFactory extends DeserializerFactoryImpl {
	//-----------------------------------------------------------------------
	//  Constructor
	//-----------------------------------------------------------------------
	public VectorDeserializerFactory(Class javaType, QName xmlType) {
        // The cached class, xmlType and javaType are passed in that order. If the lookup fails, a
        // NoClassDefFoundError propagates from this constructor.
        super((null==vectorDeserializerClass)?(vectorDeserializerClass = loadClass("org.beltavex.soap.encoding.ser.VectorDeserializer")):vectorDeserializerClass, xmlType, javaType);
	}
	public VectorDeserializerFactory() {
		super();
	}
	//-----------------------------------------------------------------------
	//  Local
	//-----------------------------------------------------------------------
	static Class vectorDeserializerClass;
	static Class loadClass(String className) {
		// The checked ClassNotFoundException is wrapped in an Error, so callers need no catch
		// block.
		try { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
}
