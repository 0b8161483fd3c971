/*
 * Formats and parses UTC xsd:dateTime text. getTimeStamp always writes milliseconds and a literal
 * Z. parseTimeStamp trims the text and brings any fraction to three digits. It then tries the
 * pattern with a fraction and then the one without, and returns null when neither fits.
 */
package org.beltavex.soap.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * xsd:dateTime text in UTC for wsu:Created and wsu:Expires.
 */
public class TimeUtil {
  private static final String[] PATTERNS = {
      "yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX"};

  /**
   * A new formatter is made for each call because SimpleDateFormat is not thread-safe. Strict
   * parsing rejects out-of-range fields such as month 13.
   */
  private static SimpleDateFormat format(String pattern) {
    SimpleDateFormat f = new SimpleDateFormat(pattern);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    f.setLenient(false);
    return f;
  }

  public static String getTimeStamp(Date date) {
    return format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(date);
  }

  private static String millis(String text) {
    int dot = text.indexOf('.');
    if (dot < 0)
      return text;
    int end = dot + 1;
    while (end < text.length() && text.charAt(end) >= '0' && text.charAt(end) <= '9')
      end++;
    if (end == dot + 1)
      return text;
    // SSS reads whole milliseconds, so the fraction is padded or cut to three digits: ".5Z"
    // becomes ".500Z" and ".123456Z" becomes ".123Z".
    String frac = (text.substring(dot + 1, end) + "000").substring(0, 3);
    return text.substring(0, dot + 1) + frac + text.substring(end);
  }

  /**
   * @return the time, or null when the text is not an xsd:dateTime
   */
  public static Date parseTimeStamp(String text) {
    if (text == null)
      return null;
    for (int i = 0; i < PATTERNS.length; i++) {
      try {
        return format(PATTERNS[i]).parse(millis(text.trim()));
      } catch (ParseException e) {
        // try the next form
      }
    }
    return null;
  }
}
