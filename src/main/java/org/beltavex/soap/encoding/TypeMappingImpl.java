package org.beltavex.soap.encoding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.SerializerFactory;
import javax.xml.rpc.encoding.TypeMapping;

import org.beltavex.soap.encoding.ser.ArrayDeserializerFactory;
import org.beltavex.soap.encoding.ser.ArraySerializerFactory;
import org.beltavex.soap.encoding.ser.CalendarDeserializerFactory;
import org.beltavex.soap.encoding.ser.CalendarSerializerFactory;
import org.beltavex.soap.encoding.ser.DataHandlerDeserializerFactory;
import org.beltavex.soap.encoding.ser.DataHandlerSerializerFactory;
import org.beltavex.soap.encoding.ser.DateDeserializerFactory;
import org.beltavex.soap.encoding.ser.DateSerializerFactory;
import org.beltavex.soap.encoding.ser.HexDeserializerFactory;
import org.beltavex.soap.encoding.ser.HexSerializerFactory;
import org.beltavex.soap.encoding.ser.MapDeserializerFactory;
import org.beltavex.soap.encoding.ser.MapSerializerFactory;
import org.beltavex.soap.encoding.ser.QNameDeserializerFactory;
import org.beltavex.soap.encoding.ser.QNameSerializerFactory;
import org.beltavex.soap.encoding.ser.SimpleDeserializerFactory;
import org.beltavex.soap.encoding.ser.SimpleSerializerFactory;
import org.beltavex.soap.encoding.ser.TimeDeserializerFactory;
import org.beltavex.soap.encoding.ser.TimeSerializerFactory;
import org.beltavex.soap.encoding.ser.VectorDeserializerFactory;
import org.beltavex.soap.encoding.ser.VectorSerializerFactory;
import org.beltavex.soap.util.TMConstants;

/**
 * TypeMapping of the SOAP encoding, holding (Java class, XML type, serializer factory,
 * deserializer factory) entries. A new mapping holds the built-in types. For a class or an XML
 * type alone, the first entry that names it gives the other half; a registration goes before the
 * earlier ones.
 */
public class TypeMappingImpl implements TypeMapping {
	private static final String URI_XSD = "http://www.w3.org/2001/XMLSchema";
	private static final String URI_ACT_ENCODING = "http://act.buaa.edu.cn/encoding/";
	private static final String URI_APACHE_SOAP = "http://xml.apache.org/xml-soap";

	/**
	 * QName.equals ignores the prefix, so any prefix for the SOAP encoding namespace matches.
	 */
	private static final QName SOAP_ARRAY = new QName(TMConstants.URI_SOAP_ENC, "Array", "soapenc");

	/** entries of {Class, QName, SerializerFactory, DeserializerFactory} */
	private List entries = new ArrayList();

	/**
	 * Only the SOAP encoding namespace is supported unless setSupportedEncodings replaces it.
	 */
	private String[] encodings = { TMConstants.URI_SOAP_ENC };

