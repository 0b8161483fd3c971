package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.Detail;

import org.beltavex.soap.message.SOAPFactoryImpl;

/**
 * use SOAPFactory implementation for SOAP v1.1 .
 */
public class SOAPFactory1_1Impl extends SOAPFactoryImpl
{
  /**
   * Builds an unqualified 1.1 detail, the name a 1.1 fault looks its detail up by.
   */
  protected Detail _createDetail()
  {
    return new Detail1_1Impl(initSOAPDocument ());
  }
}
