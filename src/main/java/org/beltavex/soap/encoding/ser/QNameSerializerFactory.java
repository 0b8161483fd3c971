/*
 * Supplies a serializer factory whose product class is loaded by name while the static field is
 * still null and is cached there for every later instance.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

public class QNameSerializerFactory extends SerializerFactoryImpl {
	//-----------------------------------------------------------------------
	//  Constructor
	//-----------------------------------------------------------------------
	public QNameSerializerFactory(Class javaType, QName xmlType) {
        super((null==qNameSerializerClass)?(qNameSerializerClass = loadClass("org.beltavex.soap.encoding.ser.QNameSerializer")):qNameSerializerClass, xmlType, javaType);
	}
	public QNameSerializerFactory() {
		super();
	}
	//-----------------------------------------------------------------------
	//  Local
	//-----------------------------------------------------------------------
	static Class qNameSerializerClass;
	static Class loadClass(String className) {
		// A missing class becomes NoClassDefFoundError, an unchecked Error that keeps the original
		// message, so the constructors need not declare a checked exception.
		try { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
}