	public TypeMappingImpl() {
		// simpleXsd and simple are parallel arrays: index i of one must name the type at index i
		// of the other.
		String[] simpleXsd = { "string", "boolean", "byte", "short", "int", "long", "float", "double", "decimal", "integer" };
		Class[] simple = { String.class, Boolean.class, Byte.class, Short.class, Integer.class, Long.class,
				Float.class, Double.class, java.math.BigDecimal.class, java.math.BigInteger.class };
		for (int i = 0; i < simple.length; i++) {
			// The wrapper goes in before its primitive, so getJavaType of xsd:int gives Integer
			// rather than int.
			putSimple(simple[i], new QName(URI_XSD, simpleXsd[i], "xsd"));
			// Integer gives int. String, BigDecimal and BigInteger give null and get no primitive
			// entry.
			Class primitive = primitiveOf(simple[i]);
			if (null != primitive)
				putSimple(primitive, new QName(URI_XSD, simpleXsd[i], "xsd"));
		}
		// Added after all xsd entries, so getXmlType of Integer gives xsd:int rather than
		// soapenc:int.
		for (int i = 0; i < simple.length; i++)
			putSimple(simple[i], new QName(TMConstants.URI_SOAP_ENC, simpleXsd[i], "soapenc"));

		QName dateTime = new QName(URI_XSD, "dateTime", "xsd");
		// Calendar goes in before Date, so getJavaType of xsd:dateTime gives Calendar.
		put(java.util.Calendar.class, dateTime, new CalendarSerializerFactory(java.util.Calendar.class, dateTime),
				new CalendarDeserializerFactory(java.util.Calendar.class, dateTime));
		put(java.util.Date.class, dateTime, new CalendarSerializerFactory(java.util.Date.class, dateTime),
				new CalendarDeserializerFactory(java.util.Date.class, dateTime));
		QName date = new QName(URI_XSD, "date", "xsd");
		// Calendar now has three XML types; getXmlType gives xsd:dateTime, its first entry.
		put(java.util.Calendar.class, date, new DateSerializerFactory(java.util.Calendar.class, date),
				new DateDeserializerFactory(java.util.Calendar.class, date));
		QName time = new QName(URI_XSD, "time", "xsd");
		put(java.util.Calendar.class, time, new TimeSerializerFactory(java.util.Calendar.class, time),
				new TimeDeserializerFactory(java.util.Calendar.class, time));
		QName hex = new QName(URI_XSD, "hexBinary", "xsd");
		put(byte[].class, hex, new HexSerializerFactory(byte[].class, hex), new HexDeserializerFactory(byte[].class, hex));
		QName qname = new QName(URI_XSD, "QName", "xsd");
		put(QName.class, qname, new QNameSerializerFactory(QName.class, qname), new QNameDeserializerFactory(QName.class, qname));

		// The act entries come first, so getXmlType of Vector gives the act type. The apachesoap
		// entries still match by their exact pair.
		String[][] collectionNs = { { URI_ACT_ENCODING, "act" }, { URI_APACHE_SOAP, "apachesoap" } };
		// HashMap comes first, so getJavaType of either Map type gives HashMap.
		Class[] maps = { java.util.HashMap.class, java.util.Map.class };
		for (int i = 0; i < collectionNs.length; i++) {
			QName vector = new QName(collectionNs[i][0], "Vector", collectionNs[i][1]);
			put(java.util.Vector.class, vector, new VectorSerializerFactory(java.util.Vector.class, vector),
					new VectorDeserializerFactory(java.util.Vector.class, vector));
			QName map = new QName(collectionNs[i][0], "Map", collectionNs[i][1]);
			for (int j = 0; j < maps.length; j++)
				put(maps[j], map, new MapSerializerFactory(maps[j], map), new MapDeserializerFactory(maps[j], map));
		}
		QName dataHandler = new QName(URI_ACT_ENCODING, "DataHandler", "act");
		put(javax.activation.DataHandler.class, dataHandler,
				new DataHandlerSerializerFactory(javax.activation.DataHandler.class, dataHandler),
				new DataHandlerDeserializerFactory(javax.activation.DataHandler.class, dataHandler));
		// Other array classes have no entry; isSoapArray covers them.
		put(Object[].class, SOAP_ARRAY, new ArraySerializerFactory(Object[].class, SOAP_ARRAY),
				new ArrayDeserializerFactory(Object[].class, SOAP_ARRAY));
	}

	private static Class primitiveOf(Class wrapper) {
		try {
			// Wrappers expose their primitive class as the public static field TYPE.
			Class type = (Class) wrapper.getField("TYPE").get(null);
			return type.isPrimitive() ? type : null;
		} catch (Exception ex) {
			return null;
		}
	}

	private void putSimple(Class javaType, QName xmlType) {
		put(javaType, xmlType, new SimpleSerializerFactory(javaType, xmlType), new SimpleDeserializerFactory(javaType, xmlType));
	}

	private void put(Class javaType, QName xmlType, SerializerFactory sf, DeserializerFactory df) {
		// Appending keeps built-ins in construction order, which decides the first match in find.
		entries.add(new Object[] { javaType, xmlType, sf, df });
	}

	/**
	 * The first entry for the class (any class when null) and the XML type (any when null).
	 */
	private Object[] find(Class javaType, QName xmlType) {
		for (int i = 0; i < entries.size(); i++) {
			Object[] entry = (Object[]) entries.get(i);
			// Classes are matched by identity only, so a subclass never matches here.
			// getSerializer and getXmlType widen the search through supertypes instead.
			if ((null == javaType || javaType == entry[0]) && (null == xmlType || xmlType.equals(entry[1])))
				return entry;
		}
		return null;
	}

