package org.beltavex.soap.message.ver1_2;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPHeader;

import org.beltavex.soap.message.EnvelopeImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

/**
 * SOAP 1.2 envelope; the header, body and names it supplies all use the 1.2 namespace.
 */
public final class Envelope1_2Impl extends EnvelopeImpl
{
  /**
   * create a Envelope element.
   * @param ownerDoc owner document
   * @param prefix prefix for Envelope element
   * @param createHeader create SOAP Header element or not
   * @param createBody create SOAP Body element or not
   */
  Envelope1_2Impl (
    SOAPDocumentImpl ownerDoc, String prefix,
    boolean createHeader, boolean createBody)
  {
    super(ownerDoc,
      NameImpl.createEnvelope1_2Name(prefix), createHeader, createBody);
  }
  
  /**
   * Creates neither header nor body; callers add them when needed.
   */
  public Envelope1_2Impl(SOAPDocumentImpl ownerDoc, String prefix)
  {
    this(ownerDoc, prefix, false, false);
  }
  
  protected SOAPBody createBody (String prefix)
  {
    // The prefix is given by the caller and may differ from the envelope's own prefix.
    return new Body1_2Impl((SOAPDocumentImpl) getOwnerDocument(), prefix);
  }
  
  protected SOAPHeader createHeader(String prefix)
  {
    return new Header1_2Impl((SOAPDocumentImpl) getOwnerDocument(), prefix);
  }
  
  protected Name getBodyName(String prefix)
  {
    // Used to find an existing body child by name, so it must match what createBody builds.
    return NameImpl.createBody1_2Name(prefix);
  }
  
  protected Name getHeaderName(String prefix)
  {
    // Used to find an existing header child by name, so it must match what createHeader builds.
    return NameImpl.createHeader1_2Name(prefix);
  }
}
