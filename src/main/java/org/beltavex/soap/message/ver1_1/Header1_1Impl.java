/*
 * Builds the SOAP 1.1 Header element under the given prefix. The inherited header logic calls
 * createHeaderElement, which makes each entry a 1.1 header element in the same owner document.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPHeaderElement;

import org.beltavex.soap.message.HeaderImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

public final class Header1_1Impl extends HeaderImpl
{
  public Header1_1Impl (SOAPDocumentImpl ownerDocument, String prefix)
  {
    super(ownerDocument, NameImpl.createHeader1_1Name(prefix));
  }
  
  protected SOAPHeaderElement createHeaderElement (Name name)
  {
    return new HeaderElement1_1Impl((SOAPDocumentImpl)
      getOwnerDocument(), name);
  }

}
