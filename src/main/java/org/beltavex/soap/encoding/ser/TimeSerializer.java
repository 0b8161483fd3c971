package org.beltavex.soap.encoding.ser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.w3c.dom.Element;

/**
 * TimeSerializer serializes a Time value
 * Time FORMAT is "HH:MM:SS.sssZ"
 */
public class TimeSerializer extends SerializerImpl {
	//-----------------------------------------------------------------------
	//  instance variables
	//-----------------------------------------------------------------------
	private static final SimpleDateFormat ZULU = new SimpleDateFormat("HH:mm:ss.SSS'Z'");	// time in Zulu
	static {
		ZULU.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	//-----------------------------------------------------------------------
	//  Accessors and Modifiers
	//-----------------------------------------------------------------------
	private static String getValueAsString(Object value) {
		// Only the time of day is formatted, so the date fields need no change. The shared
		// SimpleDateFormat is used here under a lock. The text is the GMT time of day, marked 'Z'.
		synchronized (ZULU) {
			return ZULU.format(((Calendar)value).getTime());
		}
	}
	//-----------------------------------------------------------------------
	//  public serialize
	//-----------------------------------------------------------------------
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
			// The xsi:type is added before the nil check, so a nil time still carries its type.
			SerializerImpl.addXsitypeAttr(soapElement, xmlType);
			//-------------- set the value of the node --------------
			if (null == value) {
				SerializerImpl.addNilAttr(soapElement);
				return soapElement;
			}
			//-------------------------------------
			String strValue = getValueAsString(value);
			soapElement.addTextNode(strValue);
			return soapElement;
		} catch (Exception ex) {
			throw new TypeMappingException(ex);
		}
	}
	//-----------------------------------------------------------------------
	//  abstract writeSchema
	//-----------------------------------------------------------------------
	/**
	* writeSchema
	* @param javaType the javaType being serialized
	* @param xmlType the xmlType which goes in the <Types>
	* @param types the Types element in the <wsdl>
	*/
	public Element writeSchema(Class javaType, QName xmlType, Types types)
	throws TypeMappingException {
		// No schema is written for this type; callers get null.
		return null;
	}
}
