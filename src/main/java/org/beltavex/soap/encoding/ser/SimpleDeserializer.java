package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.JavaUtils;

/**
 * SimpleDeserializer, the inverse of SimpleSerializer: the text of the element becomes a
 * String, a wrapper (also for a primitive javaType), BigDecimal or BigInteger.
 */
public class SimpleDeserializer extends DeserializerImpl {
	public Object deserialize(SOAPElement element, QName xmlType, Class javaType, DeserializationContextImpl context)
	throws TypeMappingException {
		if (isNil(element)) return null;
		String text = element.getValue();
		Class type = JavaUtils.getWrapperClass(javaType);
		// A String keeps its untrimmed text, and a missing text becomes the empty string.
		if (String.class == type) return null == text ? "" : text;
		try {
			// Every other type is trimmed first. A null text throws here and is wrapped as
			// TypeMappingException.
			text = text.trim();
			// Anything but "true" or "1" reads as false, e.g. "TRUE" or "yes".
			if (Boolean.class == type) return Boolean.valueOf("true".equals(text) || "1".equals(text));
			if (Float.class == type || Double.class == type) {
				// XML Schema spells the infinities INF and -INF
				if ("INF".equals(text)) text = "Infinity";
				else if ("-INF".equals(text)) text = "-Infinity";
			}
			// The wrapper's String constructor does the parsing, e.g. new Integer("42"). A type
			// without one, such as Character, fails here.
			return type.getConstructor(new Class[] { String.class }).newInstance(new Object[] { text });
		} catch (Exception ex) {
			throw new TypeMappingException(ex);
		}
	}
}
