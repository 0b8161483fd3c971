/*
 * Provides the SOAP 1.1 fault detail element. One constructor uses the fixed FAULT_DETAIL_11_NAME;
 * the other builds the detail name from a caller-given prefix. createDetailEntry passes this
 * element's owner document to each new DetailEntry1_1Impl, so entries it creates are of the 1.1
 * class.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;

import org.beltavex.soap.message.DetailImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

public final class Detail1_1Impl extends DetailImpl
{
    public Detail1_1Impl(SOAPDocumentImpl ownerDoc)
    {
        super(ownerDoc, NameImpl.FAULT_DETAIL_11_NAME);
    }

    public Detail1_1Impl(SOAPDocumentImpl ownerDoc, String prefix)
    {
        super(ownerDoc, NameImpl.createFaultDetail1_1Name(prefix));
    }

	/*******************************************************************************************
	 *
	 * The creation step of any SOAP objects should not be bypassed
	 *
	 *******************************************************************************************/
    protected DetailEntry createDetailEntry(Name name)
    {
        return new DetailEntry1_1Impl((SOAPDocumentImpl)getOwnerDocument(), name);
    }
}
