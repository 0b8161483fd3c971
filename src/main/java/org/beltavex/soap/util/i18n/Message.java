package org.beltavex.soap.util.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks error and log texts up in the bundle org/beltavex/soap/util/i18n/message.properties.
 * A key that is not in the bundle comes back as itself.
 */
public class Message {
  private static final ResourceBundle bundle =
      ResourceBundle.getBundle("org.beltavex.soap.util.i18n.message");

  /**
   * A null key makes getString throw NullPointerException, which gives null. Arguments fill {0},
   * {1}... through MessageFormat. With no arguments the text is returned untouched, so quotes and
   * braces stay literal.
   */
  public static String getMessage(String key, String... args) {
    String text;
    try {
      text = bundle.getString(key);
    } catch (MissingResourceException e) {
      return key;
    } catch (NullPointerException e) {
      return null;
    }
    return args.length == 0 ? text : MessageFormat.format(text, (Object[]) args);
  }
}
