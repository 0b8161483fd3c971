package org.beltavex.soap.message.ver1_2;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPHeaderElement;

import org.beltavex.soap.message.HeaderImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

/**
 * SOAP 1.2 header; its children are built as 1.2 header elements.
 */
public final class Header1_2Impl extends HeaderImpl
{
  /**
   * create SOAPHeader element in SOAP v1.2 environment
   * @param ownerDocument owner document
   * @param prefix prefix for SOAPHeader element
   */
  public Header1_2Impl (SOAPDocumentImpl ownerDocument, String prefix)
  {
    super(ownerDocument, NameImpl.createHeader1_2Name(prefix));
  }
  
  protected SOAPHeaderElement createHeaderElement(Name name)
  {
    // The child shares this header's owner document so it can be appended here.
    return new HeaderElement1_2Impl((SOAPDocumentImpl)
      getOwnerDocument(), name);
  }
}
