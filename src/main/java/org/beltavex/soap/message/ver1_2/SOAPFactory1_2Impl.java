/*
 * Builds standalone Detail elements as SOAP 1.2 details with a null prefix, in a document from
 * initSOAPDocument.
 */
package org.beltavex.soap.message.ver1_2;

import javax.xml.soap.Detail;

import org.beltavex.soap.message.SOAPFactoryImpl;

/**
 * use SOAPFactory implementation for SOAP v1.2 .
 */
public class SOAPFactory1_2Impl extends SOAPFactoryImpl
{
  protected Detail _createDetail()
  {
    return new Detail1_2Impl(initSOAPDocument (), null);
  }
}
