/*
 * SOAP 1.2 fault Role element that adds only its prefixed name; Fault1_2Impl looks it up through
 * initFaultRole.
 */
package org.beltavex.soap.message.ver1_2;

import org.beltavex.soap.message.FaultElementImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

public final class FaultRole1_2Impl extends FaultElementImpl
{
  public FaultRole1_2Impl (SOAPDocumentImpl ownerDoc, String prefix)
  {
    super(ownerDoc, NameImpl.createFaultRole1_2Name(prefix));
  }
}
