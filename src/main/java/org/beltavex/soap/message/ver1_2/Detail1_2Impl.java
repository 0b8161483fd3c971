/*
 * SOAP 1.2 fault Detail element named with the given prefix. The inherited detail logic calls
 * createDetailEntry, which builds each entry as a DetailEntry1_2Impl in the same owner document.
 */
package org.beltavex.soap.message.ver1_2;

import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;

import org.beltavex.soap.message.DetailImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

/**
 * implement SOAPFaultDetail using SOAP v1.2 .
 */
public final class Detail1_2Impl extends DetailImpl
{
  public Detail1_2Impl (SOAPDocumentImpl ownerDoc, String prefix)
  {
    super(ownerDoc, NameImpl.createFaultDetail1_2Name(prefix));
  }
  
  protected DetailEntry createDetailEntry(Name name)
  {
    return new DetailEntry1_2Impl((SOAPDocumentImpl) getOwnerDocument(), name);
  }
}
