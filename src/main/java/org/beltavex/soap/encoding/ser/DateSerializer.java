/*
 * Turns a Date or Calendar into a SOAP element whose text is the date in year-month-day form. The
 * element gets xsi:type set to the requested XML type, and a null value gets a nil marker instead
 * of text. One shared Calendar and one shared formatter do the work under a single lock, and no
 * schema is produced for this type.
 */
package org.beltavex.soap.encoding.ser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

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
 *   ACT implementation of date serializer
 */
public class DateSerializer extends SerializerImpl {
    /**
     * The pattern keeps only the date, so the time of day and any zone offset are dropped; this
     * formatter is shared by all calls and is only used inside the lock on calendar below.
     */
    private static final SimpleDateFormat ZULU = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Shared scratch calendar; every use holds its monitor, and that lock also guards ZULU.
     */
    private static Calendar calendar = Calendar.getInstance();

    /**
     * A value that is neither a Date nor a Calendar fails the cast with ClassCastException, which
     * serialize wraps in TypeMappingException.
     */
    private static String getValueAsString(Object value) {
        Date date = (value instanceof Date) ? (Date) value : ((Calendar) value).getTime();
        StringBuffer buf = new StringBuffer();
        synchronized (calendar) {
            // BC dates are written with a leading minus sign
            calendar.setTime(date);
            if (calendar.get(Calendar.ERA) == GregorianCalendar.BC) {
                buf.append("-");
                // Switching the era to AD keeps the year number, so a date in 44 BC formats as
                // "0044-..." and the minus already appended makes it "-0044-...".
                calendar.set(Calendar.ERA, GregorianCalendar.AD);
                date = calendar.getTime();
            }
            buf.append(ZULU.format(date));
        }
        return buf.toString();
    }

    public SOAPElement serialize(final Object value,
                                 final QName valueName,
                                 final Class javaType,
                                 final QName xmlType,
                                 final SerializationContextImpl context)
            throws TypeMappingException {
        SOAPElement soapElement;
        try {
            SOAPFactory sef = TMConstants.SOAPFACTORY_INSTANCE;
            soapElement = sef.createElement(valueName.getLocalPart());
            // The type attribute is added before the null check, so a null value still yields a
            // typed nil element.
            addXsitypeAttr(soapElement, xmlType);

            if (null == value) {
                addNilAttr(soapElement);
                return soapElement;
            }

            String strValue = getValueAsString(value);
            soapElement.addTextNode(strValue);
        } catch (Exception ex) {
            throw new TypeMappingException(ex);
        }
        return soapElement;
    }

    public Element writeSchema(Class javaType,
                               QName xmlType,
                               Types types)
            throws TypeMappingException {
        return null;
    }
}
