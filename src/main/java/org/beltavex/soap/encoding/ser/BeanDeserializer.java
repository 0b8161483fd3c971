/*
 * Turns a SOAP-encoded element into a JavaBean. A nil element yields null. Otherwise the bean
 * class is created with its no-argument constructor, and each child element is matched by local
 * name to a bean property. For each child, the xsi:type attribute is turned into a QName. A
 * deserializer is then looked up for the property's class and that QName in the context's
 * SOAP-encoding type mapping. The child is deserialized recursively, and the result is set on the
 * bean. Child nodes that are not elements are skipped.
 */
package org.beltavex.soap.encoding.ser;

import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.encoding.ser.bean.BeanPropertyDescriptor;
import org.beltavex.soap.encoding.ser.bean.BeanUtils;
import org.beltavex.soap.util.JavaUtils;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.i18n.Message;

/**
 * Deserializes JavaBean types.
 */
public class BeanDeserializer extends DeserializerImpl {
    public BeanDeserializer() {
        super();
    }

    /**
     * Any failure after the bean is created, including the TypeMappingExceptions raised inside the
     * loop, is wrapped again in a new TypeMappingException by the outer catch.
     */
    public Object deserialize(SOAPElement element, QName xmlType, Class javaType,
            DeserializationContextImpl context) throws TypeMappingException {
        if (isNil(element)) {
            return null;
        }

        Object rtnValue = null;

        try {
            // newInstance needs an accessible no-argument constructor. An abstract class, an
            // interface or a class without such a constructor fails here, and the error names the
            // bean class.
            rtnValue = javaType.newInstance();
        } catch (Exception ex) {
            throw new TypeMappingException(Message.getMessage("ERR_TM_cantCreateBean", javaType.getName()),ex);
        }
        try {

            // Property descriptors keyed by property name. A child element's local name must equal
            // one of these keys exactly.
            Map propertyMap = BeanUtils.getProperties(javaType);
            
            // get a type mapping
            TypeMapping tm = context.getTypeMappingRegistry().getTypeMapping(TMConstants.URI_SOAP_ENC);
            
            // process the child elements
            Iterator iteratorItem = element.getChildElements();
            String strChildType;
            String strPrefix;
            String strLocalName;
            String strURI = "";
            QName innerQName = null;
            
            while(iteratorItem.hasNext()) {
                Object childObject = iteratorItem.next();
                // Text and other non-element children, such as whitespace between elements, are
                // passed over.
                if (!(childObject instanceof SOAPElement))
                    continue;
                
                SOAPElement soapChildElementItem = (SOAPElement)childObject;
                
                // The child's xsi:type value, for example "xsd:int", which is split into prefix
                // and local part below.
                strChildType = soapChildElementItem.getAttributeValue(TMConstants.NAME_XSITYPE);

                strPrefix = XMLUtils.getPrefixFromQName(strChildType);
                strLocalName = XMLUtils.getLocalPartFromQName(strChildType);

                // A prefix is resolved against the namespaces in scope on the child, so "xsd:int"
                // becomes a QName with that URI, local part "int" and prefix "xsd". Without a
                // prefix, the QName holds only the local part.
                if (null != strPrefix) {
                    strURI = soapChildElementItem.getNamespaceURI(strPrefix);
                    innerQName = new QName(strURI, strLocalName, strPrefix);
                }
                else {
                    innerQName = new QName(strLocalName);
                }


                String localName = soapChildElementItem.getElementName().getLocalName();
                BeanPropertyDescriptor propDesc = (BeanPropertyDescriptor)propertyMap.get(localName);
                // A child with no matching property aborts the whole bean instead of being
                // ignored.
                if (null == propDesc) {
                    throw new TypeMappingException(Message.getMessage("ERR_TM_badElem", javaType.getName(), localName));
                }
                Class clsInner = propDesc.getType();

                // The factory is chosen by both the property's declared class and the child's
                // xsi:type QName. Its deserializer is requested for the "ACT SAAJ" mechanism and
                // cast to DeserializerImpl.
                DeserializerImpl di = (DeserializerImpl)tm.getDeserializer(clsInner, innerQName).getDeserializerAs("ACT SAAJ");

                // Recursion point: nested beans come back through this same method with the same
                // context.
                Object desObject = di.deserialize(soapChildElementItem, innerQName, clsInner, context);

                // If the setter rejects the value, for example because its class differs from the
                // property type, JavaUtils converts it and the set is retried. When no conversion
                // applies, the original failure is wrapped.
                try { propDesc.set(rtnValue, desObject); }
                catch (Exception ex) {
                    // fall back to converting the value to the property type
                    try {
                        Class type = propDesc.getType();
                        if (JavaUtils.isConvertable(desObject, type)) {
                            desObject = JavaUtils.convert(desObject, type);
                            propDesc.set(rtnValue, desObject);
                        } else {
                            throw new TypeMappingException(ex);
                        }
                    } catch (Exception e) {
                        throw new TypeMappingException(e);
                    }
                }
            }
        }
        catch (Exception ex) {
            throw new TypeMappingException(ex);
        }

        return rtnValue;
    }
}
