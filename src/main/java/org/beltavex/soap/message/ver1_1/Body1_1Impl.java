/*
 * Provides the SOAP 1.1 form of the body element by supplying the version-specific hooks BodyImpl
 * calls. Body elements and faults it creates are the 1.1 classes, sharing this body's owner
 * document. The fault is created with the body's own prefix, while getFaultName returns the 1.1
 * fault name built with a null prefix.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPFault;

import org.beltavex.soap.message.BodyImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

public final class Body1_1Impl extends BodyImpl
{
	public Body1_1Impl(SOAPDocumentImpl ownerDocument, String prefix)
	{
		super(ownerDocument, NameImpl.createBody1_1Name(prefix));
	}

	/*******************************************************************************************
	 *
	 * The creation step of any SOAP objects should not be bypassed
	 *
	 *******************************************************************************************/
    protected SOAPBodyElement createBodyElement(Name name)
    {
        return new BodyElement1_1Impl((SOAPDocumentImpl)getOwnerDocument(), name);
    }

    protected SOAPFault createFault()
    {
        return new Fault1_1Impl((SOAPDocumentImpl)getOwnerDocument(), getPrefix());
    }

	/*******************************************************************************************
	 *
	 * These are delegate methods in SOAP 1.1
	 *
	 *******************************************************************************************/

	protected Name getFaultName()
	{
		return NameImpl.createFault1_1Name(null);
	}
}
