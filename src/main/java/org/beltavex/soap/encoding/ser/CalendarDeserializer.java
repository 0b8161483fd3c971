package org.beltavex.soap.encoding.ser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.i18n.Message;

/**
 * Deserializes the CalendarType.
 */
public class CalendarDeserializer extends DeserializerImpl {
    /**
     * private static final SimpleDateFormat for parsing W3C Schema dateTime
     * strings which have the following format:
     *
     * yyyy   - year
     * mm     - month
     * dd     - 2 digit day of month
     * T      - a column(literal used to separate date and time fields)
     * hh     - digits for hour (24 hour clock)
     * :      - a column(literal used to separate hours and minutes)
     * mm     - digits for minutes
     * :      - a column(literal used to separate minutes and seconds)
     * ss     - digits for seconds
     * .      - a period(literal used to separate seconds and secondFraction)
     * saaa   - digits for secondFraction to the right of the decimal point
     */
    private static final SimpleDateFormat ZULU =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static {
        // Parsed text carries a literal 'Z', so the base value is read as GMT. Offsets are applied
        // by hand further down.
        ZULU.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    static Class dateClass = null;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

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
     * Parses a dateTime string; returns a Date if javaType is java.util.Date,
     * otherwise a Calendar.
     */
    private static Object makeValue(String source, Class javaType) throws TypeMappingException {

        Calendar calendar = Calendar.getInstance();
        Date date = null;
        boolean bc = false;

        if (null != source) {
            // A leading '+' is dropped. A leading '-' marks a BC year. An empty string throws
            // StringIndexOutOfBoundsException here.
            if ('+' == source.charAt(0)) {
                source = source.substring(1);
            }
            if ('-' == source.charAt(0)) {
                source = source.substring(1);
                bc = true;
            }

            // next 19 characters are very predictable: they should be from
            // 01234567890123456789
            // YYYY-MM-DDTHH:MM:SS
            if (19 > source.length()) {
                throw new TypeMappingException(Message.getMessage("ERR_TM_badTime"));
            }
            // Fixed positions in "2004-05-06T07:08:09": '-' at 4 and 7, 'T' at 10, ':' at 13 and
            // 16.
            if ('-' != source.charAt(4) || '-' != source.charAt(7) || 'T' != source.charAt(10)) {
                throw new TypeMappingException(Message.getMessage("ERR_TM_badDate"));
            }
            if (':' != source.charAt(13) || ':' != source.charAt(16)) {
                throw new TypeMappingException(Message.getMessage("ERR_TM_badTime"));
            }
        }

        try {
            // SimpleDateFormat is not thread-safe, so the shared instance is locked for the parse.
            synchronized (ZULU) {
                // Only the first 19 characters are parsed, with ".000Z" appended. Fraction and
                // zone are handled manually below. A null source reaches parse(null), which throws
                // and is wrapped.
                date =
                        ZULU.parse(null == source ? null : source.substring(0,
                                19) +
                                ".000Z");
            }
        } catch (Exception e) {
            throw new TypeMappingException(e);
        }

        // check next characters
        if (null != source) {
            int pos = 19;

            // fraction of second?
            if (pos < source.length() && '.' == source.charAt(pos)) {
                int milliseconds = 0;

                // get all the digits
                int start = ++pos;
                while (pos < source.length() && Character.isDigit(source.charAt(pos))) {
                    pos++;
                }
                String decimal = source.substring(start, pos);
                // The fraction is scaled to milliseconds. "5" becomes "500" (500 ms). "1234" is
                // cut to 123, while "1235" rounds up to 124.
                if (3 == decimal.length()) {
                    milliseconds = Integer.parseInt(decimal);
                } else if (3 > decimal.length()) {
                    milliseconds =
                            Integer.parseInt((decimal + "000").substring(0,
                                    3));
                } else {
                    milliseconds = Integer.parseInt(decimal.substring(0, 3));

                    // round off
                    if ('5' <= decimal.charAt(3)) {
                        ++milliseconds;
                    }
                }

                date.setTime(date.getTime() + milliseconds);
            }

            // time zone?
            if ((pos + 5 < source.length()) &&
                    ('+' == source.charAt(pos) || '-' == source.charAt(pos))) {
                if (!Character.isDigit(source.charAt(pos + 1)) ||
                        !Character.isDigit(source.charAt(pos + 2)) ||
                        ':' != source.charAt(pos + 3) ||
                        !Character.isDigit(source.charAt(pos + 4)) ||
                        !Character.isDigit(source.charAt(pos + 5))) {
                    throw new TypeMappingException(Message.getMessage("ERR_TM_badTimezone"));
                }
                int hours = 10 * (source.charAt(pos + 1) - '0') + source.charAt(pos + 2) - '0';
                int mins = 10 * (source.charAt(pos + 4) - '0') + source.charAt(pos + 5) - '0';
                // For example "+05:30" gives (5*60+30)*60*1000 = 19800000 ms. It is subtracted for
                // '+' to reach UTC and added for '-'.
                int milliseconds = (hours * 60 + mins) * 60 * 1000;
                if ('+' == source.charAt(pos)) {
                    milliseconds = -milliseconds;
                }

                date.setTime(date.getTime() + milliseconds);
                pos += 6;
            }

            // GMT Zulu time?
            if (pos < source.length() && 'Z' == source.charAt(pos)) {
                ++pos;
                calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
            }

            // Anything left unconsumed, such as a bad zone or trailing text, is rejected.
            if (pos < source.length()) {
                throw new TypeMappingException(Message.getMessage("ERR_TM_badChars"));
            }
        }

        calendar.setTime(date);
        if (bc) {
            // ERA 0 is GregorianCalendar.BC.
            calendar.set(Calendar.ERA, 0);
        }

        // Returns the Date when javaType is exactly java.util.Date, and the Calendar for any other
        // type, subclasses included.
        return javaType == (dateClass == null ?
                (dateClass = loadClass("java.util.Date")) :
                dateClass) ?
                (Object)date : (Object)calendar;
    }
}
