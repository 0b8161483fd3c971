package org.beltavex.soap.encoding.ser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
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
 * Serializes the CalendarType.
 */
public class CalendarSerializer extends SerializerImpl {
    /**
     * private static final SimpleDateFormat for formatting Calendar values into
     * W3C Schema dateTime strings. The format used is as follows:
     *
     * yyyy-MM-dd  - a date
     * 'T'         - literal used to separate date from time
     * HH:mm:ss    - a time in 24-hour clock format with leading zeros
     * .SSS        - a dot followed by milliseconds (always 3 digits)
     * 'Z'         - literal used to designate the GMT timezone
     *
     * Note, this instance must always be synchronized upon before it is used.
     */
    private static final SimpleDateFormat ZULU =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static {
        // Output is always in GMT with a literal 'Z', whatever the Calendar's own zone was.
        ZULU.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Formats a Date or Calendar value as a dateTime string.
     */
    private static String getValueAsString(Object value) {

        // Any value that is neither a Date nor a Calendar throws ClassCastException, which
        // serialize wraps. Calendar values lose their zone and are written as the GMT instant.
        Date date = (value instanceof Date ?
                (Date)value : ((Calendar)value).getTime());
        String s;

        // The shared SimpleDateFormat is not thread-safe, so every use holds its lock.
        synchronized (ZULU) {
            s = ZULU.format(date);
        }

        return s;
    }

    public SOAPElement serialize(Object value, QName valueName, Class javaType, QName xmlType,
                                 SerializationContextImpl context) throws TypeMappingException {

        try {
            SOAPFactory sef = TMConstants.SOAPFACTORY_INSTANCE;
            SOAPElement soapElement = sef.createElement(valueName.getLocalPart());
            // xsi:type is written before the null check, so nil elements still carry their type.
            addXsitypeAttr(soapElement, xmlType);

            if (null == value) {
                addNilAttr(soapElement);
                return soapElement;
            }

            soapElement.addTextNode(getValueAsString(value));

            return soapElement;
        } catch (Exception ex) {
            throw new TypeMappingException(ex);
        }
    }

    /**
     * No schema is produced; callers receive null.
     */
    public Element writeSchema(Class javaType, QName xmlType, Types types)
            throws TypeMappingException {
        // TODO finish this
        return null;
    }
}
