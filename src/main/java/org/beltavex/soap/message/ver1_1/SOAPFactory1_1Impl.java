package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.Detail;

import org.beltavex.soap.message.SOAPFactoryImpl;

/**
 * use SOAPFactory implementation for SOAP v1.1 .
 */
public class SOAPFactory1_1Impl extends SOAPFactoryImpl
{
  /**
   * Builds a 1.1 detail in a fresh document with no prefix.
   */
  protected Detail _createDetail()
  {
    return new Detail1_1Impl(initSOAPDocument (), null);
  }
}
