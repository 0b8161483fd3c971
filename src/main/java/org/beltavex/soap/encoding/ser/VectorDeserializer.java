package org.beltavex.soap.encoding.ser;

import java.util.Iterator;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.TMConstants;

/**
* VectorDeserializer
* A Vector is serialized into an XML Array representation.
*/
public class VectorDeserializer extends DeserializerImpl {
	//-----------------------------------------------------------------------
	//  Constructor
	//-----------------------------------------------------------------------
	public VectorDeserializer() {
	}
	//---------------------------------------------------------------------------------------------------
	//  public deserialize
	//---------------------------------------------------------------------------------------------------
	/**
	* public deserialize
	* @param element a SOAPElement containing the requested object
	* @param xmlType the xmlType of the SOAPElement
	* @param javaType the para/return class being requested if known
	* @param context the DeserializationContextImpl
	* @return a deserialized object
	*/
	public Object deserialize(SOAPElement element, QName xmlType, Class javaType, DeserializationContextImpl context)
	throws TypeMappingException {
		if (DeserializerImpl.isNil(element)) return null;
		Vector rtnValue = new Vector();
		// Each item is resolved through the registry's mapping of the SOAP encoding, not through a
		// mapping tied to this element.
		TypeMapping tm = context.getTypeMappingRegistry().getTypeMapping(TMConstants.URI_SOAP_ENC);
		//------------------- go through the list of children and insert them in the Vector -------------
		Iterator iteratorItem = element.getChildElements();
		while(iteratorItem.hasNext()) {
			Object childObject = (Object)iteratorItem.next();
			// Text and other non-element children are skipped, so only element children become
			// entries.
			if (!(childObject instanceof SOAPElement)) continue;	// skip quietly
			SOAPElement soapChildElementItem = (SOAPElement) childObject;
			//------------- get the value in the Vector -----
			if (DeserializerImpl.isNil(soapChildElementItem)) {
				// Nil items are kept as null entries so positions match the serialized order.
				rtnValue.addElement(null);
			} else {
				// Each item must carry an xsi:type, because it selects both the Java class and the
				// deserializer used for that item.
				QName   innerQName = DeserializerImpl.getXsitypeAttr(soapChildElementItem);
				Class   clsInner = context.getJavaType(innerQName);
				DeserializerImpl di = (DeserializerImpl)tm.getDeserializer(clsInner,innerQName).getDeserializerAs("ACT SAAJ");
				Object  desObject = (Object)di.deserialize(soapChildElementItem, innerQName, clsInner, context);
				rtnValue.addElement(desObject);
			}
		}
		return rtnValue;
	}
}