	/**
	 * The class, its superclasses, then all its interfaces.
	 */
	private static List supertypes(Class javaType) {
		List types = new ArrayList();
		// For an interface or an array class, this yields the class itself plus, for arrays,
		// Object.
		for (Class c = javaType; null != c; c = c.getSuperclass())
			types.add(c);
		// The list grows while it is walked, so interfaces of interfaces are reached too.
		// Duplicates are skipped.
		for (int i = 0; i < types.size(); i++) {
			Class[] interfaces = ((Class) types.get(i)).getInterfaces();
			for (int j = 0; j < interfaces.length; j++)
				if (!types.contains(interfaces[j]))
					types.add(interfaces[j]);
		}
		return types;
	}

	/**
	 * An array class whose XML type is soapenc:Array, none, or no type of this mapping is an
	 * array of the SOAP encoding.
	 */
	private boolean isSoapArray(Class javaType, QName xmlType) {
		// Example: int[] with no XML type, or with a type this mapping does not know, is a SOAP
		// array.
		return null != javaType && javaType.isArray()
				&& (null == xmlType || SOAP_ARRAY.equals(xmlType) || null == getJavaType(xmlType));
	}

	public String[] getSupportedEncodings() {
		return encodings;
	}

	public void setSupportedEncodings(String[] namespaceURIs) {
		encodings = namespaceURIs;
	}

	public boolean isRegistered(Class javaType, QName xmlType) {
		// Null arguments give false, not the wildcard match find would make.
		return null != javaType && null != xmlType && null != find(javaType, xmlType);
	}

	/**
	 * Replaces an entry of the same pair. Either factory may be null.
	 */
	public void register(Class javaType, QName xmlType, SerializerFactory sf, DeserializerFactory df) {
		// When no entry matches, find gives null; entries hold no null, so nothing is removed.
		entries.remove(find(javaType, xmlType));
		// Put at the front, so it wins over every earlier entry in lookups by one half.
		entries.add(0, new Object[] { javaType, xmlType, sf, df });
	}

	/**
	 * @return the factory of the class or its nearest supertype with the XML type, an array
	 *         factory for arrays of the SOAP encoding, else null
	 */
	public SerializerFactory getSerializer(Class javaType, QName xmlType) {
		// A null class makes one pass that matches any class with the XML type.
		List types = null == javaType ? java.util.Collections.singletonList(null) : supertypes(javaType);
		for (int i = 0; i < types.size(); i++) {
			Object[] entry = find((Class) types.get(i), xmlType);
			// An entry whose serializer was removed is passed over, and the search goes on to the
			// next supertype.
			if (null != entry && null != entry[2])
				return (SerializerFactory) entry[2];
		}
		// A new factory is made on each call; it is not stored.
		return isSoapArray(javaType, xmlType) ? new ArraySerializerFactory(javaType, xmlType) : null;
	}

	/**
	 * @return the factory of the pair, an array factory for arrays of the SOAP encoding, else null
	 */
	public DeserializerFactory getDeserializer(Class javaType, QName xmlType) {
		// Only the exact class matches here; supertypes are not searched.
		Object[] entry = find(javaType, xmlType);
		if (null != entry && null != entry[3])
			return (DeserializerFactory) entry[3];
		return isSoapArray(javaType, xmlType) ? new ArrayDeserializerFactory(javaType, xmlType) : null;
	}

	public void removeSerializer(Class javaType, QName xmlType) {
		Object[] entry = find(javaType, xmlType);
		// The entry stays, so getJavaType and getXmlType still find it.
		if (null != entry)
			entry[2] = null;
	}

	public void removeDeserializer(Class javaType, QName xmlType) {
		Object[] entry = find(javaType, xmlType);
		if (null != entry)
			entry[3] = null;
	}

	/**
	 * @return the class first mapped to the XML type, or null
	 */
	public Class getJavaType(QName xmlType) {
		// A null XML type gives null, not the class of the first entry.
		Object[] entry = null == xmlType ? null : find(null, xmlType);
		return null == entry ? null : (Class) entry[0];
	}

	/**
	 * @return the XML type first mapped to the class or its nearest supertype, soapenc:Array for
	 *         other arrays, or null
	 */
	public QName getXmlType(Class javaType) {
		if (null == javaType)
			return null;
		List types = supertypes(javaType);
		for (int i = 0; i < types.size(); i++) {
			// Superclasses come before interfaces, so a superclass entry wins over an interface
			// entry.
			Object[] entry = find((Class) types.get(i), null);
			if (null != entry)
				return (QName) entry[1];
		}
		return javaType.isArray() ? SOAP_ARRAY : null;
	}
}
