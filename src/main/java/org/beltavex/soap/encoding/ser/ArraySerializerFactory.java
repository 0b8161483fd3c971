package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

/**
 * Serialization Factory class for arrays of the SOAP encoding (soapenc:Array).
 */
public class ArraySerializerFactory extends SerializerFactoryImpl {
	public ArraySerializerFactory(Class javaType, QName xmlType) {
		// The superclass takes xmlType before javaType.
		super(ArraySerializer.class, xmlType, javaType);
	}
}
