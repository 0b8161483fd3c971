package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

/**
 * Deserialization Factory class for arrays of the SOAP encoding (soapenc:Array).
 */
public class ArrayDeserializerFactory extends DeserializerFactoryImpl {
	public ArrayDeserializerFactory(Class javaType, QName xmlType) {
		// The superclass takes xmlType before javaType.
		super(ArrayDeserializer.class, xmlType, javaType);
	}
}
