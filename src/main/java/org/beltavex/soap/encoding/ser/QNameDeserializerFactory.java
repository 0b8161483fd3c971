/*
 * Builds a deserializer factory whose product class is loaded by name the first time it is needed
 * and then kept in a static field, so later factories reuse that Class instead of calling
 * Class.forName again.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

public class QNameDeserializerFactory extends DeserializerFactoryImpl {
	//-----------------------------------------------------------------------
	//  Constructor
	//-----------------------------------------------------------------------
	public QNameDeserializerFactory(Class javaType, QName xmlType) {
        // The superclass takes the product class first, then xmlType, then javaType, the reverse
        // of this constructor's order.
        super((null==qNameDeserializerClass)?(qNameDeserializerClass = loadClass("org.beltavex.soap.encoding.ser.QNameDeserializer")):qNameDeserializerClass, xmlType, javaType);
	}
	public QNameDeserializerFactory() {
		super();
	}
	//-----------------------------------------------------------------------
	//  Local
	//-----------------------------------------------------------------------
	static Class qNameDeserializerClass;
	static Class loadClass(String className) {
		try { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
}
