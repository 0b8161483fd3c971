/*
 * Converts bytes to and from Base64 text with the JDK codec.
 */
package org.beltavex.soap.util;

import java.util.Base64;

/**
 * Base64 text of binary token values.
 */
public class Base64Utils {
  public static String base64Encode(byte[] data) {
    return Base64.getEncoder().encodeToString(data);
  }

  public static byte[] base64Decode(String text) {
    // The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
    return Base64.getMimeDecoder().decode(text);
  }
}
