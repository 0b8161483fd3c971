/*
 * SOAP 1.1 part that reports text/xml as its content type and builds its empty envelope as an
 * Envelope1_1Impl over the part's document.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.SOAPEnvelope;

import org.beltavex.soap.message.SOAPPartImpl;

public final class SOAPPart1_1Impl extends SOAPPartImpl
{
  
  protected String _getContentType ()
  {
    return "text/xml";
  }
  
  protected SOAPEnvelope createEmptyEnvelope()
  {
    return new Envelope1_1Impl(document, null, false, true);
  }
}
