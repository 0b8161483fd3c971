/*
 * SOAP 1.2 Body element whose hooks let the inherited body logic create 1.2 body entries and
 * Fault1_2Impl faults in the body's owner document.
 */
package org.beltavex.soap.message.ver1_2;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPFault;

import org.beltavex.soap.message.BodyImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

public final class Body1_2Impl extends BodyImpl
{
  /**
   * create SOAPBody in SOAP Envelope. called from Envelope1_2Impl.createBody .
   * @param ownerDocument owner document
   * @param prefix prefix for SOAPBody element
   */
  public Body1_2Impl (SOAPDocumentImpl ownerDocument, String prefix)
  {
    super(ownerDocument, NameImpl.createBody1_2Name(prefix));
  }
  
  protected SOAPBodyElement createBodyElement(Name name)
  {
    return new BodyElement1_2Impl((SOAPDocumentImpl)
      getOwnerDocument(), name);
  }
  
  protected SOAPFault createFault()
  {
    // The fault takes the body's prefix, which Fault1_2Impl also uses to name its code, reason,
    // node, role and detail children.
    return new Fault1_2Impl((SOAPDocumentImpl)
      getOwnerDocument(), getPrefix());
  }
  
  protected Name getFaultName()
  {
    return NameImpl.createFault1_2Name(null);
  }
}
