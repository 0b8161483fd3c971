/*
 * SOAP 1.2 part that reports application/soap+xml; its empty envelope has no prefix, no header
 * element and a body element.
 */
package org.beltavex.soap.message.ver1_2;

import javax.xml.soap.SOAPEnvelope;

import org.beltavex.soap.message.SOAPPartImpl;

public final class SOAPPart1_2Impl extends SOAPPartImpl
{
 
  protected String _getContentType()
  {
    return "application/soap+xml";
  }
  
  protected SOAPEnvelope createEmptyEnvelope()
  {
    return new Envelope1_2Impl(document, null, false, true);
  }
}
