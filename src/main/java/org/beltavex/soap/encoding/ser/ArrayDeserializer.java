/*
 * Reads a SOAP encoded array element back into a Java array. Each element child is deserialized
 * through the SOAP-encoding type mapping of the context and collected in a list, which is then
 * copied into an array of the component type. Any failure is wrapped in a TypeMappingException.
 */
package org.beltavex.soap.encoding.ser;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.TMConstants;

/**
 * Deserializes a SOAP encoded array into an array of javaType (Object[] when javaType is no
 * array). Each item is read by its xsi:type, as the component type when the mapping pairs the two.
 */
public class ArrayDeserializer extends DeserializerImpl {
	public Object deserialize(SOAPElement element, QName xmlType, Class javaType, DeserializationContextImpl context)
	throws TypeMappingException {
		if (isNil(element)) return null;
		try {
			Class componentType = (null != javaType && javaType.isArray()) ? javaType.getComponentType() : Object.class;
			TypeMapping tm = context.getTypeMappingRegistry().getTypeMapping(TMConstants.URI_SOAP_ENC);
			List items = new ArrayList();
			// The array length is the number of element children; the soapenc:arrayType attribute
			// is not read. Text and other non-element nodes are skipped, and each nil item keeps
			// its place as a null entry.
			for (Iterator i = element.getChildElements(); i.hasNext();) {
				Object child = i.next();
				if (!(child instanceof SOAPElement)) continue;
				SOAPElement item = (SOAPElement) child;
				if (isNil(item)) {
					items.add(null);
					continue;
				}
				QName itemType = getXsitypeAttr(item);
				Class itemClass = componentType;
				// A mapping that matches classes exactly, as TypeMappingImpl does, has no Object
				// entry for xsd:int. So an Object[] item typed xsd:int falls through to the class
				// the context maps to that XML type.
				DeserializerFactory df = tm.getDeserializer(itemClass, itemType);
				if (null == df) {
					itemClass = context.getJavaType(itemType);
					df = tm.getDeserializer(itemClass, itemType);
				}
				// If no factory is found on either try, df is null here and the catch wraps the
				// resulting exception.
				items.add(((DeserializerImpl) df.getDeserializerAs("ACT SAAJ")).deserialize(item, itemType, itemClass, context));
			}
			// Array.set unboxes values into a primitive array, so a nil item in an int[] throws
			// and is wrapped.
			Object array = Array.newInstance(componentType, items.size());
			for (int i = 0; i < items.size(); i++)
				Array.set(array, i, items.get(i));
			return array;
		} catch (Exception ex) {
			throw new TypeMappingException(ex);
		}
	}
}
