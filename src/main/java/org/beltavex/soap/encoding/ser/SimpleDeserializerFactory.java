/*
 * Creates deserializer factories for simple values, handing the superclass a product class that is
 * looaded by name on first construction and then shared through a static field.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

public class SimpleDeserializerFactory extends DeserializerFactoryImpl {
	//-----------------------------------------------------------------------
	//  Constructor
	//-----------------------------------------------------------------------
	public SimpleDeserializerFactory(Class javaType, QName xmlType) {
        // Only this constructor fills the cache; the no-argument constructor leaves all settings
        // to the superclass defaults. The arguments are passed as class, xmlType, javaType.
        super((null==simpleDeserializerClass)?(simpleDeserializerClass = loadClass("org.beltavex.soap.encoding.ser.SimpleDeserializer")):simpleDeserializerClass, xmlType, javaType);
	}
	public SimpleDeserializerFactory() {
		super();
	}
	//-----------------------------------------------------------------------
	//  Local
	//-----------------------------------------------------------------------
	static Class simpleDeserializerClass;
	static Class loadClass(String className) {
		try { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
}
