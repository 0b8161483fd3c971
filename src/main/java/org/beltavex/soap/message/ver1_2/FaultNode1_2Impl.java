/*
 * SOAP 1.2 fault Node element. Its text is read and written through the inherited value accessors,
 * and Fault1_2Impl uses it to carry the fault actor.
 */
package org.beltavex.soap.message.ver1_2;

import org.beltavex.soap.message.FaultElementImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

public final class FaultNode1_2Impl extends FaultElementImpl
{
  public FaultNode1_2Impl (SOAPDocumentImpl ownerDoc, String prefix)
  {
    super(ownerDoc, NameImpl.createFaultNode1_2Name(prefix));
  }
  
  final String getFaultNodeValue ()
  {
    return getValue();
  }
  
  final void setFaultNodeValue (String node)
  {
    setValue(node);
  }
}
