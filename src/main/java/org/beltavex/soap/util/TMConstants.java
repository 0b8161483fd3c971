/*
 * Collects the names the type mapping uses: namespace URIs, the xsi and soapenc attribute names,
 * the unqualified map entry names, the JAX-RPC XSD type QNames and one shared SOAP 1.1
 * SOAPFactory.
 */
package org.beltavex.soap.util;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.XMLType;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPFactory;

import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.ver1_1.SOAPFactory1_1Impl;

/**
 * Constants of the type mapping: XML type names, attribute names and the SOAPFactory that the
 * serializers create elements with.
 */
public class TMConstants {
  public static final String URI_SCHEMA_XSI = "http://www.w3.org/2001/XMLSchema-instance";
  public static final String URI_SOAP_ENC = "http://schemas.xmlsoap.org/soap/encoding/";

  /**
   * The current 2001 XML Schema namespace comes first, then the 2000/10 and 1999 namespaces of
   * earlier drafts.
   */
  public static final String[] URIS_SCHEMA_XSD = {
      "http://www.w3.org/2001/XMLSchema", "http://www.w3.org/2000/10/XMLSchema",
      "http://www.w3.org/1999/XMLSchema"};
  /**
   * SOAP 1.1 encoding first, then SOAP 1.2 encoding.
   */
  public static final String[] URIS_SOAP_ENC = {
      URI_SOAP_ENC, "http://www.w3.org/2003/05/soap-encoding"};

  public static final Name NAME_XSITYPE = new NameImpl("type", "xsi", URI_SCHEMA_XSI);
  public static final Name NAME_NIL = new NameImpl("nil", "xsi", URI_SCHEMA_XSI);
  public static final Name NAME_SOAPENCARRAY_TYPE = new NameImpl("arrayType", "soapenc", URI_SOAP_ENC);

  /**
   * Same QName as the JAX-RPC XMLType constant, like the XSD_ entries below.
   */
  public static final QName SOAP_ARRAY = XMLType.SOAP_ARRAY;
  /**
   * Map entries use unqualified names, with the empty namespace URI.
   */
  public static final QName QNAME_MAP_ITEM = new QName("", "item");
  public static final QName QNAME_MAP_KEY = new QName("", "key");
  public static final QName QNAME_MAP_VALUE = new QName("", "value");

  public static final QName XSD_BOOLEAN = XMLType.XSD_BOOLEAN;
  public static final QName XSD_BYTE = XMLType.XSD_BYTE;
  public static final QName XSD_SHORT = XMLType.XSD_SHORT;
  public static final QName XSD_INT = XMLType.XSD_INT;
  public static final QName XSD_LONG = XMLType.XSD_LONG;
  public static final QName XSD_FLOAT = XMLType.XSD_FLOAT;
  public static final QName XSD_DOUBLE = XMLType.XSD_DOUBLE;

  /**
   * Created once when the class loads, so every user shares the one factory.
   */
  public static final SOAPFactory SOAPFACTORY_INSTANCE = new SOAPFactory1_1Impl();
}
