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
 * TimeDeserializer
 * Time FORMAT is "HH:MM:SS.sssZ" in Zulu time
 * There could be an optional time zone adjustment.
 * NOTE:  The XML does not save milliseconds if zero
 * only if there is a fractional value.
 */
public class TimeDeserializer extends DeserializerImpl {
	//-----------------------------------------------------------------------
	//  instance variables
	//-----------------------------------------------------------------------
	private static final SimpleDateFormat ZULU = new SimpleDateFormat("HH:mm:ss.SSS'Z'"); // time in Zulu
	static {
		ZULU.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	//-----------------------------------------------------------------------
	//  Constructor
	//-----------------------------------------------------------------------
	public TimeDeserializer() {
	}
	//-----------------------------------------------------------------------
	//  public deserialize
	//-----------------------------------------------------------------------
	public Object deserialize(SOAPElement element, QName xmlType, Class javaType, DeserializationContextImpl context) throws TypeMappingException {
		// An xsi:nil element deserializes to null before any parsing is done.
		if (DeserializerImpl.isNil(element)) return null;
		String strNodeValue = element.getValue();
		return makeValue(strNodeValue, javaType);
	}
	//-----------------------------------------------------------------------
	//  makeValue
	//-----------------------------------------------------------------------
	private static Object makeValue(String source, Class javaType) throws TypeMappingException {
		Calendar calendar = Calendar.getInstance();
		Date date = null;
		//------------------ verify that the source follows the form ------------
		if (null != source) {
			// The fixed part "HH:mm:ss" needs at least 8 characters, with colons at index 2 and 5.
			if (8 > source.length()) throw new TypeMappingException(Message.getMessage("ERR_TM_badTime"));
			if (':' != source.charAt(2) || ':' != source.charAt(5)) throw new TypeMappingException(Message.getMessage("ERR_TM_badTime"));
		}
		//------------------ parse the source into a Date ---------------
		try {
			// SimpleDateFormat is not thread-safe, so all use of the shared static instance goes
			// through its lock.
			synchronized (ZULU) {
				// Only the first 8 characters are parsed, padded with ".000Z" to fit the pattern.
				// The fraction and zone are then applied by hand below.
				date = ZULU.parse((null == source)? null : new StringBuffer(source.substring(0,8)).append(".000Z").toString());
			}
		} catch (Exception ex) {
			throw new TypeMappingException(ex);
		}
		//---------------- look to see if there are milliseconds -------------
		if (null != source) {
			// Index 8 is the first character after "HH:mm:ss".
			int pos = 8;
			if (pos < source.length() && '.' == source.charAt(pos)) {
				int milliseconds = 0;
				pos++;
				int start = pos;
				while(pos < source.length() && Character.isDigit(source.charAt(pos))) pos++;
				String decimal = source.substring(start, pos);
				// A fraction of up to three digits is right-padded, so ".5" is 500 ms and ".05" is
				// 50 ms. Longer fractions are rounded on the fourth digit, so ".1235" gives 124
				// ms.
				if (3 == decimal.length()) milliseconds = Integer.parseInt(decimal);
				else if (3 > decimal.length()) milliseconds = Integer.parseInt(new StringBuffer(decimal).append("000").toString().substring(0,3));
				else {
					milliseconds = Integer.parseInt(decimal.substring(0,3));
					if ('5' <= decimal.charAt(3)) milliseconds++;	// fix rounding
				}
				// Milliseconds are added to the parsed time instead of being parsed by the
				// formatter.
				date.setTime(date.getTime() + milliseconds);
			}
			//---------------- look for the time zone adjustment -------
			if (pos + 5 < source.length() && ('+' == source.charAt(pos) || '-' == source.charAt(pos))) {
				// parse a time zone
				if (!Character.isDigit(source.charAt(pos+1)) ||
					!Character.isDigit(source.charAt(pos+2)) ||
					':' != source.charAt(pos+3) ||
					!Character.isDigit(source.charAt(pos+4)) ||
					!Character.isDigit(source.charAt(pos+5))) throw new TypeMappingException(Message.getMessage("ERR_TM_badTimezone"));
				// do the make the adjustment to the time zone
				int hours    = ((source.charAt(pos+1)-'0')*10) + (source.charAt(pos+2)-'0');
				int mins  = ((source.charAt(pos+4)-'0')*10) + (source.charAt(pos+5)-'0');
				// The offset is converted to ms, so "+05:30" is (5*60+30)*60*1000 = 19800000. A
				// plus offset is subtracted to move the time back to UTC.
				int milliseconds = ((hours*60)+mins)*60*1000;
				if ('+'==source.charAt(pos)) milliseconds = -milliseconds;
				date.setTime(date.getTime() + milliseconds);
				// Six characters are consumed for the sign, hours, colon and minutes.
				pos += 6;
			}
			//-------------------- look for the Zulu indication ----------------
			if (pos < source.length() && 'Z' == source.charAt(pos)) {
				pos++;
				// A trailing 'Z' only sets the calendar zone to GMT; the instant itself is not
				// shifted.
				calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
			}
			//------------------- verify that there are no more chars ---------
			if (pos < source.length()) throw new TypeMappingException(Message.getMessage("ERR_TM_badChars"));
		}
		//------------------ fixup the Calendar tp reflect only the time of day -------
		calendar.setTime(date);
		// Date fields are zeroed so the Calendar reflects only the time of day. The lenient
		// Calendar rolls day 0 back into the previous month.
		calendar.set(Calendar.DAY_OF_MONTH,0);
		calendar.set(Calendar.MONTH,0);
		calendar.set(Calendar.YEAR,0);
		return calendar;
	}
}
