package org.beltavex.soap.message;

/**
 * XML namespace constants of the message layer.
 */
public class Constants {
  public static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";
  public static final String NS_PREFIX = "xmlns";
  public static final String EMPTY_STRING = "";
  /**
   * The namespace of the xml prefix, as in xml:lang.
   */
  public static final String XML_URI = "http://www.w3.org/XML/1998/namespace";
}
