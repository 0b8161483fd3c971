/*
 * Represents the SOAP 1.1 faultcode child of a fault, whose text holds a qualified name.
 * Fault1_1Impl sets it either from plain text or from a Name, which is stored as its
 * qualified-name string. It reads the value back either as text or as a Name.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;

import org.beltavex.soap.message.FaultElementImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;
import org.beltavex.soap.message.Utils;

public final class FaultCode1_1Impl extends FaultElementImpl
{
    public FaultCode1_1Impl(SOAPDocumentImpl ownerDoc)
    {
        super(ownerDoc, NameImpl.FAULT_CODE11_NAME);
    }

    public FaultCode1_1Impl(SOAPDocumentImpl ownerDoc, String prefix)
    {
        super(ownerDoc, NameImpl.createFaultCode1_1Name(prefix));
    }

    /*******************************************************************************************
     *
     * The value of the <code>faultcode</code> element is a QName. When set, the name is
     *    encoded into the text content using its qualified name
     *******************************************************************************************/

    final Name getFaultCodeAsName()
    {
        // The first part of the split serves as the prefix and is resolved to a namespace URI
        // through this element's getNamespaceURI; the second part becomes the local name.
        final String[] s = Utils.splitQName(getValue());

        String uri = getNamespaceURI(s[0]);
        return new NameImpl(s[1], s[0], uri);
    }

    final String getFaultCodeValue()
    {
        return getValue();
    }

    final void setFaultCodeValue(Name faultCodeQName) throws SOAPException
    {
        setValue(faultCodeQName.getQualifiedName());
    }

    final void setFaultCodeValue(String faultCode) throws SOAPException
    {
        setValue(faultCode);
    }
}
