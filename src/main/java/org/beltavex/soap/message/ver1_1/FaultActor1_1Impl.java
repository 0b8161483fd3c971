/*
 * Represents the SOAP 1.1 faultactor child of a fault. It is named either with the fixed
 * FAULT_ACTOR_11_NAME or with a name built for a given prefix. Fault1_1Impl uses the
 * package-private accessors to read and write the actor text through the element's own value.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.SOAPException;

import org.beltavex.soap.message.FaultElementImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

 public final class FaultActor1_1Impl extends FaultElementImpl
 {
    public FaultActor1_1Impl(SOAPDocumentImpl ownerDoc)
    {
        super(ownerDoc, NameImpl.FAULT_ACTOR_11_NAME);
    }

    public FaultActor1_1Impl(SOAPDocumentImpl ownerDoc, String prefix)
    {
        super(ownerDoc, NameImpl.createFaultActor1_1Name(prefix));
    }

    /*******************************************************************************************
     *
     * <code>getFaultActorValue</code> and <code>setFaultActorValue</code> only delegate to
     *     the element value methods of the superclass
     *
     *******************************************************************************************/

    final String getFaultActorValue()
    {
        return getValue();
    }

    final void setFaultActorValue(String faultActor) throws SOAPException
    {
        setValue(faultActor);
    }
}
