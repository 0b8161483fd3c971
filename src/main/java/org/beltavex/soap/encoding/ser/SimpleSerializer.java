/*
 * Writes simple Java values as SOAP elements named after valueName's local part, each with an
 * xsi:type attribute and either an xsi:nil marker or one text node. Floating-point special values
 * get their XML Schema spellings, and every other value uses its own toString. The writeSchema
 * method adds no schema type.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.w3c.dom.Element;

public class SimpleSerializer extends SerializerImpl {
	//-----------------------------------------------------------------------
	//  getValueAsString
	//-----------------------------------------------------------------------
	private static String getValueAsString(Object value, QName xmlType) {
		// Need to encode Float,Double
		if (value instanceof Float || value instanceof Double) {
			// A Float is widened to double, so a single set of tests covers both Float and Double
			// values.
			double data = 0;
			if (value instanceof Float) data = ((Float)value).doubleValue();
			else data = ((Double)value).doubleValue();
			// These are the XML Schema lexical forms. Without this branch, toString would give
			// "Infinity" or "-Infinity" for infinite values.
			if (Double.isNaN(data)) return "NaN";
			else if (data == Double.POSITIVE_INFINITY) return "INF";
			else if (data == Double.NEGATIVE_INFINITY) return "-INF";
		}
		// Every other value, including finite floats, uses toString. For example, a Double of 2.5
		// becomes "2.5" and an Integer of 7 becomes "7".
		return value.toString();
	}
	//-------------------------------------------------------------------
	//  serialize
	//-------------------------------------------------------------------
	/**
	* serialize()
	*/
	public SOAPElement serialize(Object value, QName valueName, Class javaType, QName xmlType, SerializationContextImpl context)
	throws TypeMappingException {
		SOAPElement soapElement = null;
		try {
			SOAPFactory sef = TMConstants.SOAPFACTORY_INSTANCE;
			//------------- establish the outer node and the xmlType -------------
			soapElement = sef.createElement(valueName.getLocalPart());
			// The type attribute is added before the null test, so a nil element still states its
			// xmlType.
			SerializerImpl.addXsitypeAttr(soapElement, xmlType);
			//-------------- set the value of the node --------------
			if (null == value) {
				// A primitive type has no null value, so a null value is refused here. The catch
				// below wraps this exception inside another TypeMappingException.
				if (javaType.isPrimitive()) throw new TypeMappingException(Message.getMessage("ERR_TM_badPrimitiveNull"));
				SerializerImpl.addNilAttr(soapElement);
				return soapElement;
			}
			//-------------------------------------
			String strValue = getValueAsString(value, xmlType);
			soapElement.addTextNode(strValue);
			return soapElement;
		} catch (Exception ex) {
			// Any SAAJ or runtime failure reaches the caller only as a TypeMappingException.
			throw new TypeMappingException(ex);
		}
	}
	//-------------------------------------------------------------------
	//  abstract writeSchema
	//-------------------------------------------------------------------
	/**
	* writeSchema
	* @param javaType the javaType being serialized
	* @param xmlType the xmlType which goes in the <Types>
	* @param types the Types element in the <wsdl>
	*/
	public Element writeSchema(Class javaType, QName xmlType, Types types)
	throws TypeMappingException {
		// No schema definition is produced, and callers receive null.
		return null;
	}
}
