/*
 * Encodes bytes as pairs of hex digits and decodes them back.
 */
package org.beltavex.soap.util;

/**
 * xsd:hexBinary text: two hex digits a byte.
 */
public class HexBinary {
  public static String encode(byte[] data) {
    StringBuffer sb = new StringBuffer(data.length * 2);
    for (int i = 0; i < data.length; i++) {
      // The mask drops the sign bits that the shift carries in, so byte -1 (0xFF) gives "ff";
      // forDigit yields lowercase digits.
      sb.append(Character.forDigit((data[i] >> 4) & 0xF, 16));
      sb.append(Character.forDigit(data[i] & 0xF, 16));
    }
    return sb.toString();
  }

  public static byte[] decode(String text) {
    text = text.trim();
    if (text.length() % 2 != 0)
      throw new IllegalArgumentException(text);
    byte[] data = new byte[text.length() / 2];
    for (int i = 0; i < data.length; i++) {
      // Character.digit returns -1 for a non-hex character; upper and lower case both decode, so
      // "Ab" gives 0xAB.
      int hi = Character.digit(text.charAt(2 * i), 16), lo = Character.digit(text.charAt(2 * i + 1), 16);
      if (hi < 0 || lo < 0)
        throw new IllegalArgumentException(text);
      data[i] = (byte) ((hi << 4) | lo);
    }
    return data;
  }
}
