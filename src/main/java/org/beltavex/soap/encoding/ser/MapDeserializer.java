/*
 * Rebuilds a java.util.Map from a SOAP element whose children are items, each holding a key
 * element followed by a value element. deserialize creates the target map, then for each item
 * picks the key and the value by position. Each of them goes to myDeserialize, which chooses a
 * deserializer from the element's xsi:type through the SOAP-encoding type mapping. Keys and values
 * of any registered type, including nested maps, are therefore handled by whatever deserializer
 * that mapping returns.
 */
package org.beltavex.soap.encoding.ser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.util.TMConstants;

/**
 *   ACT implementation of java.util.Map deserializer
 */
public class MapDeserializer extends DeserializerImpl {
    /**
     * Cached Class of the Map interface, filled the first time instantiation fails.
     */
    static Class mapClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public Object deserialize(final SOAPElement element,
                              final QName xmlType,
                              final Class javaType,
                              final DeserializationContextImpl context)
            throws TypeMappingException {
        if (isNil(element)) {
            return null;
        }

        // Create the Map instance; fall back to HashMap for the Map interface itself
        Map rtnValue = null;
        try {
            // newInstance needs a concrete class with an accessible no-argument constructor;
            // interfaces and abstract classes throw and land in the fallback below.
            rtnValue = (Map) javaType.newInstance();
        } catch (Exception ex) {
            if (javaType == (mapClass == null ?
                    mapClass = loadClass("java.util.Map")
                    : mapClass)) {
                // Only the Map interface itself falls back to HashMap; any other type that cannot
                // be instantiated, such as SortedMap, fails with TypeMappingException.
                rtnValue = new HashMap();
            } else {
                throw new TypeMappingException(ex);
            }
        }
        // dig through the immediate children, each one is a map item
        final Iterator iteratorItem = element.getChildElements();
        while (iteratorItem.hasNext()) {
            final Object childObject = iteratorItem.next();
            // only interested in SOAPElements
            if (!(childObject instanceof SOAPElement)) {
                continue;
            }
            final SOAPElement soapChildElementItem = (SOAPElement) childObject;

            // Now get the children elements and find the 'key' and 'value' one the map deserialization item
            final Iterator iteratorKeyValue = soapChildElementItem.getChildElements();
            Object keyObject = null;
            Object valueObject = null;
            // i records whether the key has been seen: the first element child becomes the key,
            // the second the value, and later children are ignored; element names are never
            // checked.
            int i = 0;
            while (iteratorKeyValue.hasNext()) {
                final Object tempObject = iteratorKeyValue.next();
                if (!(tempObject instanceof SOAPElement)) {
                    continue;
                }
                if (i == 0) {
                    keyObject = tempObject;
                    i = 1;
                } else {
                    valueObject = tempObject;
                    break;
                }
            }
            if (keyObject == null || valueObject == null) {
                // Items with fewer than two element children are skipped without error.
                continue;
            }
            final SOAPElement soapKeyElementItem = (SOAPElement) keyObject;
            final SOAPElement soapValueElementItem = (SOAPElement) valueObject;

            // now go through the Key & Value for deserialization
            Object oKey = null;
            Object oValue = null;
            if (isNil(soapKeyElementItem)) {
                // A nil key aborts the whole deserialization, whereas a nil value is kept as a
                // null entry.
                throw new TypeMappingException(Message.getMessage("ERR_TM_keyIsNull"));
            }
            oKey = myDeserialize(soapKeyElementItem, context);
            if (isNil(soapValueElementItem)) {
                oValue = null;
            } else {
                oValue = myDeserialize(soapValueElementItem, context);
            }
            // put replaces any earlier entry, so when two items share a key the later item wins.
            rtnValue.put(oKey, oValue);
        }
        return rtnValue;
    }

    private static Object myDeserialize(final SOAPElement element,
                                        final DeserializationContextImpl context)
            throws TypeMappingException {
        // The element's xsi:type picks both the Java class, through the context, and the
        // deserializer. The deserializer is requested in its "ACT SAAJ" form and must be a
        // DeserializerImpl for the cast to succeed.
        QName innerQName = getXsitypeAttr(element);
        Class clsInner = context.getJavaType(innerQName);
        TypeMapping tm = context.getTypeMappingRegistry().getTypeMapping(TMConstants.URI_SOAP_ENC);
        DeserializerImpl di = (DeserializerImpl) tm.getDeserializer(clsInner, innerQName).getDeserializerAs("ACT SAAJ");
        Object desObject = di.deserialize(element, innerQName, clsInner, context);
        return desObject;
    }
}
