/*
 * Reads prefixed text from a SOAP element and returns a QName, resolving the prefix against the
 * namespaces in scope at that element. A nil element or missing text gives null.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;

/**
 *  Deserialize XML qnames to Java QName
 */
public class QNameDeserializer extends DeserializerImpl {
	public Object deserialize(final SOAPElement element,
					          final QName xmlType,
					          final Class javaType,
					   		  final DeserializationContextImpl context)
		throws TypeMappingException {

		if (isNil(element)) {
			return null;
		}

		String strNodeValue = element.getValue();

		return makeValue(strNodeValue, javaType, element);
	}

	private static Object makeValue(String source,
		 						    Class javaType,
								    SOAPElement element) {
		if (null == source) {
			return null;
		}
		// The last colon splits the prefix from the local part: "tns:Order" gives prefix "tns" and
		// local part "Order", while "Order" has no colon and keeps the whole string as the local
		// part with an empty prefix.
		int colon = source.lastIndexOf(":");
		String prefix    = 0 > colon ? "" : source.substring(0, colon),
			   localPart = 0 > colon ? source : source.substring(colon + 1);
		// Unprefixed text gets the empty namespace, not any default namespace declared on the
		// element.
		String namespace = "";
        if (!prefix.equals(""))
          namespace = element.getNamespaceURI(prefix);

		return new QName(namespace, localPart);
	}
}
