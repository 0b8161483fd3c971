package org.beltavex.soap.encoding.ser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.i18n.Message;

/**
 * Deserializes a DateType.
 */
public class DateDeserializer extends DeserializerImpl {
    /**
     * private static final SimpleDateFormat for parsing W3C Schema date
     * strings. The format is as follows:
     *
     * yyyy  - year
     * MM    - month
     * dd    - day of month
     */
    private static final SimpleDateFormat ZULU =
           new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Shared across threads and guarded by its own monitor in makeValue. ZULU is used only under
     * the same lock.
     */
    private static Calendar calendar = Calendar.getInstance();

    public Object deserialize(SOAPElement element, QName xmlType, Class javaType,
                              DeserializationContextImpl context) throws TypeMappingException {
        if (isNil(element)) {
            return null;
        }

        Object rtnValue = null;
        String strNodeValue = element.getValue();
        rtnValue = makeValue(strNodeValue, javaType);

        return rtnValue;
    }

    /**
     * Parses a date string into a Calendar.
     */
    private static Object makeValue(String source, Class javaType) throws TypeMappingException {

        Date result = null;
        boolean bc = false;
        Calendar rtnCalendar;

        if (null != source) {
            // A leading '+' is stripped. A leading '-' means a BC year. An empty string throws
            // StringIndexOutOfBoundsException.
            if ('+' == source.charAt(0)) {
                source = source.substring(1);
            }
            if ('-' == source.charAt(0)) {
                source = source.substring(1);
                bc = true;
            }
            // next 10 characters are very predictable: they should be from
            // 0123456789
            // YYYY-MM-DD
            if (10 > source.length()) {
                throw new TypeMappingException(Message.getMessage("ERR_TM_badDate"));
            }
            // Fixed positions in "2004-05-06": '-' at 4 and 7. Any trailing text after 10
            // characters, such as a zone, is ignored.
            if ('-' != source.charAt(4) || '-' != source.charAt(7)) {
                throw new TypeMappingException(Message.getMessage("ERR_TM_badDate"));
            }
        }

        // the shared calendar and format are guarded by this lock
        synchronized (calendar) {
            try {
                // The default JVM time zone is used, since ZULU is never given a zone. A null
                // source throws inside parse and is wrapped.
                result = ZULU.parse(null == source ? null : source.substring(0, 10));
            } catch (Exception e) {
                throw new TypeMappingException(e);
            }

            calendar.setTime(result);
            if (bc) {
                calendar.set(Calendar.ERA, 0);
            }
            // A clone is taken, so callers never share the static calendar. javaType is ignored
            // and a Calendar is always returned.
            rtnCalendar = (Calendar) calendar.clone();
        }

        return rtnCalendar;
    }
}
